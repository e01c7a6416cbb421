/*
 * Maps a second, smaller set of column codes to constants and Chinese labels. valueOf(int) decodes
 * a code and getDescription, which toString also returns, supplies the label. Unmatched codes give
 * UNKNOWN.
 */
package net.quatenex.szxy.nx.android.enums;

public enum ColumnTypeSxEnum {
	FAMOUS_SCHOOL(17),
	HOMEPAGE_ACTIVITY_PICTURE(1401),
	ACTIVITY_AREA(1402), 
	SHARE_EXCHANGE(1403), 
	READING_DEVELOPMENT(1404),
	ONLINE_LEARNING(1405),
	NEW_REPORT(16),
	EDUCATION_INFORMATION(1406), 
	PRODUCTS_SERVICES(1407),
	DOWNLOAD_AREA(1408),
	COMMON_PROBLEM(126),
	SHOW_INTEGRATE(1409),
	
	// 客户端
	EDU_NEWS(6501),
	// 未知
	UNKNOWN(-1);
	
	// 以整形值作为标识
	private int value;
	ColumnTypeSxEnum(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	public String getStringValue() {
		return String.valueOf(value);
	}
	
	/**
	 * Several codes are also used in ColumnTypeEnum but decode to other constants. For example, 17
	 * is FAMOUS_SCHOOL here but SCHOOL_INTRO there, and 1409 is SHOW_INTEGRATE here but
	 * BANNER_IMAGES there, so the caller must know which enum a stored code belongs to.
	 */
	public static ColumnTypeSxEnum valueOf(int v) {
		switch (v) {
		case 17:
			return FAMOUS_SCHOOL;
		case 1401:
			return HOMEPAGE_ACTIVITY_PICTURE;
		case 1402:
			return ACTIVITY_AREA;
		case 1403:
			return SHARE_EXCHANGE;
		case 1404:
			return READING_DEVELOPMENT;
		case 1405:
			return ONLINE_LEARNING;
		case 16:
			return NEW_REPORT;
		case 1406:
			return EDUCATION_INFORMATION;
		case 1407:
			return PRODUCTS_SERVICES;
		case 1408:
			return DOWNLOAD_AREA;
		case 126:
			return COMMON_PROBLEM;
		case 1409:
			return SHOW_INTEGRATE;
		case 6501:
			return EDU_NEWS;
		default:
			return UNKNOWN;
		}
	}
	
	public String getDescription() {
		String des = "";
		switch (this) {
		case FAMOUS_SCHOOL:
			des = "名校介绍";
			break;
		case HOMEPAGE_ACTIVITY_PICTURE:
			des = "首页活动图";
			break;
		case ACTIVITY_AREA:
			des = "活动专区";
			break;
		case SHARE_EXCHANGE:
			des = "分享交流";
			break;
		case READING_DEVELOPMENT:
			des = "读书成长";
			break;
		case ONLINE_LEARNING:
			des = "在线学习";
			break;
		case NEW_REPORT:
			des = "最新公告";
			break;
		case EDUCATION_INFORMATION:
			des = "教育资讯";
			break;
		case PRODUCTS_SERVICES:
			des = "产品服务";
			break;
		case DOWNLOAD_AREA:
			des = "下载专区";
			break;
		case SHOW_INTEGRATE:
			des = "积分排行榜";
			break;
		case COMMON_PROBLEM:
			des = "常见问题";
			break;
		case EDU_NEWS:
			des = "教育新闻";
			break;
		default:
			des =  "未知";
			break;
		}
		return des;
	}
	
	/**
	 * Because toString returns the label, use name() to get the text that Enum.valueOf(String)
	 * accepts.
	 */
	public String toString(){
		return getDescription();
	}
}
