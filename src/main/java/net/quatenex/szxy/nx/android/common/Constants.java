/*
 * Holds the app-wide fixed values: broadcast action strings, database settings, external-storage
 * folders, notification IDs, file-name suffixes, string flags, emoticon names and screen-switch
 * command codes. Nearly every member is a literal, which Java inlines into any class that reads
 * it, so changing one means recompiling its readers. SDCARD and the folder paths built from it are
 * the exception. They are computed at runtime when the class is first initialized and stay fixed
 * for the rest of the process.
 */
package net.quatenex.szxy.nx.android.common;

import android.os.Environment;

/**
 * 资源常量
 */
public class Constants {
    /**
     * The service tag is the base tag plus a ".service" suffix, so filtering logs on the base
     * prefix matches both.
     */
    public static final String TAG = "sxzy";
    public static final String TAG_SERVICE = "sxzy.service";
    public final static String WXAPPID = "YOUR_WX_APP_ID";

    /**
     * A broadcast is delivered only when sender and receiver use exactly the same action string,
     * so any rename must reach both sides.
     */
    public final static String BROADCAST = "broadcast_new_msg";
    public final static String NEW_NUM_BROADCAST = "broadcast_new_num";    // 新鲜事广播
    public final static String ACTION_NEW_WEIXIN_MESSAGE = "action.new.weixin.message";
    public final static String CHANGE_HEADICON_BROADCAST = "change_headicon_broadcast";
    public final static String CHAT_DRAFT = "chat_draft";//聊天草稿
    public final static String CHAT_DRAFT_ATIDS = "chat_draft_atIds";//聊天@草稿

    public final static String NEW_SHARE_BROADCAST = "broadcast_new_share";

    public static final String DATABASE_NAME = "szxy";//数据库名
    public static final int DATABASE_VERSION = 21;//数据库版本

    /**
     * Read only once, at class initialization. If external storage becomes unavailable or moves
     * later, this value and every path below keep the old location.
     */
    public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();

    /**
     * Each folder ends with a slash so a file name can be appended directly. For example,
     * IMAGE_PATH + "a.jpg" gives SDCARD + "/szxy/images/a.jpg". The temp and profile folders nest
     * inside IMAGE_PATH.
     */
    public static final String UPDATE_APK_PATH = SDCARD + "/szxy/";//更新下载文件路径
    public static final String IMAGE_DOWNLOAD_PATH = SDCARD + "/szxy/szxy_download/";//下载文件路径
    public static final String IMAGE_PATH = SDCARD + "/szxy/images/";//图片路径
    public static final String IMAGE_PATH_TEMP = SDCARD + "/szxy/images/temp/";//图片拍照路径
    public static final String IMAGE_PATH_PROFILE = SDCARD + "/szxy/images/profile/";//图片头像路径
    public static final String FILE_PATH = SDCARD + "/szxy/files/";//文件路径
    public static final String VOICE_PATH = SDCARD + "/szxy/voices/";//声音路径
    public static final String VIDEO_PATH = SDCARD + "/szxy/videos/";//视频路径

    /**
     * The three notification IDs are consecutive, distinct integers. Android replaces a posted
     * notification that has the same ID, so keeping these distinct keeps them from overwriting one
     * another.
     */
    public static final int NOTIFICATION_WEIXIN_ID = 1314312973;//微信通知的notification ID
    public static final int NOTIFICATION_MSG_PUSH = 1314312974;//PUSH通知的notification ID
    public static final int NOTIFICATION_ICON_ID = 1314312972;//消息通中的icon
    public static final String WEIBO_ID = "YOUR_WEIBO_APP_ID";
    public static final String APK_NAME = "szxy-android.apk";//升级文件名

    public static final String PACKAGE_NAME = "net.quatenex.szxy.nx.android";//包名
    public static final String APP_NAME_SZXY = "数字校园";
    public static final String APP_NAME_JXHL = "宁夏和教育";
    public static final String APP_NAME_JXHL_ZJCU = "教育云";
    public static final String IMAGE_LOGO = "icon_jxhl.jpg";

    /**
     * IMAGE_EXT is a bare extension with no dot. The sized variants carry their own underscore and
     * ".jpg", so "abc" + IMAGE_EXT_160 gives "abc_160.jpg". The big and small postfixes carry no
     * extension at all.
     */
    public static final String IMAGE_EXT = "jpg";//默认图片
    public static final String IMAGE_EXT_60 = "_60.jpg";//图片大小 60
    public static final String IMAGE_EXT_160 = "_160.jpg";//图片大小 160
    public static final String IMAGE_BIG_POSTFIX = "_big";//大图
    public static final String IMAGE_SMALL_POSTFIX = "_small";//小图
    public static final String VOICE_EXT = "amr";//语音
    public static final String VIDEO_EXT = "mp4";//视频

    public static final int COMMON_CHECK_GET = 0;//普通登录获取验证码
    public static final int CHANGE_PHONE_CHECK_GET = 1;//更换手机号码获取验证码
    public static final int COMPRESS_BITMAP_SIZE_REQ = 1000; //压缩bitmap的大小
    public static final int COMPRESS_BITMAP_SIZE_SMALL = 500; //压缩bitmap的大小（小图）
    public static final int COMPRESS_BITMAP_OPTION = 70; //压缩bitmap的比例

    /**
     * TRUE and STRING_TURE hold the same text, as do OK and STRING_1. An equals check against
     * either member of a pair therefore matches the other. Flags here are strings, not booleans.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String OK = "1";
    public static final String STRING_TURE = "true";
    public static final String ZERO = "0";
    public static final String STRING_1 = "1";
    /**
     * Charset names in the form Java's string and byte conversions accept, for example new
     * String(bytes, ISO8859_1).
     */
    public static final String UTF8 = "utf-8";
    public static final String ISO8859_1 = "iso8859-1";
    public static final String DEFAULT_TOP_ID = "00000000000000000000000000000000";
    public static final String MORE_INVITE_TEXT = "和教育全面升级啦，全新界面，全新体验。快来下载尝鲜吧！";
    public static final int MP_MINING_DEFAULT_COUNT = 5;
    public static final int MP_MODULE_MINING_DEFAULT_COUNT = 5;
    public static final int MP_MODULE_MINING_MIN_COUNT = 0;
    /**
     * 默认登录成功时的userId
     */
    public static final String DEFAULT_USER_ID = "0000000000000000";
    /**
     * 默认登录成功时的classId
     */
    public static final String DEFAULT_CLASS_ID = "11111111111111111111111111111111";

    public static final String NEW_MSG_COUNT = "new_msg_count";//新消息条数
    public static final String NEW_NUM_COUNT = "new_num_count";//新鲜事条数

    public static final String FROM_NEW_NUMS = "from_new_nums";//新鲜事发出时的标志
    public static final String FROM_CP = "from_cp";//聊天界面
    public static final String FROM_EDIT = "from_edit";//编辑信息界面
    public static final String FROM_IMAGE = "from_image";
    public static final String FROM_CHANGE_CLASS = "from_change_class";//班级动态界面
    public static final String FROM_PERSONAL_SHARE = "from_personal_share";//个人空间的分享

    public static final String IS_NEED_POINT = "is_need_point";//是否需要显示圆点
    public static final String PARAM_GROUP_ID = "groupId";
    public static final String IS_SELECTED = "is_selected";

    /**
     * 60 * 1000 folds to the int constant 60000, while the minimum is the long 500. Comparing an
     * elapsed time with both widens the maximum to long.
     */
    public static final int RECORD_MAX_TIME = 60 * 1000;//录音最大时间
    public static final long RECORD_MIN_TIME = 500L;//录音最小时间

    /**
     * This value has ten zeros and DEFAULT_USER_ID has sixteen, so the two strings never compare
     * equal even though both are made only of zeros.
     */
    public static final String UN_LOGIN_USERID = "0000000000";//默认未登录的userId
    public static final String PLATFORM_TYPE = "4";//登录平台参数

    public static final String FROMWHERE = "fromWhere";

    public static final String PASSPORT_LOGIN_LOCK_TEXT = "尊敬的和教育用户您好，您当前帐号已被平台锁定，如需解锁请编辑短信“ZHJS”发送到1065700000解锁";
    public static final String PASSPORT_LOGIN_LOCK_TEXT2 = "选择的账号暂被锁定，无法使用，请选择其他账号重新登陆";
    public static final String PASSPORT_NEED_MODIFY_PASSWORD = "尊敬的和教育用户您好，您的密码已过期，请重新设置新密码";

    // 表情正则表达式
    public static final String BQ_REGEX = "<img src='(\\d*)'>";
    // 表情文件
    public static final String[] imageNames = new String[]{
            "[呲牙]", "[调皮]", "[流汗]", "[偷笑]", "[再见]", "[大哭]", "[嘘]", "[酷]", "[抓狂]", "[委屈]", "[得意]",
            "[吐]", "[微笑]", "[猪]", "[玫瑰]", "[便便]", "[炸弹]", "[菜刀]", "[爱心]", "[强]", "[弱]",
            "[握手]", "[胜利]", "[抱拳]", "[凋谢]", "[瓢虫]", "[勾引]", "[OK]", "[爱你]", "[咖啡]", "[开心]", "[高兴]", "[嘻嘻]",
            "[大笑]", "[笑cry]", "[小样]", "[唔]", "[忧伤]", "[爽]", "[神气]", "[嫌弃]", "[哭]", "[惊]", "[花痴]",
            "[飞吻]", "[呆]", "[呆住]", "[吓傻了]", "[恐怖]", "[不要]", "[困了]", "[口罩]", "[生气]", "[恶魔]", "[腹黑笑]",
            "[双眼]", "[睡觉]", "[家]", "[跳舞]", "[猪头]", "[狗]", "[食指]", "[耶]", "[成交]", "[揍你]", "[棒]", "[肌肉]", "[挥手]",
            "[击掌]", "[保佑]", "[下午茶]", "[冰淇淋]", "[西瓜]", "[吃面]", "[蛋糕]", "[玉米]", "[鸡腿]", "[吃药]", "[足球]", "[篮球]", "[骑车]",
            "[飞机]", "[红心]", "[心形礼]", "[礼物]", "[圣诞树]", "[庆祝]", "[圣诞老人]", "[blingbling]", "[花瓣]", "[绿叶]",
            "[雪花]", "[一百分]", "[粑粑]", "[撇嘴]", "[色]", "[发呆]", "[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[尴尬]", "[发怒]",
            "[惊讶]", "[难过]", "[冷汗]", "[愉快]", "[白眼]", "[傲慢]", "[饥饿]", "[困]", "[惊恐]", "[憨笑]", "[悠闲]", "[奋斗]",
            "[咒骂]", "[疑问]", "[晕]", "[疯了]", "[衰]", "[骷髅]", "[敲打]", "[擦汗]", "[抠鼻]", "[鼓掌]", "[糗大了]", "[坏笑]",
            "[左哼哼]", "[右哼哼]", "[哈欠]", "[鄙视]", "[快哭了]", "[阴险]", "[亲亲]", "[吓]", "[可怜]", "[西瓜]", "[啤酒]",
            "[灌篮]", "[乒乓]", "[饭]", "[嘴唇]", "[心碎]", "[蛋糕]", "[闪电]", "[刀]", "[踢足球]", "[月亮]", "[太阳]", "[礼品]",
            "[拥抱]", "[拳头]", "[差劲]", "[NO]"

    };

    //运行版首次需要的权限：0 不是首包 1是首包
    public static final String DEPENDENCE_SCHEDULE_RECORD = "1";
    //运行版首次不需要的权限：0 不是首包 1是首包
    public static final String INDEPENDENCE_SCHEDULE_RECORD = "0";

    public static final String COPYRIGHT = "Copyright © 2014-2016 (c) 示例科技版权所有.";

    public static final String SEND_NOTICE = "发通知";
    public static final String SEND_SCORE = "发成绩";
    public static final String SEND_DAILYFORMANCE = "日常表现";
    public static final String SEND_WEIXIN = "家校微信";
    public static final String CONTACT_TEACHER = "联系教师";
    public final static String SCHEDULE = "课程表";
    public final static String KAOQIN_CHAXUN = "考勤查询";
    public final static String CHENGJI_CHAXUN = "成绩查询";
    public final static String KAOQIN_TONGJI = "考勤统计";
    public final static String APP_QKCP = "全科测评";
    public final static String SEND_HOMEWORK = "发作业";
    public final static String SEND_COLLEAHUEMESSAGE = "同事留言";

    /**
     * These codes (100, 20 and 999) are distinct integers. Code that switches on them can tell
     * them apart only while they stay distinct.
     */
    public static final int PERSONALTOMSGDETAILCODE = 100;

    public static final int MSGDETAITOPERSONALCODE = 20;

    public static final int FORWARD_MSG = 999;
    public static final int MESSAGE_SEND_TIMEOUTS = 30000;//消息发送超时时间  30s

    /**
     * Command codes 2 to 5 are consecutive and distinct, so a switch over them selects exactly one
     * target screen.
     */
    public final static int ACT_TO_ETOHFRG_COMMAND = 2;// 主界面跳转到教育科
    public final static int ACT_TO_CIRCLEFRG_COMMAND = 3;// 主界面跳转到班级圈
    public final static int ACT_TO_MEFRG_COMMAND = 4;// 主界面跳转到个人中心
    public final static int ACT_TO_INFRG_COMMAND = 5;// 主界面跳转到消息界面

    /**
     * Shares the value 3 with ACT_TO_CIRCLEFRG_COMMAND. The two can only be told apart by the
     * direction in which the code is sent.
     */
    public final static int INFRG_TO_ACT_COMMAND = 3;// 消息跳转到主界面info


}
