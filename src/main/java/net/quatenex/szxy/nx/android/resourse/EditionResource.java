/*
 * Maps app version strings to release-note text for that version, all held as literals inside a
 * single static method. Each call to the method builds and fills a new map, so there is no shared
 * state and no call order to respect. A caller looks notes up by the exact version string, and
 * gets back one string whose numbered items are separated by carriage-return/line-feed pairs.
 */
package net.quatenex.szxy.nx.android.resourse;

import java.util.HashMap;
import java.util.Map;

/**
 * 静态版本信息
 */
public class EditionResource {
	/**
	 * Builds a new map on every call and returns it, so each caller owns its own mutable copy, and
	 * changes made by one caller never reach another. The cost of doing this is roughly sixty puts
	 * per call.
	 */
	public static Map<String, String> getVersionName2EditionDesMap() {

		// HashMap keeps no order, so iterating the result does not walk versions from oldest to
		// newest. A caller that needs release order has to sort the keys itself.
		HashMap<String, String> editionMap = new HashMap<String, String>();
		// Keys are matched as whole strings, with no parsing of the version. For example, "2.5" or
		// "v2.5.0" would not find this entry. Items within a value are joined with "\r\n", which a
		// text view shows as separate lines.
		editionMap
				.put("2.5.0",
						"1. 校讯通整体页面风格调整。\r\n2. 家长端新增“成绩查询”功能。\r\n3. 新增班级圈模块，为师生提供更大的交流平台。\r\n");

		editionMap
				.put("2.5.1",
						"1. 校讯通整体页面风格调整。\r\n2. 家长端新增“成绩查询”功能。\r\n3. 新增班级圈模块，为师生提供更大的交流平台。\r\n4.家校消息增加选择性复制和粘贴功能。\r\n");

		// The value is a single string and the list is not split apart. A caller shows it as one
		// block, and here that block has three lines.
		editionMap.put("2.5.2", "1. 新增每日食谱功能。\r\n2. 新增电子签到功能。\r\n3. 新增电子成长册功能。\r\n");

		// A single-item note has no "\r\n", so it shows as one line.
		editionMap.put("2.5.4", "1. 安卓5.0系统BUG处理");

		editionMap
				.put("2.5.5",
						"1、新增验证码登录功能。\r\n2、新增客户端分享，增加第三方应用分享功能。\r\n");

		editionMap.put("2.5.6", "1、校讯通界面全新改版。\r\n2、和教育迎新活动上线。\r\n");

		editionMap.put("2.5.8", "1、修复教育资讯返回错误的bug。\r\n2、通讯录新增拨打电话功能。\r\n");

		editionMap
				.put("2.6.0",
						"1、“校讯通”升级“和校园”。\r\n2、新增班级群聊功能。\r\n3、班级作业可同步至班级群聊。\r\n4、通讯录优化。\r\n5、客户端升级可以切换至后台进行");

		editionMap
				.put("2.6.1",
						"1、界面全新升级。\r\n2、老师和家长可以对电子成长册的记录评论和点赞啦。\r\n3、客户端分享功能优化。");

		editionMap
				.put("2.6.2",
						"1.程序组织架构全面升级，更丰富的内容更优质的体验。\r\n2、UI全新设计，所有页面重新装修，颜值提升100%。\r\n3、【新增】学习页面，定制专属你的学习乐园。\r\n4.【新增】圈子页面，学习圈、家长圈、美食圈任你挑。\r\n5.【新增】快乐学堂、视频课堂、同步课堂、优满分、亲子手机报接入，在家也能好好学习，天天向上！");

		editionMap
				.put("2.6.3",
						"1.【新增】自助订购功能全新上线，轻松实现套餐订购。\r\n2.【新增】教师收件箱可以接受家长短信回复啦，再也不会错过重要信息。\r\n3.【新增】收件箱作业可以转发，班级群聊聊天内容增加文字、图片和作业转发功能。\r\n4.问题修复，功能优化。");

		editionMap
				.put("2.6.4",
						"1.【新增】应用页面的学习应用开放订购功能，家长可在预订购期间免费体验。所有应用教师免费使用哦！\r\n2.【新增】人人分享上线啦！邀请联系人，把和教育客户端分享给身边的家长，一起玩转新功能！\r\n3.【新增】教师说强势回归，收发信息轻松快捷，再也不用东找西找啦！教师增加“家长回复”查看功能，家长信息一个不漏。\r\n4.【新增】家长用户的校园管理-更多里有惊喜！客户端也能查看订购业务了，快去看看吧。\r\n5.【优化】教师发作业可以上传5张图片了。");

		editionMap
				.put("2.6.5",
						"1.功能优化\r\n2.【新增】应用页面的学习应用开放订购功能，家长可在预订购期间免费体验。所有应用教师免费使用哦！\r\n3.【新增】人人分享上线啦！邀请联系人，把和教育客户端分享给身边的家长，一起玩转新功能！\r\n4.【新增】教师说强势回归，收发信息轻松快捷，再也不用东找西找啦！教师增加“家长回复”查看功能，家长信息一个不漏。\r\n5.【新增】家长用户的校园管理-更多里有惊喜！客户端也能查看订购业务了，快去看看吧。\r\n6.【优化】教师发作业可以上传5张图片了。");

		editionMap
				.put("2.6.6",
						"1.【新增】增加退订功能，预订购的用户可以直接在客户端退订和教育学习产品了\r\n2.【优化】家长客户端收到老师发送的家校消息后会有消息推送，校园页中教师说图标显示未读信息提示！\r\n3.【优化】作业图片清晰度优化。");

		editionMap
				.put("2.6.7",
						"1.【优化】ios修复了班级圈状态消失的问题\r\n2.【新增】个人设置侧滑栏班级二维码功能全新上线，扫一扫即可轻松开通订购\r\n3.【新增】成绩查询增加单科成绩折线统计图，孩子的成绩变化一目了然");

		editionMap
				.put("2.6.8",
						"1.【新增】订购和教育10元服务费的用户享受亲属邀请功能，可到个人中心邀请3位亲属免费加入和教育，让家人一起关注孩子的成长\r\n2.【新增】全新的学习应用——翻转课堂加入和教育，各类学习应用预订购期间免费使用，假期辅导不用愁\r\n3.【优化】ios通讯录能正常拨出电话了\r\n4.【优化】修复部分显示问题");

		editionMap
				.put("2.6.9",
						"1.【新增】班级相册全新改版，教师家长全都加入，你的分享再也不是单机模式了\r\n2.【新增】圈子加表情啦，让你的表达多一种方式\r\n3.【新增】收件箱增加批量删除功能\r\n4.【新增】模板管理提供修改、删除功能\r\n5.【优化】同一账号在不同终端登录时，原设备登录的账号提示下线\r\n6.【优化】登录页面密码栏增加密码可见功能，方便核对密码，不用担心手抖按错啦\r\n7.【优化】个人中心>>个人设置 里可以修改姓名了\r\n8.【优化】修改密码优化，账号更安全");

		editionMap
				.put("2.7.0",
						"1.圈子增加小视频功能，让分享动起来。\r\n2.意见反馈页面提交完信息后清空内容。\r\n3.提高圈子、作业中图片的清晰度。\r\n4.教师说消息提醒优化。\r\n5.教师发成绩页面优化，科目选择的操作更符合用户习惯。\r\n6.转发功能优化。");

		// Two keys hold identical text. Looking up "2.7.1" or "2.7.2" therefore shows the same
		// notes.
		editionMap.put("2.7.1", "1.针对幼儿园的应用——学趣乐园正式上线，快来体验吧。\r\n2.秋季开学营销活动上线。");
		editionMap.put("2.7.2", "1.针对幼儿园的应用——学趣乐园正式上线，快来体验吧。\r\n2.秋季开学营销活动上线。");
		editionMap.put("2.7.3", "1.应用新增体验功能。\r\n2.班级群聊功能优化，新增@提醒功能。");
		editionMap.put("2.7.4", "1.自助开通订购功能新增条件限制。\r\n2.应用模块页面优化。");
		editionMap.put("2.7.5", "1.自助开通班级选择页面优化。");
		editionMap.put("2.7.6", "1.【新增】新增游客体验模式。\r\n2.【新增】自助开通新用户流程新增应用套餐选择。");
		editionMap.put(
				"2.7.7",
				"1.班级群聊增加禁言功能。\r\n2.教师说、圈子、走进校园相关功能优化。");
		editionMap
				.put("2.7.8",
						"1、登录密码、短信验证码相关安全性优化。\r\n2、新增账号安全锁定及解锁功能。\r\n3、多终端登录提醒功能。\r\n4、通讯录新增模糊查询功能。");
		editionMap
				.put("2.7.9",
						"1、【新增】作业管理模块全新上线，教师端可以发班级和个人作业。\r\n2、对反馈的作业进行点评、分享。\r\n3、家长端支持语音图片反馈作业情况，查看教师分享的优秀作业。");
		editionMap
				.put("2.8.0",
						"【优化】1、作业管理发送班级作业支持选择同年级多班级发送。\r\n2、多班级新增全选功能。\r\n3、短信验证码获取时间优化。");
		editionMap
				.put("2.8.1",
						"开通新用户新增融合套餐选择（基础套餐和应用组合），订购更优惠！");
		editionMap
				.put("2.8.2",
						"1、作业管理界面流程优化。\r\n2、家长端教师说界面优化。\r\n3、列表模块日期格式统一。");
		// The jump from "2.8.2" to "3.0.0" only matters for exact-key lookups. Any version not
		// listed here, such as "2.8.3", has no entry of its own.
		editionMap
				.put("3.0.0",
						"1、客户端全新改版，界面及操作优化。\r\n2、新增名校资源、校外辅导模块。");
		editionMap.put("3.0.1",
				"1、新增教育直通车入口，更多应用等你来！\r\n2、新增直播课堂应用入口。");
		editionMap.put("3.0.2",
				"1、自助开通优化，更多优惠套餐等你来选！");
		editionMap.put("3.0.3",
				"1、新增活动模块，流量、话费更多奖品等你来抢！");
		editionMap.put("3.0.4",
				"1.紫星订购用户新增应用入口.");
		editionMap.put("3.0.5",
				"1、省内各应用部分功能开放！\r\n2、亲属邀请、成绩查询、订购查询模块上线。");
		editionMap.put("3.0.6",
				"1.新年新气象，好运连连转。和教育幸运大转盘活动等你来体验！");
		editionMap.put("3.0.7",
				"1.新增资讯模块！\r\n2.省内应用微信支付功能开通！");
		editionMap.put("3.0.8",
				"1.新增家长端学生请假和教师端请假审批功能模块。");
		editionMap.put("3.0.9",
				"1.校园主页家校互动专区的各类功能统一移入“家校互动”内，减少了首页的功能排列图标。\r\n2.家长端学生请假和教师端请假审批功能模块上线。");
		// Several later entries repeat a shared sentence at the end of their text. Editing that
		// sentence means changing each entry that carries it.
		editionMap.put(
				"3.1.0",
				"1.开通界面增加声明提示，让应用更透明。\r\n2.更新提示：如果您应用更新失败，请登录宁夏和教育官网扫描下载最新版本进行安装。");
		editionMap
				.put("3.1.1",
						"1.修改在某些高版本上已知的bug。\r\n2.更新提示：如果您应用更新失败，请登录宁夏和教育官网扫描下载最新版本进行安装。");
		editionMap.put("3.1.2",
				"1.毕业班可以进行换校换班操作啦。\r\n2.单词通上线啦。");
		editionMap.put("3.1.3",
				"1.修复已知bug。");
		editionMap.put("3.1.4",
				"1.修复已知bug。");
		editionMap.put("3.1.5",
				"1.第三方应用订购优化了支付方式.\r\n2.新的第三方应用上线啦，快来体验吧.");
		editionMap.put("3.1.6",
				"1.支持微信注册登录，赶紧来体验吧.\r\n2.优化了游客模式，可以浏览学习、资讯等内容啦\n.");
		editionMap.put("3.1.7",
				"1.部分页面布局调整.\r\n2.已知bug修复及体验优化.");
		editionMap.put("3.1.8",
				"1.发通知可以选择图片啦.\r\n2.已知bug修复及体验优化.");
		editionMap.put("3.1.9",
				"1.修复已知bug.");
		editionMap.put("3.2.0",
				"1.支持微信授权快捷登录.\r\n2.修复已知bug及优化体验.");
		editionMap.put("3.2.1",
				"1.解决班级群聊图片查看问题.");
		editionMap.put("3.2.2",
				"1.解决已知问题.");
		editionMap.put("3.2.3",
				"1.解决已知问题.");
		editionMap.put("3.2.4",
				"1【春雨护航】产品上线.\r\n2.已知bug修复.");
		editionMap.put("3.2.5",
				"1.增加微信解绑功能.\r\n2.已知bug修复.");
		editionMap.put("3.2.6",
				"1.新增【隐私正常】申明.");
		editionMap.put("3.2.7",
				"1.增加《用户服务协议》条款说明.\r\n2.更新《隐私权政策》.");
		// Versions with no put, for example "2.5.3" and "2.5.7", are absent from the map, so get
		// on them returns null. Callers must handle that case rather than assume every released
		// version has notes. Returning the map under its interface type still exposes the full
		// mutable map.
		return editionMap;
	}
}
