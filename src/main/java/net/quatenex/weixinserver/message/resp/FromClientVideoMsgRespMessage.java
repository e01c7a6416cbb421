/*
 * Accept-style response that only supplies its fixed command code; everything else comes from
 * AbstractAcceptMessage.
 */
package net.quatenex.weixinserver.message.resp;

import net.quatenex.weixinserver.message.common.AbstractAcceptMessage;

public class FromClientVideoMsgRespMessage extends AbstractAcceptMessage {

    @Override
    public int getCommand() {
        return -2147479294;
    }

}
