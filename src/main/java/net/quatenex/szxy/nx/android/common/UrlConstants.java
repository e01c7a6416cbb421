/*
 * Holds the request paths and host addresses the Android client uses to reach its server, each as
 * a public static final String with no behaviour attached. Most values are relative paths that
 * start with a slash and end in .htm, so a caller must join them to a host before use. Joined by
 * plain concatenation to a host that already ends in a slash, they would produce a double slash.
 * Three constants are bare http hosts for separate environments and one is a full download
 * address, so none of these four may be prefixed again. A few paths, such as the two activity
 * entry lists and the user count notification, already carry a query string, so any extra
 * parameter on them must start with an ampersand rather than a question mark. The prefix of a
 * constant name does not always match the first path segment: the class notice, score and several
 * homework constants point under /message/, and some SX constants point under /user/.
 */
package net.quatenex.szxy.nx.android.common;

/**
 * Declared abstract, so it cannot be created with new. It has no abstract methods and no declared
 * constructor, so a subclass can still be written and would inherit the constants. Every field is
 * a static final String set from a literal, which makes each one a compile-time constant. Code
 * that reads such a field takes the value in at build time, so classes that use a changed value
 * must be rebuilt as well. These values may also serve as case labels in a switch on a String. No
 * field can be reassigned at runtime, so a different host or path needs a new or edited constant.
 */
public abstract class UrlConstants {
	
	/**获取光环榜图片*/
	public static final String ACT_GETEXAPPACTALERTPIC= "/act/getExAppActAlertPic.htm";
	/**获取光环榜信息*/
	public static final String ACT_GETEXAPPACTLIST= "/act/getExAppActList.htm";
	/**修改光环榜条目*/
	public static final String ACT_MODIFYEPENTRY= "/act/modifyEpEntry.htm";
	/**上传新光环榜条目*/
	public static final String ACT_UPLOADEPENTRY= "/act/addEpEntry.htm";
	/**上传光环榜附件*/
	public static final String ACT_UPLOADEPENTRYFILE= "/act/uploadeEpEntryFile.htm";

	/** 同事通讯录*/
	public static final String ADDRESS_GETALLPARENTANDCOLLEAGUE = "/address/getAllParentAndColleague2.htm";
	/** 同事通讯录（人人共享版本）*/
	public static final String ADDRESS_GETALLPARENTANDCOLLEAGUE_RRSHARE = "/address/getAllParentAndColleague.htm";

	/** 同班同学的家长和老师 */
	public static final String ADDRESS_GETCLASSMATEPARENTANDTEACHER = "/address/getClassmateParentAndTeacher.htm";
	  
	/** 班级对应的科任老师（家长模块） */  
	public static final String ADDRESS_GETCOURSETEACHER = "/address/getCourseTeacher.htm";
	  
	/** 添加积分*/
	public static final String ADD_JF_NX = "/user/addJF4Nx.htm";
	
	/** 添加用户积分*/
	public static final String ADD_USER_INTEGRAL = "/user/addUserIntegral4Android.htm";
	
	/** 获取密码*/
	public static final String ANDROID_GETPASSWORD_BY_VERIFYPHONE = "/android/getPasswordByVerifyPhone.htm";

	/** 修改资料*/
	public static final String ANDROID_MODIFYPROFILEV3 = "/android/modifyProfileV3.htm";

	/** 个人资料*/
	public static final String ANDROID_PROFILEV2 = "/android/profileV2.htm";

	/** 删除消息*/
	public static final String ANDROID_REMOVEMSG = "/android/removeMessages.htm";
	
	/**删除已发信息*/
	public static final String ANDROID_REMOVESENTMSG = "/android/removeSentMesgs.htm";
	
	/** 绑定微信账号*/
	public static final String API_BINDWX = "/api/bindWx.htm";

	  /** 修改密码*/
	public static final String API_CHANGEPASSWORD = "/api/changePassword.htm";
	  
	/** 验证手机号一致性（登录并忘记密码）*/
	public static final String API_CHECKCHANGEPHONE = "/api/checkChangePhone.htm";
	  
	/** 校验登录验证*/
	public static final String API_CHECKLOGINVERIFY = "/api/checkVerifyPhone.htm";
	  
	/** 跳转（一卡通） */
	public static final String API_CREATETICKET = "/api/createTicket.htm";
	
	/** 获取直接打开 跳转url */
	public static final String API_GET_DIRECT_URL = "/api/getDirectUrl.htm";
	  
	/**获取资讯地址前缀*/
	public static final String API_GETINFOURLPRE = "/api/getInformationUrlPre.htm";
	  
	/**获取单条登录记录信息*/
	public static final String API_GETLOGINUSERINFO = "/api/getLoginUserInfo.htm";
	  
	/**获取登陆列表（多个身份和一个身份） */
	public static final String API_GETLOGINUSERLIST = "/api/getLoginUserList.htm";
	 
	/**获取模块挖矿数*/
	public static final String API_GETMODULEMININGNUM = "/api/getModuleMiningNum.htm";
	  
	/**获取模块控制列表*/
	public static final String API_GETMPMODULE = "/api/getMpModule.htm";
	  
	/** 获取token   方法*/  
	public static final String API_GETOPENTOKEN = "/api/getOpenToken.htm";
	  
	/**获取客户端邀请短信内容*/
	public static final String API_GETSMSCONTENT = "/api/getClientInvite.htm";
	 
	/**微信账号登录*/
	public static final String API_GETWXLOGIN = "/api/getWxLogin.htm";
	  
	/**登录后初始化系统时的分组*/  
	public static final String API_INITSYSTEMGROUP = "/api/initSystemGroup.htm";
	  
	/**验证码登录*/  
	public static final String API_LOGINBYVERIFYCODE = "/api/loginByVerifyCode.htm";
	  
	/**登录 v2*/
	public static final String API_LOGINV2 = "/api/loginV2.htm";
	 
	/** 校验登录手机号*/
	public static final String API_LOGINVERIFY = "/api/loginVerify.htm";
	  
	/**用户开通申请*/
	public static final String API_OPENUSERAPPLY = "/api/openUserApply.htm";
	  
	/** 发送短信验证码*/
	public static final String API_SENDPHONEVERIFYCODE = "/api/sendPhoneVerifyCode.htm";
	  
	/** 发送登陆验证*/
	public static final String API_SENDVERIFYPHONE = "/api/sendVerifyCode.htm";
	  
	/**解除绑定 */
	public static final String API_UNTYINGWXLOGIN = "/api/untyingWxLogin.htm";
	  
	/**更新登陆信息*/
	public static final String API_UPDATELOGINLOG = "/api/updateLoginLog.htm";

	/**上传模块挖矿信息*/
	public static final String API_UPLOADHMODULEMINING = "/api/uploadModuleMining.htm";
	
	/**上传班级相册 **/
	public static final String API_UPLOAD_CLASS_ALBUM = "/api/uploadClassAlbum.htm";
	
	/** 校验用户信息*/
	public static final String API_VALIDATEUSERINFO = "/api/validateUserInfo.htm";
	
	/** 添加人人共享红包*/
	public static final String APP_ADDRENRENSHAREREDPACKET = "/app/addRenRenShareRedPacket.htm";

	/** 获取领取红包url*/
	public static final String APP_GETREDPACKET = "/app/getRedPacket.htm";

	/** 活动作品列表（已登录）*/
	public static final String APP_HBHD = "/app/myEntryList.htm?docTitle=1";
	
	/** 活动作品列表（未登录状态）*/
	public static final String APP_UNLOGIN_HBHD = "/app/myEntryList.htm?navigation=3&action=userSetup()&docTitle=1";
	
	/** 清空新的班级留言数量*/
	public static final String CLASSCIRCLE_CLEARALLNEWNUMS = "/classCircle/clearAllNewNums.htm";
	  
	/** 删除班级留言与回复 */
	public static final String CLASSCIRCLE_DELETE_PERSON_CLASSSHARE = "/classCircle/deletePersonalClassShare.htm";
	  
	/** 获取班级留言*/
	public static final String CLASSCIRCLE_GETALLORUNREADMESSAGE = "/classCircle/getAllOrUnReadMessage.htm";
	  
	/** 获取所有班级留言与回复 */
	public static final String CLASSCIRCLE_GETPERSONALCLASSSHARE = "/classCircle/getPersonalClassShare.htm";
	 
	/** 根据用户ID获取班级留言*/  
	public static final String CLASSCIRCLE_GETSHARECONTENTBYUSERID = "/classCircle/getShareContentByUserId.htm";
	  
	/** 获取班级列表*/
	public static final String CLASSNOTICE_GETGRADECLASSLIST = "/message/getGradeClassList.htm";
	  
	/** 教师班级通知模板*/
	public static final String CLASSNOTICE_GETPERSONALTEMPLATELIST = "/message/getPersonalNoticeTemplateList.htm";
	  
	/** 发送班级通知*/
	public static final String CLASSNOTICE_SENDCLASSNOTICE = "/message/sendClassNotice.htm";
	  
	/** 发送多班级通知*/
	public static final String CLASSNOTICE_SENDMULTICLASSNOTICE = "/message/sendMultiClassNotice.htm";
	  
	/** 获取指定日期的考勤记录*/
	public static final String CLAZZ_GETAPPOINTDAYSCHEDULERECORD = "/clazz/getAppointDayScheduleRecord.htm";
	
	/** 获取班级考勤统计*/
	public static final String CLAZZ_GETCLASSEVERYSCHEDULESTATISTICS = "/clazz/getClassEveryScheduleStatistics.htm";
	  
	/**老师考勤（获取班主任班级）*/
	public static final String CLAZZ_GETCLASSTEACHERCLASSES = "/clazz/getClassteacherClasses.htm";
	  
	/** 获取当前日期考勤记录*/  
	public static final String CLAZZ_GETCURRENTDAYSCHEDULERECORD = "/clazz/getCurrentDayScheduleRecord.htm";
	 
	/** 获取班级下的学生信息*/
	public static final String CLAZZ_GETSTUDENTSBYCLASSID = "/clazz/getStudentsByClassId.htm";
	  
	/** 获取同事列表*/  
	public static final String COLLEAGUEMESSAGE_GETCOLLEAGUELIST = "/message/getColleagueList.htm";
	  
	/** 回复同事留言*/
	public static final String COLLEAGUEMESSAGE_REPLYCOLLEAGUEMESSAGE = "/message/replyColleagueMessage.htm";
	  
	/**
	 * Relative path under /message/ for sending a colleague message. It pairs with
	 * COLLEAGUEMESSAGE_REPLYCOLLEAGUEMESSAGE just above, which targets replyColleagueMessage.htm
	 * in the same segment, so sending and replying go to two distinct endpoints and must not be
	 * swapped. Like the other relative entries, it needs a host prepended before a request can be
	 * made. It carries no query string, so its parameters may begin with a question mark.
	 */
	public static final String COLLEAGUEMESSAGE_SENDCOLLEAGUEMESSAGE = "/message/sendColleagueMessage.htm";
	  
	/** 根据栏目ID获取栏目详情*/  
	public static final String COLUMN_GETCOLUMNDETAIL_BY_ID = "/column/getColumnDetailById.htm";
	  
	/** 根据广告位ID及栏目类型获取广告位下栏目*/
	public static final String COLUMN_GETCOLUMNS = "/column/getColumns.htm";
	  
	/** 分页获取栏目信息*/
	public static final String COLUMN_GETCOLUMNSBYTYPEANDPAGE = "/column/getColumnsByTypeAndPage.htm";
	  
	/** 根据广告ID获取广告列表*/
	public static final String COLUMN_GETCOLUMNSV2 = "/column/getColumnsV2.htm";
	  
	/** 根据服务 ID 获取配置广告语*/
	public static final String COLUMN_GETCPCOLUMNBYSERVICEID = "/column/getNewCpColumnByServiceId.htm";
	
	/** 首页获取指定广告栏目下的广告列表*/
	public static final String COLUMN_GET_BANNER_BY_COLUMN_TYPE = "/column/getAppBannerAndInitPic.htm";
	 
	/**完善用户信息 */
	public static final String COMPLETE_USER_INFO = "/app/completeUserInfo.htm";
	
	/**删除班级相册 **/
	public static final String DELETE_CLASSPHOTO = "/extend/deleteClassPhoto.htm";
	
	/** 日常表现教师自定义模板*/
	public static final String DAILYPERFORMANCE_GETPERSONALTEMPLATELIST = "/message/getPersonalDailyPerfomanceTemplatesList.htm";
	  
	/** 获取日常表现幼儿列表*/
	public static final String DAILYPERFORMANCE_GETRECEIVERLIST = "/message/getReceiverList2.htm";
	  
	/** 回复日常表现*/  
	public static final String DAILYPERFORMANCE_REPLYDAILYPERFORMANCE = "/message/replyDailyPerformance.htm";
	  
	/** 发送日常表现*/
	public static final String DAILYPERFORMANCE_SENDDAILYPERFORMANCE = "/message/sendDailyPerformance.htm";
	  
	/** 推送图文广告位挖矿信息*/
	public static final String DATAMINING_UPLOADBANNERMINING = "/datamining/uploadBannerMining.htm";
	  
	/** 开发测试环境E通环地址*/
	public static final String DEVMODE_ETOH_WEB_UEL = "http://portal-dev.example";
	
	/** 下载地址 */
	public static final String DOWNLOAD_URL = "http://files.example/QYshareH5/?v=1.0";
	
	/** 申请业务*/
	public static final String ESS_ACTIVATE_APPLY = "/feeService/activateApply.htm";

	/** 检查手机号是否可以申请业务 */
	public static final String ESS_CHECK_PHONE = "/feeService/checkPhone.htm";

	/** 查询状态 */
	public static final String ESS_VERIFY_ACTIVATE = "/feeService/verifyActivateApply.htm";

	/** E通环正式环境host */
	public static final String ETOH_WEB_UEL = "http://portal.example";
	  
	/**添加离校申请*/  
	public static final String EXTEND_ADDEXLEAVE = "/extend/addExLeave.htm";
	  
	/**修改离校申请状态*/
	public static final String EXTEND_CHANGEAPPRESULT = "/extend/changeApproveResult.htm";
	  
	/**修改离校申请删除状态*/
	public static final String EXTEND_CHANGEEXLEAVEDEL = "/extend/changeExLeaveDel.htm";
	  
	/**查询学生审批教师信息*/
	public static final String EXTEND_GETCHARHEIDNAME = "/extend/getChargeIdName.htm";
	  
	/**获取审批信息详情*/
	public static final String EXTEND_GETEXLEAVEBYID = "/extend/getExLeaveById.htm";
	  
	/**教师获取特殊审批信息列表 */
	public static final String EXTEND_GETEXLISTBYAPPIDRESULT = "/extend/getExListByAppIdResult.htm";
	  
	/**家长获取特殊审批信息列表*/
	public static final String EXTEND_GETEXLISTBYSTUID = "/extend/getExListByStuUserId.htm";
	  
	/**学生获取特殊审批信息列表*/
	public static final String EXTEND_GETEXLISTBYUSERID = "/extend/getExListByUserId.htm";
	  
	/**申请普通上行订购关系（单个订购）*/
	public static final String FEESERVICE_ADDCPTYAPPLY = "/feeService/addCpTYApply.htm";

	/**申请cp包月订购关系*/
	public static final String FEESERVICE_ADDCPUSERAPPLY = "/feeService/addCpUserApply.htm";
	  
	/**取消cp订购关系*/
	public static final String FEESERVICE_CANCELCPUSERAPPLY = "/feeService/cancelCpUserApply.htm";
	  
	 /**查询指定服务当月申请限制*/  
	public static final String FEESERVICE_GETFEELIMITDATE = "/feeService/getFeeLimitDate.htm";
	  
	/** 根据手机号获取CP服务ID和名称 */
	public static final String FEESERVICE_GETFEENAME = "/feeService/getFeeServiceNameByPhone.htm";
	  
	/** 获取手机号已订购的CP服务ID*/
	 public static final String FEESERVICE_GETHASORDERID = "/feeService/getHasOrderCpIdsByPhone.htm";
	  
	/** 获取TY类CP服务ID*/  
	 public static final String FEESERVICE_GETTYSERVICEID = "/feeService/getTYCpServiceIds.htm";
	 
	/**获取激活服务列表*/
	public static final String FEE_ACTIVATE_LIST = "/feeService/getActivateList.htm";

	/**申请批量订购关系 */  
	public static final String FEE_ADDNXAPPOINTMENT = "/feeService/addNxUserApply.htm";
	    
	/**申请关联订购关系*/
	public static final String FEE_ADDNXRELATIONAPP = "/feeService/addNxRelationUserApply.htm";

	/** 删除激活信息 **/
	public static final String FEE_DETELE_ACTIVATE = "/feeService/deleteActivateApply.htm";
			
	/**获取4G业务列表信息 */
	public static final String FEE_GETNX4GFEESERVICELIST = "/feeService/getNXOrderable4GServices.htm";
	  
	/**查询业务信息（包含已经开通的） */
	public static final String FEE_GETNXALLSERVICELIST = "/feeService/getNxAllOrderService.htm";
	  
	/**查询业务信息*/  
	public static final String FEE_GETNXFEESERVICELIST = "/feeService/getNXOrderableServices.htm";

	/**获取融合业务信息列表**/
	public static final String FEE_GET_MIX_FEESERVICE = "/feeService/getNXOrderableMixServices.htm";
	
	/** 根据教师ID获取班级集*/
	public static final String GET_CLASSES_BY_TEACHERID = "/clazz/getClassesByTeacherID.htm";
	 
	/**获取班级相册 **/
	public static final String GET_CLASSPHOTO = "/extend/getClassPhotoDetail.htm";
	
	/**判断是否假期 **/
	public static final String GET_JUDGE_DAY = "/extend/getDateJudge.htm";
	
	/** 根据信息群发组ID获取群组*/
	public static final String GROUP_GETMPGROUPBYID = "/group/getMpGroupById.htm";
	  
	/** 给作业添加评论*/
	public static final String HOMEWORK_ADDCOMMENT = "/homework/addComment.htm";
	  
	/** 添加作业分享 */
	public static final String HOMEWORK_ADDSHARE = "/homework/addShare.htm";
	  
	/** 作业详情*/
	public static final String HOMEWORK_DETAIL = "/homework/detail.htm";
	  
	/**
	 * Relative path /homework/detail4Parent.htm, which differs from HOMEWORK_DETAIL above only by
	 * the 4Parent suffix. The two constants therefore name separate server endpoints, and using
	 * one in place of the other sends the request to a different handler. It lives under
	 * /homework/, while MESSAGE_GETHOMEWORKBYID reaches homework data through
	 * /message/getHomeworkById.htm. To find every path that touches homework, search the values as
	 * well as the HOMEWORK_ prefix.
	 */
	public static final String HOMEWORK_DETAIL4PARENT = "/homework/detail4Parent.htm";
	  
	/** 获取教师自定义模板*/
	public static final String HOMEWORK_GETPERSONALTEMPLATELIST = "/message/getPersonalHomeworkTemplatesList.htm";
	  
	/** 获取科目与班级列表*/
	public static final String HOMEWORK_GETSUBJECTANDCLASSLIST = "/message/getSubjectClassList2.htm";
	  
	/** 已发作业*/
	public static final String HOMEWORK_OUTBOX4HOMEWORK = "/homework/outbox4Homework.htm";

	/** 删除作业回复 */
	public static final String HOMEWORK_REMOVEREPLY = "/homework/removeReply.htm";
	  
	/** 删除作业分享 */
	public static final String HOMEWORK_REMOVESHARE = "/homework/removeShare.htm";
	  
	/** 作业回复详情*/
	public static final String HOMEWORK_REPLYDETAIL = "/homework/replyDetail.htm";
	  
	/** 回复作业*/ 
	public static final String HOMEWORK_REPLYHOEMWORK = "/message/replyHomework.htm";
	  
	/** 作业回复列表*/
	public static final String HOMEWORK_REPLYLIST = "/homework/replyList.htm";
		  
	/** 作业分享详情 */
	public static final String HOMEWORK_SHAREDETAIL = "/homework/shareDetail.htm";
	  
	/** 获取分享列表*/
	public static final String HOMEWORK_SHARELIST = "/homework/shareList.htm";
	  
	/** 提交IMEI码到后台进行保存*/
	public static final String IMEI_SAVEIMEIEXTRACT = "/imei/saveImeiExtract.htm";
	  
	/** 添加邀请关系*/
	public static final String INVENTLOGIN_ADDINVENTREATION = "/inventLogin/addInventReation.htm";

	/** 添加回复 */
	public static final String MESSAGE_ADDREPLY = "/message/addReply.htm";
	  
	/**根据班级ID和身份 获取班级下的用户信息列表*/  
	public static final String MESSAGE_GETCLASSLISTBYTEATYPE = "/message/getClassListByTeaType.htm";
	  
	/** 获取作业详请*/
	public static final String MESSAGE_GETHOMEWORKBYID = "/message/getHomeworkById.htm";
	  
	/**
	 * Relative path /message/getInbox4Parent.htm. Its value begins with get, unlike
	 * MESSAGE_INBOX4MSG, whose value is /message/inbox4Msg.htm. The two are separate endpoints in
	 * the same segment even though both names contain INBOX4. The value ends in .htm with no
	 * query, so the caller must add any parameters itself.
	 */
	public static final String MESSAGE_GETINBOX4PARENT = "/message/getInbox4Parent.htm";

	/** 首页获取消息列表数据*/
	public static final String MESSAGE_GETLATESTMESSAGE = "/message/getLatestMessage.htm";

	/** 首页获取消息的特定个数（列表数据） */
	public static final String MESSAGE_GETLATESTMSG = "/message/getLatestMsg.htm";
	  
	/**
	 * Relative path /message/getSchoolAdminGradeList.htm. Although the value refers to a grade
	 * list, it sits under /message/ rather than /sx/ or /clazz/, where SX_GETGRADESBYSCHOOLID and
	 * GET_CLASSES_BY_TEACHERID point. Code that fetches grade or class data draws on more than one
	 * segment, so a change to one of these endpoints does not carry over to the others.
	 */
	public static final String MESSAGE_GETSCHOOLADMINGRADELIST = "/message/getSchoolAdminGradeList.htm";

	/** 获取未读消息的 条数*/  
	public static final String MESSAGE_GETUMREADNUM = "/message/getUnreadMessageNum.htm";
	  
	/** 收件箱*/
	public static final String MESSAGE_INBOX4MSG = "/message/inbox4Msg.htm";
	  
	/** 修改模板*/
	public static final String MESSAGE_MODIFYMPLATE = "/message/modifyTemplate.htm";
	  
	/** 已发消息*/
	public static final String MESSAGE_OUTBOX4MSG = "/message/outbox4Msg.htm";
	  
	/** 移除模板*/
	public static final String MESSAGE_REMOVETEMPLATE = "/message/removeTemplate.htm";
	  
	/**
	 * Relative path /message/sendMultiHomework.htm. HOMEWORK_REPLYHOEMWORK,
	 * HOMEWORK_GETPERSONALTEMPLATELIST and HOMEWORK_GETSUBJECTANDCLASSLIST also point into
	 * /message/, so the module named in a constant's prefix cannot be taken as the server segment.
	 * The value string is the only reliable guide to where a request goes. It follows the same
	 * send-multi pattern as CLASSNOTICE_SENDMULTICLASSNOTICE, which is also under /message/.
	 */
	public static final String MESSAGE_SENDMULTIHOMEWORK = "/message/sendMultiHomework.htm";
	  
	/** 更新已读标记*/
	public static final String MESSAGE_UPDATERECEIVINGREADFLAG = "/message/updateReceivingReadFlag.htm";
	  
	/** 通过二维码开通新用户*/  
	public static final String OPEN_NEWUSER_BY_QRCODE = "/openNewUserByQRCode.htm";

	  /**退出接口*/
	public static final String PASSPORT_API_CLIENTEXIT = "/api/clientExit.htm";
	  
	/**web单点登陆用于绑定用户*/  
	public static final String PASSPORT_API_CLIENTLOGINVERIFY = "/api/clientLoginVerify.htm";

	/**needModifyPw*/
	public static final String PASSPORT_API_NEEDMODIFYPW = "/api/neeModifyPw.htm";
	  
	/**更新登陆信息*/
	public static final String PASSPORT_API_RECORDLOGININFO = "/api/recordLoginInfo.htm";
	  
	/** 预发布E通环地址*/
	public static final String PRE_ETOH_WEB_UEL = "http://portal-pre.example";

	/** 获取家长学生当前月课程安排*/
	public static final String SCHEDULE_GETPARSTUCURRENTMONTHSCHEDULE = "/schedule/getParStuCurrentMonthSchedule.htm";
	  
	/** 获取家长学生当前日课程安排*/
	public static final String SCHEDULE_GETPARSTUCURRENTSCHEDULE = "/schedule/getParStuCurrentSchedule.htm";
	  
	/** 获取入校互动信息 **/
	public static final String SCHOOLINFO_GETINTOSCHOOLEXTEND = "/schoolInfo/getIntoSchoolExtend.htm";

	/** 获取成绩详情页面地址*/  
	public static final String SCORE_CHECKMORE = "/examScore/checkMore.htm";
	  
	/** 获取考试名称、班级与科目列表*/
	public static final String SCORE_GETEXAMNAMECLASSSUBJECTLIST = "/message/getExamNameClassSubjectList2.htm";
	  
	/** 获取成绩通知考试年份*/
	public static final String SCORE_GETEXAMYEAR = "/examScore/getExamByYear.htm";
	  
	/** 发送成绩通知*/
	public static final String SCORE_SENDSCORE = "/message/sendScore.htm";
	  
	/** 新增体验用户*/
	public static final String SX_ADDEXPERICEAPPOINTMENT = "/sx/addExpericeAppointment.htm";

	/** （更改班级） */
	public static final String SX_CHANGECLASS = "/user/changeClass.htm";
	  
	/** 转学申请 （更改学校）*/
	public static final String SX_CHANGESCHOOL = "/user/changeSchool.htm";
	  
	/** 验证*/
	public static final String SX_CHECKVERIFYCODEBYPHONE = "/sx/checkVerifyCodeByPhone.htm";
	  
	/**获取业务套餐列表*/
	public static final String SX_GETBUSINISSPALN = "/sx/getBusinessPaln.htm";
	  
	/**获取亲情电话通话时长*/
	public static final String SX_GETCALLEDMINUTES = "/sx/getCalledMinutes.htm";
	  
	/**获取转学信息 */
	public static final String SX_GETCHANGESCHOOLSTATE = "/user/getChangeSchoolState.htm";

	/** 获取年级下的班级*/
	public static final String SX_GETCLAZZBYGRADEID = "/sx/getClazzByGradeId.htm";
	  
	/**
	 * Relative path /sx/getGradeAndClassList.htm. Where the value says And, the constant name uses
	 * the digit 2, so searching the names for AND will not find it. It shares the /sx/ segment
	 * with SX_GETCLAZZBYGRADEID and SX_GETGRADESBYSCHOOLID. Of these three, it is the only one
	 * whose value names both grades and classes in a single path.
	 */
	public static final String SX_GETGRADE2CLASSLIST = "/sx/getGradeAndClassList.htm";
	  
	/** 获取学校年级*/
	public static final String SX_GETGRADESBYSCHOOLID = "/sx/getGradesBySchoolId.htm";

	/** 获取数校园app扩展信息*/
	public static final String SX_GETHEJYEXTEND = "/sx/getHejyExtend.htm";

	/**获取省份*/
	public static final String SX_GETPROVINCEREGIONS = "/sx/getProvinceRegions.htm";

	/** 根据省地市县与学校名字获取学校信息*/
	public static final String SX_GETSCHOOLBYREGIONIDBYSCHOOLNAME = "/sx/getSchoolByRegionIdBySchoolName.htm";
	  
	/**获取收费业务列表*/
	public static final String SX_GETSXFEESERVICELIST = "/sx/getSxFeeServiceList.htm";
	  
	/** 开通群组（数校园）*/
	public static final String SX_OPENGROUP = "/sx/openGroup.htm";
	  
	/** 开通群组成员（数校园）*/
	public static final String SX_OPENGROUPMEMBER = "/sx/openGroupMember.htm";
	  
	/** 请求家庭群短信邀请码*/
	public static final String SX_SENDFAMILYGROUPCODE = "/sx/sendFamilyGroupCode.htm";
	  
	/** 发送获取验证码*/
	public static final String SX_SENDVERIFYCODEBYPHONE = "/sx/sendVerifyCodeByPhone.htm";
	  
	/** 退定群组成员*/
	public static final String SX_UNSUBSCRIBEGROUPMEMBER = "/sx/unsubscribeGroupMember.htm";
	  
	/** 激活码验证*/
	public static final String SX_VERIFYCODEBYVERIFYCODE = "/sx/verifyCodeByVerifyCode.htm";
	
	/**根据订单号，通知远端 咱们订购结果。*/
	public static final String URL_CHANGE_ORDER_STATE = "/pay/applyResult.htm";
		
	/**获取运营推荐的所有应用ID**/
	public static final String URL_GET_ALL_HJY_URL = "/api/getAllHejyId.htm";
		
	/**获取派发给移动端用户的所有消息**/
	public static final String URL_GET_ALL_RECEIVE_MESSAGE = "/message/getAllReceiveMessage.htm";
		
	/**获取教师的群组与科目信息**/
	public static final String URL_GET_GROUP_AND_COURSE_INFO = "/user/getTeaGroupAndCourseInfo.htm";
	
	/**获取应用在手机上显示的url**/
	public static final String URL_GET_HJY_URL_ON_MP = "/api/getHejyUrl.htm";
		
	/**获取活动应用在手机上显示的url**/
	public static final String URL_GET_HJY_ACT_URL_ON_MP = "/api/getHejyActUrl.htm";
	

	/**获取指定日期的消息**/
	public static final String URL_GET_MESSAGE_FOR_DAY = "/message/getMessageForDay.htm";
	
	/**获取家长学生的班级老师信息*/  
    public static final String URL_GET_PAR_STU_INFO = "/user/getParStuClassTeaInfo.htm";
		
	/**获取家长学生当前周的课程表**/
	public static final String URL_GET_PARSTU_CURRENT_WEEK_COURSE_SCHEDULE = "/courseSchedule/getParStuCurrentWeekCourseSchedule.htm";
		
	/** 申请订单*/
	public static final String URL_GET_PRE_ORDER = "/pay/getOrder.htm";
		
	/**获取教师用户当前周的课程表**/
	public static final String URL_GET_TEA_CURRENT_WEEK_COURSE_SCHEDULE = "/courseSchedule/getTeaCurrentWeekCourseSchedule.htm";
	
	/** 发送统计用户注册数字 **/
	public static final String URL_NOTIFY_REMOTE_TO_ADD_USER_NUM = "/android/addAndroidUserNum.htm?key=YOUR_API_KEY";
	    
	/** 查询指定订单的 支付状态。*/
	public static final String URL_QUERY_ORDER = "/pay/queryOrder.htm";

	/** 根据班级ID获取班级账号*/
	public static final String USER_GETACCOUNTIDSBYCLASSID = "/clazz/getClassAccountsByClassId.htm";

	/** 修改姓名*/
	public static final String USER_MODIFYNAME = "/user/modifyName.htm";

	/** 根据账号ID查询同一用户的账号*/
	public static final String USER_QUERYSAMEACCOUNTSBYACCOUNTID = "/user/querySameAccountsByAccountId.htm";

	/** 注册体验用户*/
	public static final String USER_REGISTEREXPERIENCEUSER = "/user/registerExperienceUser.htm";

	/** 上传文件*/
	public static final String USER_UPLOADFILE = "/user/uploadFile.htm";

	/** 上传头像*/
	public static final String USER_UPLOADHEADICON = "/user/uploadHeadIcon.htm";

	/** 上传图片*/
	public static final String USER_UPLOADIMAGE = "/user/upLoadImage.htm";

}
