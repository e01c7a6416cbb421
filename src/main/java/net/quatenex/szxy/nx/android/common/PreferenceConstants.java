/*
 * Collects the key names under which login state, upgrade data, notification settings and pop-up
 * state are stored locally, plus one default value. The keys mix dot and underscore styles, so
 * each must be used exactly as written. Two keys with equal text would read and write the same
 * stored entry.
 */
package net.quatenex.szxy.nx.android.common;

/**
 * 本地配置的键名
 */
public class PreferenceConstants {
    public static final String HAS_LOGINED_STATE = "has_logined.state";
    public static final String LOGIN_LOGID = "login_logId";// 登录日志ID

    // 最新一次登录的用户相关信息
    public static final String LAST_LOGIN_USER_INFO = "last.login.user.info";
    public static final String NEW_USER_TO_RECORD_INFO = "new.user.to.record.info";

    // 版本升级相关信息
    public static final String NEW_INSTALL = "new_install";
    public static final String NEW_INSTALL_FILE = "new_install_file";
    // 新消息通知设置参数
    public static final String NEW_MSG_SHAKE = "new_msg_shake";
    public static final String NEW_MSG_SOUND = "new_msg_sound";
    public static final String NEW_MSG_SPEED = "new_msg_speed";
    public static final String CACHE_CLEAN = "cache_clean";

    public static final String ALERT_DAY_SHOW = "alert.day.show";// 下次提示的日期
    public static final String ALERT_IMAGE_URL = "alert.image.url";// 弹出图片的地址
    public static final String INIT_IMAGE_URL = "init.image.url";// 正常状态的图片地址
    public static final String ALERT_NEVER_SHOW = "alert.never.show";// 是否提示过

    public static final String HAS_SHOW_ACTION_DIALOG = "has.show.action.dialog";//是否是第一次新广场页

    public static final String INIT_SYSTEMGROUP_FIRST_SIGN = "init.systemgroup.first.sign";

    /**
     * Unlike the other members, this is a stored value rather than a key name.
     */
    public static final int DEFAULT_MSG_SPEED = 2;// 默认为适中

    public static final String USER_NUM_ADDED = "user.num.added";

    /**
     * The only key with an "szxy." prefix. Code reading it must use this full string, including
     * the prefix.
     */
    public static final String SECONDARY_VERSION_CODE = "szxy.secondaryVersionCode";//记录首包的版本号

    public static final String HAS_UNSUBSCRIBE = "has_unsubscribe";


}
