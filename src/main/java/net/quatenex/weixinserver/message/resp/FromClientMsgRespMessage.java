/*
 * Typed response message: the constructor passes a type code and text to AbstractTypeMessage, and
 * the command code is a fixed constant.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

public class FromClientMsgRespMessage extends AbstractTypeMessage {

    /** 成功 */
    public static final int TYPE_SUCCESS = 1;

    public FromClientMsgRespMessage() {

    }

    public FromClientMsgRespMessage(int type, String msg) {
        super(type, msg);
    }

    @Override
    public int getCommand() {
        return -2147479296;
    }

}
