/*
 * Defines the integer codes for information columns, ad slots and mobile app sections, each paired
 * with a Chinese display label. valueOf(int) turns a stored code back into a constant and
 * getDescription turns a constant into its label. The two switches are kept by hand and do not
 * read the declaration, so a new constant needs a case in each. Without a valueOf case its code
 * decodes as UNKNOWN, and without a getDescription case its label is "未知". No state is shared;
 * every value is fixed when the enum loads.
 */
package net.quatenex.szxy.nx.android.enums;

/**
 * 信息栏目类型
 * 
 */
public enum ColumnTypeEnum {
	// 家教版栏目类型分类
    EDU_CASE(1), QUESTION(2), EDU_NEWS(3), TUT_CASE(4), SMS(5), PRODUCT_INTRO(
                                                                               6), APPLICATION(
                                                                                               7), MESSAGE(
                                                                                                           8), DOWNLOAD(
                                                                                                                        9),
    
    // 产品与服务
    PRO_INT(10), PRO_DEMO(11), PRO_BUY(12), PRO_TEA(13),
    // 手机报
    DAILY_REC(14), FREE_LISTEN(15), NOTICE(16),
    // 名校介绍
    SCHOOL_INTRO(17), EDU_RESOURCE(18), BUSINESS_INTRO(19),
    // 广告栏目分类
    PARENT_AREA(1000), TEACHER_PAGE(1001), PARENT_PAGE(1002), HOME_PAGE(1003),
    // 首页及幼儿园栏目类型分类
    SJZ(100), SFT(116), SST(117), STT(118), YJK(101), YJZ(102), YZ(103),
    // 小学栏目类型分类
    XJK(104), XJZ(105), XS(106),
    // 初中栏目类型分类
    CJK(107), CJZ(108), CZ(109),
    // 高中栏目类型分类
    GJK(110), GJZ(111), GG(112),
    // 大学栏目类型分类
    DJK(113), DJZ(114), DJZD(115),
	//家校媒体 127 -121
	NURSERYEVENT(121), GROWTHEDUCATION(122), DIETGUIDE(123),
	/**
	 * Declaration order does not follow the codes: UNKNOWN (-1) and the 1004–1008 picture slots
	 * come after 127, and SFT (116) sits before YJK (101). So ordinal() and compareTo give a
	 * different order than getValue().
	 */
	INTERESTGUIDE(124), TEACHINGDEMONSTRATION(125), COMMONPROBLEM(126),NURSERYPGRACEFUL(127),
    // 未知
    UNKNOWN(-1),
    // 首页图片
    HOME_PAGE_PICTURE1(1004), HOME_PAGE_PICTURE2(1005), HOME_PAGE_PICTURE3(
                                                                           1006),
    HOME_PAGE_PICTURE4(1007), HOME_PAGE_PICTURE5(1008), 
    
    // 客户端
    NEW_FOR_CLIENT_APP(6501),
    
    //广告位管理相关栏目
    BANNER_IMAGES(1409),
    //广告弹框
    APP_ALERT_IMAGE(1410),
    //图片初始栏目
    APP_INIT_IMAGE(1411),
    APP_TBYX(1412),
    APP_STCS(1413),
    APP_JRGZ(1414),
    APP_THIRD_PART_APP(1415),
    APP_FJYD(1416),
    PHONE_PAPER(1417),
    INTO_SCHOOL(1418),NEW_CP(1419),STUDY_FIGHT(1420),HAPPY_SCHOOL(1421),
    //移动校外辅导栏目
    APP_XWFD(1430),
    //移动校内学习栏目（学习栏目列表和学习栏目详情）
    APP_XXLMGL(6401),APP_XXLMXQ(6402);
    
    /**
     * Each constant has its own code, which is what lets valueOf(int) map a code back to exactly
     * one constant.
     */
    private int value; // 值
    
	ColumnTypeEnum(int v) {
		value = v;
	}

	public int getValue() {
		return value;
	}
	
	/**
	 * Decimal text of the code: PRO_INT gives "10" and UNKNOWN gives "-1".
	 */
	public String getStringValue() {
		return String.valueOf(value);
	}
	
	/**
	 * 通过Integer得到对应的枚举类
	 * @param v 枚举类值
	 * @return 对应的枚举，无匹配时为 UNKNOWN
	 */
	public static ColumnTypeEnum valueOf(int v) {
		// Overloads the compiler-made valueOf(String), which still looks up by constant name.
		// Every declared code, UNKNOWN's excepted, has a case, so getValue() round-trips: 1412
		// returns APP_TBYX, and APP_TBYX.getValue() is 1412.
		switch (v) {
		case 1:
			return EDU_CASE;
		case 2:
			return QUESTION;
		case 3:
			return EDU_NEWS;
		case 4:
			return TUT_CASE;
		case 5:
			return SMS;
		case 6:
			return PRODUCT_INTRO;
		case 7:
			return APPLICATION;
		case 8:
			return MESSAGE;
		case 9:
			return DOWNLOAD;
		case 10:
			return PRO_INT;
		case 11:
			return PRO_DEMO;
		case 12:
			return PRO_BUY;
		case 13:
			return PRO_TEA;
		case 14:
			return DAILY_REC;
		case 15:
			return FREE_LISTEN;
		case 16:
			return NOTICE;
		case 17:
			return SCHOOL_INTRO;
		case 18:
			return EDU_RESOURCE;
		case 19:
			return BUSINESS_INTRO;
		case 100:
			return SJZ;
		case 101:
			return YJK;
		case 102:
			return YJZ;
		case 103:
			return YZ;
		case 104:
			return XJK;
		case 105:
			return XJZ;
		case 106:
			return XS;
		case 107:
			return CJK;
		case 108:
			return CJZ;
		case 109:
			return CZ;
		case 110:
			return GJK;
		case 111:
			return GJZ;
		case 112:
			return GG;
		case 113:
			return DJK;
		case 114:
			return DJZ;
		case 115:
			return DJZD;
			// ------------------以下为广告位的类型---------------------
		case 116:
			return SFT;
		case 117:
			return SST;
		case 118:
			return STT;
			// ------------------以下为家校媒体的类型---------------------
		case 121:
			return NURSERYEVENT;
		case 122:
			return GROWTHEDUCATION;
		case 123:
			return DIETGUIDE;
		case 124:
			return INTERESTGUIDE;
		case 125:
			return TEACHINGDEMONSTRATION;
		case 126:
			return COMMONPROBLEM;
		case 127:
			return NURSERYPGRACEFUL;
		case 1000:
			return PARENT_AREA;
		case 1001:
			return TEACHER_PAGE;
		case 1002:
			return PARENT_PAGE;
		case 1003:
			return HOME_PAGE;
		case 1004:
			return HOME_PAGE_PICTURE1;
		case 1005:
			return HOME_PAGE_PICTURE2;
		case 1006:
			return HOME_PAGE_PICTURE3;
		case 1007:
			return HOME_PAGE_PICTURE4;
		case 1008:
			return HOME_PAGE_PICTURE5;
		// Case order does not matter in a switch. 6501 is matched by value even though it is
		// listed before 1409.
		case 6501:
			return NEW_FOR_CLIENT_APP;
		//移动广告位类型检测
		case 1409:
			return BANNER_IMAGES;
		case 1410:
			return APP_ALERT_IMAGE;
		case 1411:
			return APP_INIT_IMAGE;
		case 1412:
			return APP_TBYX;
		case 1413:
			return APP_STCS;
		case 1414:
			return APP_JRGZ;
		case 1415:
			return APP_THIRD_PART_APP;
		case 1416:
			return APP_FJYD;
		case 1417:
			return PHONE_PAPER;
		case 1418:
			return INTO_SCHOOL;
		case 1419:
			return NEW_CP;
		case 1420:
			return STUDY_FIGHT;
		case 1421:
			return HAPPY_SCHOOL;
		//移动校外辅导检测
		case 1430:
			return APP_XWFD;
		//移动校内学习栏目检测
		case 6401:
			return APP_XXLMGL;
		case 6402:
			return APP_XXLMXQ;
		// -1 also ends here, since UNKNOWN has no case of its own, as do any codes in the gaps
		// such as 20–99.
		default:
			return UNKNOWN;
		}
	}
	
	/**
	 * Labels are not unique. QUESTION and COMMONPROBLEM both give "常见问题", and SFT and
	 * HOME_PAGE_PICTURE1 both give "首页图片1", so a label cannot be used to find its constant.
	 */
	public String getDescription() {
		// Every branch, default included, assigns des, so the empty start value is never returned.
		String des = "";
		switch (this) {
		case EDU_CASE:
			des = "和教育优秀教育案例";
			break;
		case QUESTION:
			des = "常见问题";
			break;
		case EDU_NEWS:
			des = "教育新闻";
			break;
		case TUT_CASE:
			des = "家教案例";
			break;
		case SMS:
			des = "和教育优秀家校互动短信集锦";
			break;
		case PRODUCT_INTRO:
			des = "产品介绍";
			break;
		case APPLICATION:
			des = "行业应用";
			break;
		case MESSAGE:
			des = "热点消息";
			break;
		case DOWNLOAD:
			des = "下载专区";
			break;
		case PRO_INT:
			des = "产品简介";
			break;
		case PRO_DEMO:
			des = "产品演示";
			break;
		case PRO_BUY:
			des = "产品导购";
			break;
		case PRO_TEA:
			des = "产品培训";
			break;
		case DAILY_REC:
			des = "每日推荐";
			break;
		case FREE_LISTEN:
			des = "免费试听";
			break;
		case NOTICE:
			des = "公告栏";
			break;
		case SCHOOL_INTRO:
			des = "重点学校介绍";
			break;
		case EDU_RESOURCE:
			des = "优秀教育资源";
			break;
		case BUSINESS_INTRO:
			des = "新校园业务介绍";
			break;
		case PARENT_AREA:
			des = "父母天地";
			break;
		case TEACHER_PAGE:
			des = "教师页广告";
			break;
		case PARENT_PAGE:
			des = "家长页广告";
			break;
		case HOME_PAGE:
			des = "首页广告";
			break;
		case SJZ:
			des = "首页教育资讯";
			break;
			// ------------------以下为广告位的类型---------------------
		case SFT:
			des = "首页图片1";
			break;
		case SST:
			des = "首页图片2";
			break;
		case STT:
			des = "首页图片3";
			break;
		case YJK:
			des = "幼儿园家长课堂";
			break;
		case YJZ:
			des = "幼儿园教育资讯";
			break;
		case YZ:
			des = "幼儿园早教";
			break;
		case XJK:
			des = "小学家长课堂";
			break;
		case XJZ:
			des = "小学教育资讯";
			break;
		case XS:
			des = "小学小升初";
			break;
		case CJK:
			des = "初中家长课堂";
			break;
		case CJZ:
			des = "初中教育资讯";
			break;
		case CZ:
			des = "初中中考";
			break;
		case GJK:
			des = "高中家长课堂";
			break;
		case GJZ:
			des = "高中教育资讯";
			break;
		case GG:
			des = "高中高考";
			break;
		case DJK:
			des = "大学家长课堂";
			break;
		case DJZ:
			des = "大学教育资讯";
			break;
		case DJZD:
			des = "大学就业指导";
			break;
			// ------------------以下为家校媒体的类型---------------------
		case NURSERYEVENT:
			des = "幼儿园动态";
			break;
		case GROWTHEDUCATION:
			des = "成长教育";
			break;
		case DIETGUIDE:
			des = "食谱指南";
			break;
		case INTERESTGUIDE:
			des = "兴趣指引";
			break;
		case TEACHINGDEMONSTRATION:
			des = "教学展示";
			break;
		case COMMONPROBLEM:
			des = "常见问题";
			break;
		case NURSERYPGRACEFUL:
				des = "幼儿风采";
				break;
		case HOME_PAGE_PICTURE1:
			des = "首页图片1";
			break;
		case HOME_PAGE_PICTURE2:
			des = "首页图片2";
			break;
		case HOME_PAGE_PICTURE3:
			des = "首页图片3";
			break;
		case HOME_PAGE_PICTURE4:
			des = "首页图片4";
			break;
		case HOME_PAGE_PICTURE5:
			// The fifth picture slot breaks the "首页图片N" pattern of the first four and has its own
			// label.
			des = "我的桌面图片";
			break;
		case NEW_FOR_CLIENT_APP:
			des = "客户端教育新闻";
			break;
		//移动广告位信息显示
		case BANNER_IMAGES:
			des = "首页轮播图";
			break;
		case APP_ALERT_IMAGE:
			des = "首页弹框";
			break;
		case APP_INIT_IMAGE:
			des = "启动页";
			break;
		case APP_TBYX:
			des = "同步预习";
			break;
		case APP_STCS:
			des = "随堂测试";
			break;
		case APP_JRGZ:
			des = "今日关注";
			break;
		case APP_THIRD_PART_APP:
			des = "应用列表";
			break;
		case APP_FJYD:
			des = "分级阅读";
			break;
		case PHONE_PAPER:
			des = "亲子手机报";
			break;
		case INTO_SCHOOL:
			des = "走进校园";
			break;
		case NEW_CP:
			des = "新cp应用";
			break;
		case STUDY_FIGHT:
			des = "学习闯关";
			break;
		case HAPPY_SCHOOL:
			des = "快乐学堂";
			break;
		//移动校外栏目信息显示
		case APP_XWFD:
			des = "校外辅导";
			break;
		//移动校内栏目信息显示
		case APP_XXLMGL:
			des = "学习栏目列表";
			break;
		case APP_XXLMXQ:
			des = "学习栏目详情";
			break;
		// Only UNKNOWN reaches this branch, because every other constant has its own case.
		default:
			des =  "未知";
			break;
		}
		return des;
	}
}
