/*
 * Each module pairs a fixed int code with a label. The codes run 1 to 42 in declaration order, so
 * ordinal() plus one equals the code today, but use getValue(): inserting a constant would shift
 * the ordinals, not the codes.
 */
package net.quatenex.szxy.nx.android.enums;

/**
 * The modules of the home grids and lists. getValue() is the module code used for sorting and
 * usage records; toString() is the Chinese label the grids show.
 */
public enum ModuleType {
	MODULE_NOTICE(1, "发通知"),
	MODULE_HOMEWORK(2, "发作业"),
	MODULE_RCBX(3, "日常表现"),
	MODULE_ACHIEVEMENT(4, "发成绩"),
	MODULE_TSLY(5, "同事留言"),
	MODULE_JZHF(6, "家长回复"),
	MODULE_LSS(7, "教师说"),
	MODULE_CJCX(8, "成绩查询"),
	MODULE_COURSE(9, "课程表"),
	MODULE_CHAT(10, "班级私聊"),
	MODULE_TXL(11, "通讯录"),
	MODULE_BJQL(12, "班级群聊"),
	MODULE_BJXC(13, "班级相册"),
	MODULE_BJQ(14, "圈子"),
	MODULE_CYHH(15, "春雨护航"),
	MODULE_HD(16, "活动"),
	MODULE_QJ(17, "请假"),
	MODULE_QJSP(18, "请假审批"),
	MODULE_DGCX(19, "订购查询"),
	MODULE_PAQD(20, "平安签到"),
	MODULE_SYS(21, "扫一扫"),
	MODULE_ZJXX(22, "走进校园"),
	MODULE_RRFX(23, "人人分享"),
	MODULE_JXHD(24, "家校互动"),
	MODULE_JFSC(25, "积分商城"),
	MODULE_JHSH(26, "激活审核"),
	MODULE_BJTZXQ(27, "班级通知详情"),
	MODULE_JTZYXQ(28, "家庭作业详情"),
	MODULE_RCBXXQ(29, "日常表现详情"),
	MODULE_CJXQ(30, "成绩详情"),
	MODULE_KLXT(31, "快乐学堂"),
	MODULE_TBKT(32, "同步课堂"),
	MODULE_SPKT(33, "视频课堂"),
	MODULE_YMF(34, "优满分"),
	MODULE_QZSJB(35, "亲子手机报"),
	ONLINE_ANSWER(36, "在线答疑"),
	EXAM_MSG(37, "教育资讯"),
	STUDY_RESOURCE(38, "学科资源"),
	ONLINE_HIGH_EXAM(39, "掌上高考"),
	TEACHER_STUDY(40, "名师导学"),
	GROW_HELPER(41, "成长帮手"),
	XYJ_CIRCLE(42, "校园家圈子");

	private final int value;
	/**
	 * This private field is separate from Enum's own name: name() and valueOf(String) still use
	 * the constant identifier such as MODULE_NOTICE, never the label.
	 */
	private final String name;

	ModuleType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Overridden, so string concatenation and any code that calls toString() shows the label
	 * rather than the identifier.
	 */
	@Override
	public String toString() {
		return name;
	}
}
