/*
 * Defines the point-rule codes as enum constants, each holding an int code, mostly grouped by
 * hundreds: client actions in the 100s, web actions in the 200s, upward and downward SMS in the
 * 300s and 400s, and subscription rates in the 500s. Replies, sign-offs and sharing take the 600s
 * to 800s, and class photos the 900s. valueOf(int) turns a code back into a constant, getValue and
 * getStringValue turn a constant into its code, and getDescription gives a Chinese label.
 * isClientIntegral tests membership in a fixed set of client rules, comparing through the
 * code-based equals overload.
 */
package net.quatenex.szxy.nx.android.enums;

public enum IntegralActivityEnum {

	/**
	 * Codes must stay unique, because valueOf(int) maps each code to one constant and equals
	 * treats two constants with the same code as equal, so a duplicate code would make both
	 * lookups ambiguous.
	 */
	LOGIN_WEB_INTEGRAL(252),
	LOGIN_CLIENT_INTEGRAL(152),
	FIST_LOGIN_CLIENT_INTEGRAL(151),
	CLIENT_ACTIVITY_INTEGRAL(100),
	WEB_INFORM_INTEGRAL(203),
	WEB_LEAVE_INTEGRAL(202),
	WEB_WORK_INTEGRAL(204),
	WEB_OWN_LEAVE_INTEGRAL(201),
	WEB_REMARK_INTEGRAL(205),
	WEB_RESULT_INTEGRAL(206),
	/**
	 * Code 0 resolves to this constant in valueOf(int), so 0 is distinct from an unknown code,
	 * which yields null.
	 */
	NO_IONTEGRAL(0),                //没有积分规则
	CLIENT_RCBX(101),               //客户端发日常表现
	CLIENT_NOTICE(102),             //客户端发通知
	CLIENT_HOMEWORK(103),           //客户端发家庭作业
	CLIENT_SCORE(104),              //客户端发成绩
	CLIENT_TSLY(105),                //客户端发同事留言
	CLIENT_CLASSPHOTO(901),                                         // 客户端班级相册发表新相片
	CLIENT_CLASSPHOTO_PRAISE(902),                                  // 客户端班级相册获得点赞
	CLIENT_CLASSPHOTO_COMMENT(903),                                 // 客户端班级相册获得评论
	CLIENT_RRFX(800), 				//客户端人人分享邀请好友
	
	
	CLIENT_RCBX_SIGN(701),          //客户端日常表现被签收
	CLIENT_NOTICE_SIGN(702),        //客户端发通知被签收
	CLIENT_HOMEWORK_SIGN(703),      //客户端家庭作业被签收
	CLIENT_SCORE_SIGN(704),         //客户端成绩被签收
	
	CLIENT_RCBX_REPLY(601),         //客户端日常表现回复
	CLIENT_TSLY_REPLY(602),         //客户端同事留言回复
	CLIENT_HOMEWORK_REPLY(603),     //客户端作业回复
	
	
	UPWARD_ETOH_SMS_SCORE(300),     //上行短信发送家校消息
	UPWARD_SMS_SINGLE_MESSAGE_SCORE(301),   //上行短信个人留言
	UPWARD_SMS_GROUP_MESSAGE_SCORE(302),    //上行短信群发留言
	UPWARD_SMS_GROUP_NOTICE_SCORE(303),     //上行短信群发通知
	UPWARD_SMS_GROUP_HOMEWORK_SCORE(304),   //上行短信群发作业
	UPWARD_SMS_COMMENT_SCORE(305),          //上行短信群发评语
	UPWARD_SMS_EXAM_SCORE(306),             //上行短信群发成绩
	
	DOWN_SMS_SINGLE_MESSAGE_SCORE(401),     //短信下行个人留言
	DOWN_SMS_GROUP_MESSAGE_SCORE(402),      //短信下行群发留言
	DOWN_SMS_GROUP_NOTICE_SCORE(403),       //短信下行群发通知
	DOWN_SMS_GROUP_HOMEWORK_SCORE(404),     //短信下行群发作业
	DOWN_SMS_COMMENT_SCORE(405),            //短信下行群发评语
	DOWN_SMS_EXAM_SCORE(406),               //短信下行群发成绩
	
	TEACHER_SUBSCRIPTION_RATE_SCORE(501),   //班主任（副）所在班级订购率月积分
	CLASS_MONTH_SUBSCRIPTION_UNDER30(551),   //班级月订购率30%以下积分
	CLASS_MONTH_SUBSCRIPTION_ABOVE30_UNDER70(552),  //班级月订购率30%-70%积分
	CLASS_MONTH_SUBSCRIPTION_ABOVE70(553),  //班级月订购率70%以上积分   
	
	CLIENT_HO_SHARE_SCORE(112),    		//作业管理—作业分享积分
	CLIENT_CLASS_GROUP_SCORE(113), 		// 班级圈发布得分
	CLIENT_CLASS_GROUP_PRAISE(114), 	//班级圈点赞得分
	CLIENT_CLASS_GROUP_COMMENT(115);   	//班级圈评论得分
	
	/**
	 * The rule's numeric code, set once by the constructor and read by getValue, getStringValue
	 * and equals.
	 */
	private int value;

	private IntegralActivityEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
	
	/**
	 * Decimal form of the code, e.g. CLIENT_RRFX gives "800" and NO_IONTEGRAL gives "0".
	 */
	public String getStringValue() {
		return String.valueOf(this.value);
	}
	/**
	 * 是不是客户端积分规则
	 */
	public static boolean isClientIntegral(IntegralActivityEnum iae) {
		boolean isClientIntegral = false;
		// True for exactly twenty constants: the CLIENT_ send, class-photo, share, sign, reply and
		// class-group rules. LOGIN_CLIENT_INTEGRAL, FIST_LOGIN_CLIENT_INTEGRAL and
		// CLIENT_ACTIVITY_INTEGRAL are not in the list and give false. Each test calls equals on
		// iae, so a null argument throws NullPointerException before any comparison. Because the
		// argument is typed IntegralActivityEnum, these calls bind to the code-comparing overload
		// below rather than to Object.equals.
		if (iae.equals(IntegralActivityEnum.CLIENT_RCBX) 
			|| iae.equals(IntegralActivityEnum.CLIENT_NOTICE) 
			|| iae.equals(IntegralActivityEnum.CLIENT_HOMEWORK)
			|| iae.equals(IntegralActivityEnum.CLIENT_SCORE)
			|| iae.equals(IntegralActivityEnum.CLIENT_TSLY)
			|| iae.equals(IntegralActivityEnum.CLIENT_CLASSPHOTO)
			|| iae.equals(IntegralActivityEnum.CLIENT_CLASSPHOTO_PRAISE)
			|| iae.equals(IntegralActivityEnum.CLIENT_CLASSPHOTO_COMMENT) //班级相册积分规则
			|| iae.equals(IntegralActivityEnum.CLIENT_RRFX) 
			|| iae.equals(IntegralActivityEnum.CLIENT_RCBX_SIGN)
			|| iae.equals(IntegralActivityEnum.CLIENT_NOTICE_SIGN)
			|| iae.equals(IntegralActivityEnum.CLIENT_HOMEWORK_SIGN)
			|| iae.equals(IntegralActivityEnum.CLIENT_SCORE_SIGN) 
			|| iae.equals(IntegralActivityEnum.CLIENT_RCBX_REPLY)
			|| iae.equals(IntegralActivityEnum.CLIENT_TSLY_REPLY)
			|| iae.equals(IntegralActivityEnum.CLIENT_HOMEWORK_REPLY) 
			|| iae.equals(IntegralActivityEnum.CLIENT_HO_SHARE_SCORE) 
			|| iae.equals(IntegralActivityEnum.CLIENT_CLASS_GROUP_SCORE)  //班级圈发布积分规则 
			|| iae.equals(IntegralActivityEnum.CLIENT_CLASS_GROUP_PRAISE) // 班级圈获得点赞
			|| iae.equals(IntegralActivityEnum.CLIENT_CLASS_GROUP_COMMENT)) { // 班级圈获得评论
			isClientIntegral = true;
		}
		return isClientIntegral;
	}
	
	/**
	 * Reverse of getValue: looks the code up in a switch, e.g. 404 gives
	 * DOWN_SMS_GROUP_HOMEWORK_SCORE. It overloads the generated valueOf(String), which still looks
	 * up by constant name, so valueOf("CLIENT_RCBX") and valueOf(101) reach the same constant by
	 * different keys.
	 */
	public static IntegralActivityEnum valueOf(int value) {
		IntegralActivityEnum iae = null;
		// Case order carries no meaning. A new constant needs its own case here as well, since
		// nothing derives this table from the constructor values.
		switch (value) {
		case 0:
			iae = NO_IONTEGRAL;
			break;
		case 252:
			iae = LOGIN_WEB_INTEGRAL;
			break;
		case 152:
			iae = LOGIN_CLIENT_INTEGRAL;
			break;
		case 151:
			iae = FIST_LOGIN_CLIENT_INTEGRAL;
			break;
		case 100:
			iae = CLIENT_ACTIVITY_INTEGRAL;
			break;
		case 101:
			iae = CLIENT_RCBX;
			break;
		case 102:
			iae = CLIENT_NOTICE;
			break;
		case 103:
			iae = CLIENT_HOMEWORK;
			break;
		case 104:
			iae = CLIENT_SCORE;
			break;
		case 105:
			iae = CLIENT_TSLY;
			break;
		case 901:
			iae = CLIENT_CLASSPHOTO;
			break;
		case 902:
			iae = CLIENT_CLASSPHOTO_PRAISE;
			break;
		case 903:
			iae = CLIENT_CLASSPHOTO_COMMENT;
			break;
		case 800:
			iae = CLIENT_RRFX;
			break;
		case 701:
			iae = CLIENT_RCBX_SIGN;
			break;
		case 702:
			iae = CLIENT_NOTICE_SIGN;
			break;
		case 703:
			iae = CLIENT_HOMEWORK_SIGN;
			break;
		case 704:
			iae = CLIENT_SCORE_SIGN;
			break;
		case 601:
			iae = CLIENT_RCBX_REPLY;
			break;
		case 602:
			iae = CLIENT_TSLY_REPLY;
			break;
		case 603:
			iae = CLIENT_HOMEWORK_REPLY;
			break;
		case 201:
			iae = WEB_OWN_LEAVE_INTEGRAL;
			break;
		case 202:
			iae = WEB_LEAVE_INTEGRAL;
			break;
		case 203:
			iae = WEB_INFORM_INTEGRAL;
			break;
		case 204:
			iae = WEB_WORK_INTEGRAL;
			break;
		case 205:
			iae = WEB_REMARK_INTEGRAL;
			break;
		case 300:
			iae = UPWARD_ETOH_SMS_SCORE;
			break;
		case 301:
			iae = UPWARD_SMS_SINGLE_MESSAGE_SCORE;
			break;
		case 302:
			iae = UPWARD_SMS_GROUP_MESSAGE_SCORE;
			break;
		case 303:
			iae = UPWARD_SMS_GROUP_NOTICE_SCORE;
			break;
		case 304:
			iae = UPWARD_SMS_GROUP_HOMEWORK_SCORE;
			break;
		case 305:
			iae = UPWARD_SMS_COMMENT_SCORE;
			break;
		case 306:
			iae = UPWARD_SMS_EXAM_SCORE;
			break;
		case 401:
			iae = DOWN_SMS_SINGLE_MESSAGE_SCORE;
			break;
		case 402:
			iae = DOWN_SMS_GROUP_MESSAGE_SCORE;
			break;
		case 403:
			iae = DOWN_SMS_GROUP_NOTICE_SCORE;
			break;
		case 404:
			iae = DOWN_SMS_GROUP_HOMEWORK_SCORE;
			break;
		case 405:
			iae = DOWN_SMS_COMMENT_SCORE;
			break;
		case 406:
			iae = DOWN_SMS_EXAM_SCORE;
			break;
			case 501:
				iae = TEACHER_SUBSCRIPTION_RATE_SCORE;
				break;
			case 551:
				iae = CLASS_MONTH_SUBSCRIPTION_UNDER30;
				break;
			case 552:
				iae = CLASS_MONTH_SUBSCRIPTION_ABOVE30_UNDER70;
				break;
			case 553:
				iae = CLASS_MONTH_SUBSCRIPTION_ABOVE70;
				break;
			case 112:
				iae = CLIENT_HO_SHARE_SCORE;
				break;
			case 113:
				iae = CLIENT_CLASS_GROUP_SCORE;
				break;
			case 114: // 班级圈-点赞
				iae = CLIENT_CLASS_GROUP_PRAISE;
				break;
			case 115:  // 班级圈-评论
				iae = CLIENT_CLASS_GROUP_COMMENT;
				break;
		}
		// Any code without a case, such as -1 or 999, leaves iae at null, so callers must check
		// the result before use.
		return iae;
	}

	/**
	 * Chinese label for display, picked by a switch on the constant itself; a constant with no
	 * case here returns null.
	 */
	public String getDescription() {
		String description = null;
		switch (this) {
		
		case LOGIN_WEB_INTEGRAL:
			description = "登录WEB积分";
			break;
		case LOGIN_CLIENT_INTEGRAL:
			description = "登录客户端积分";
			break;
		case FIST_LOGIN_CLIENT_INTEGRAL:
			description = "首次登录客户端积分";
			break;
		case CLIENT_ACTIVITY_INTEGRAL:
			description = "客户端互动积分";
			break;
		case CLIENT_RCBX:
			description = "客户端发日常表现";
			break;
		case CLIENT_NOTICE:
			description = "客户端发通知";
			break;
		case CLIENT_TSLY:
			description = "客户端发同事留言";
			break;
		case CLIENT_HOMEWORK:
			description = "客户端发家庭作业 ";
			break;
		case CLIENT_SCORE:	 	
			description = "客户端发成绩 " ;
			break; 
		case WEB_INFORM_INTEGRAL:
			description = "WEB群发通知积分";
			break;
		case WEB_LEAVE_INTEGRAL:
			description = "WEB群发留言积分";
			break;
		case WEB_WORK_INTEGRAL:
			description = "WEB群发作业积分";
			break;
		case WEB_OWN_LEAVE_INTEGRAL:
			description = "WEB个性留言积分";
			break;
		case WEB_REMARK_INTEGRAL:
			description = "WEB发送评语积分";
			break;
		case NO_IONTEGRAL:
			description = "没有积分规则";
			break;
		case CLIENT_CLASSPHOTO:
			description = "客户端班级相册发表新相片";
			break;
		case CLIENT_CLASSPHOTO_PRAISE:
			description = "客户端班级相册获得点赞";
			break;
		case CLIENT_CLASSPHOTO_COMMENT:
			description = "客户端班级相册获得评论";
			break;
		case CLIENT_RRFX:
			description = "客户端人人分享邀请好友";
			break;
		case CLIENT_RCBX_SIGN:
			description = "日常表现被签收";
			break;
		case CLIENT_NOTICE_SIGN:
			description = "通知被签收";
			break;
		case CLIENT_HOMEWORK_SIGN:
			description = "家庭作业被签收";
			break;
		case CLIENT_SCORE_SIGN:
			description = "成绩被签收";
			break;
		case CLIENT_RCBX_REPLY:
			description = "客户端回复日常表现";
			break;
		case CLIENT_TSLY_REPLY:
			description = "客户端回复同事留言";
			break;
		case CLIENT_HOMEWORK_REPLY:
			description = "客户端回复班级作业";
			break;
		case UPWARD_ETOH_SMS_SCORE:
			description = "上行短信发送家校消息";
			break;
		case UPWARD_SMS_SINGLE_MESSAGE_SCORE:
			description = "上行短信个人留言积分";
			break;
		case UPWARD_SMS_GROUP_MESSAGE_SCORE:
			description = "上行短信群发留言积分";
			break;
		case UPWARD_SMS_GROUP_NOTICE_SCORE:
			description = "上行短信群发通知积分";
			break;
		case UPWARD_SMS_GROUP_HOMEWORK_SCORE:
			description = "上行短信群发作业积分";
			break;
		case UPWARD_SMS_COMMENT_SCORE:
			description = "上行短信群发评语积分";
			break;
		case UPWARD_SMS_EXAM_SCORE:
			description = "上行短信群发成绩积分";
			break;
		case DOWN_SMS_SINGLE_MESSAGE_SCORE:
			description = "短信下行个人留言积分";
			break;
		case DOWN_SMS_GROUP_MESSAGE_SCORE:
			description = "短信下行群发留言积分";
			break;
		case DOWN_SMS_GROUP_NOTICE_SCORE:
			description = "短信下行群发通知积分";
			break;
		case DOWN_SMS_GROUP_HOMEWORK_SCORE:
			description = "短信下行群发作业积分";
			break;
		case DOWN_SMS_COMMENT_SCORE:
			description = "短信下行群发评语积分";
			break;
		case DOWN_SMS_EXAM_SCORE:
			description = "短信下行群发成绩积分";
			break;
			case TEACHER_SUBSCRIPTION_RATE_SCORE:
				description = "班主任（副）所在班级订购率月积分";
				break;
			case CLASS_MONTH_SUBSCRIPTION_UNDER30:
				description = "班级月订购率30%以下积分;";
				break;
			case CLASS_MONTH_SUBSCRIPTION_ABOVE30_UNDER70:
				description = "班级月订购率30%-70%积分";
				break;
			case CLASS_MONTH_SUBSCRIPTION_ABOVE70:
				description = "班级月订购率70%以上积分";
				break;
			case CLIENT_HO_SHARE_SCORE:
				description = "作业管理—作业分享积分";
				break;
			case CLIENT_CLASS_GROUP_SCORE:  //班级圈发布加分规则 
				description = "班级圈积分";
				break;
			case CLIENT_CLASS_GROUP_PRAISE: // 班级圈获得点赞
				description = "班级圈-点赞";
				break;
			case CLIENT_CLASS_GROUP_COMMENT:  // 班级圈获得评论
				description = "班级圈-评论";
				break;
		}
		return description;
	}
	
	/**
	 * Overloads rather than overrides Object.equals. It is chosen only when the argument's static
	 * type is IntegralActivityEnum, while collections and equals(Object) still use the final
	 * identity comparison of Enum. A null argument gives false.
	 */
	public boolean equals(IntegralActivityEnum iae) {
		if (iae == null) {
			return false;
		}
		// Compares codes, not references. Since each constant has its own code the result matches
		// ==, e.g. CLIENT_NOTICE against valueOf(102) is true.
		if (this.value == iae.value) {
			return true;
		} else {
			return false;
		}
	}
	
    /**
     * Returns the fixed number 10. It is not computed from values(), so adding or removing
     * constants does not change it.
     */
    public static int length() {
        return 10;
    }

}
