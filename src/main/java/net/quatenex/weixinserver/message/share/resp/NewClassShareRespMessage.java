/*
 * Reply to publishing a class share whose failure codes cover pictures and voice; it pairs a type
 * code from the constants below with a state string in the base class.
 */
package net.quatenex.weixinserver.message.share.resp;

import net.quatenex.weixinserver.message.common.AbstractTypeMessage;

public class NewClassShareRespMessage extends AbstractTypeMessage {

	public NewClassShareRespMessage() {
	}

	public NewClassShareRespMessage(int type, String state) {
		super(type, state);
	}

	public static final int TYPE_SUCCESS = 1; // 发布成功
	/**
	 * Here picture errors use 4 and voice errors 3, while the link and video replies use 2 for
	 * pictures, so a code must be read together with the command.
	 */
	public static final int TYPE_SAVE_PIC_EXCEPTION = 4; // 保存图片出错
	public static final int TYPE_SAVE_VOICE_EXCEPTION = 3; // 保存语音出错
	public static final int TYPE_RETURN_JSON_EXCEPTION = 5; // 返回json格式错误
	public static final int TYPE_HAVE_SHAREED_EXCEPTION = 6; // 已经被别的老师发布
	public static final int TYPE_HAVE_NOCLASS_EXCEPTION = 7; // 未关联该班级
	public static final int TYPE_CHAR_EXCEPTION = 8; // 编码有出问题

	@Override
	public int getCommand() {
		return -2147474944;
	}
}
