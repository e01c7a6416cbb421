/*
 * Defines the string keys under which the app stores and looks up cached data, one constant per
 * cached item, grouped loosely by role such as teacher, parent or class. Every value must stay
 * distinct, because two constants with the same string would read and overwrite the same cache
 * entry.
 */
package net.quatenex.szxy.nx.android.common;

/**
 * 自定义缓存ID定义
 * 
 */
public class CacheIdConstants {

	public static final String PROFILE_ACCOUNT_PREKEY = "profile.account";

	public static final String APP_XWFD = "app.xwfd";
	
	/**
	 * Values follow a dotted lowercase form. Changing a value detaches it from whatever was stored
	 * under the old string.
	 */
	public static final String HOMEWORK_SHOW_NEW = "homework.show.new";
	public static final String HOMEWORK_CLASS = "homework.class";
	public static final String PARSTU_STUNAME = "parstu.stuname";
	public static final String PARSTU_CLASS = "parstu.class";// 家长的班级的列表
	public static final String TEACHER_LEAD_CLASS = "teacher.lead.class";// 老师的带班记录
	public static final String TEACHER_SCORE = "teacher.score";// 老师带班的考试列表
	/**
	 * Its value extends the TEACHER_SCORE value by one segment.
	 */
	public static final String TEACHER_SCORE_EXAM = "teacher.score.exam";
	public static final String TEACHER_HOMEWORK = "teacher.homework";
	public static final String CLASS_HOMEWORK_INBOX = "class.homework.inbox";

	public static final String HEJY_APP_ID = "hejy.app.id";
	public static final String HEJY_APP_NAME = "hejy.app.name";

	public static final String TEACHER_COURSE_SCHEDULE = "teacher.course.schedule";

	public static final String PARENT_COURSE_SCHEDULE = "parent.course.schedule";

	public static final String NEW_CP_APPS = "new.cp.apps";
	
	/**
	 * Its value begins with the NEW_CP_APPS value plus a dot, so the two keys differ only in the
	 * last segment.
	 */
	public static final String NEW_KIND_CP = "new.cp.apps.kind";

	public static final String PROVINCE_CITY_COUNTRY = "province.city.country";

	public static final String LATEST_MSG_COUNT = "latest.msg.count";

	/**
	 * This differs from LATEST_MSG_COUNT's value, which has dots and a count segment, so the two
	 * are separate keys.
	 */
	public static final String LATESTMSG = "latestmsg";

	public static final String TEACHER_HOMEWORK_SUBJECT = "teacher.homework.subject";
	public static final String TEACHER_HOMEWORK_TEMPLATE = "teacher.homework.template";
	public static final String TEACHER_SUBJECT = "teacher.subject";

	public static final String TEACHER_DAILYPERFORMANCE = "teacher.dailyperformance";
	public static final String DAILYPERFORMANCE_CLASS = "dailyperformance.class";
	public static final String HEADICON_MAP = "headicon.map";

	public static final String USER_DTO = "user.dto";

	public static final String TEACHER_CLASSNOTICE_CLASS = "teacher.classnotice.class";
	public static final String TEACHER_CLASSNOTICE_GRADE = "teacher.classnotice.grade";
	public static final String TEACHER_CLASSNOTICE_TEMPLATE = "teacher.classnotice.template";
	public static final String TEACHER_CLASSNOTICE = "teacher.classnotice";

	/**
	 * Despite the short names, both values sit under an open.account segment.
	 */
	public static final String CLAZZ = "open.account.clazz";
	public static final String GRADE = "open.account.grade";

	public static final String MP_MODULE = "mp.module";

	public static final String CLASS_STUDENT = "class.student";

	public static final String PARENT_ADDRESSBOOK = "parent.addressbook";
	public static final String TEACHER_ADDRESSBOOK = "teacher.addressbook";
	public static final String STUDENT_ADDRESSBOOK = "student.addressbook";

	/**
	 * The name and the value spell difference differently, and the value is what is used as the
	 * key.
	 */
	public static final String TIME_DIFFERECE = "time.difference";

	public static final String BANNER_IMAGE_URL = "banner.image.url";

	public static final String UNREAD_ETOHMSG_ACCOUNT = "unread.etohmsg.account";
	
	public static final String MORE_INVENT = "more.invent";
	
	public static final String ONE_TO_ONE_INVENT = "one.to.one.invent";
	
	public static final String PARENT_DAILYPERFORMANCE = "parent.dailyperformance";

	/**
	 * This value mixes an underscore with the dotted form, so it must be matched exactly as
	 * written.
	 */
	public static final String EARLY_SCHEDULE_ID = "early_schedule.id";
	
	//藏文信息:(key:"tibetan.message")
	public static final String TIBETAN_MESSAGE = "tibetan.message";
	
	public static final String USER_SERVICE_INFO = "user.service.info";
	
	public static final String ORDERED_FEE_SERVICE = "ordered.fee.service";
	
	public static final String MEAL_INFO_LIST = "meal.info.list";
	/**
	 * [教师]同事消息
	 */
	public static final String TEACHER_COLLEAGURMESSAGE = "teacher.colleaguemessage" ;

	/**
	 * [教师]同事消息的对象
	 */
	public static final String TEACHER_COLLEAGURMESSAGE_TEACHER = "teacher.colleaguemessage.teacher";
	
	/**
	 * 消息模板的key
	 */
	public static final String MESSAGE_TEMPLATE = "message.template";
	

}
