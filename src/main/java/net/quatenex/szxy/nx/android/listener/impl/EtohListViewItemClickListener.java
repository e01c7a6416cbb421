/*
 * Routes taps on module entries to the screen for each module. onItemClick reads an EtohShowModule
 * from the tapped view's tag and records a usage entry when a cached id exists for the module
 * name. Users who are not logged in go to the login screen; otherwise the code dispatches on the
 * module type. Many branches first check the user's apply state and, when it is false, call
 * gotoOrderActivity to offer an order dialog instead of opening the module. setHjyAppUrl and the
 * leave branch start background tasks whose callbacks open the next screen or show the failure
 * message as a toast.
 */
package net.quatenex.szxy.nx.android.listener.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import cn.bertsir.zbar.QrConfig;
import cn.bertsir.zbar.QrManager;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.action.ActionListActivity;
import net.quatenex.szxy.nx.android.activity.chat.ClassChatMsgActivity;
import net.quatenex.szxy.nx.android.activity.classPhoto.ChangeClassListActivity;
import net.quatenex.szxy.nx.android.activity.classPhoto.ClassPhotoActivity;
import net.quatenex.szxy.nx.android.activity.classShare.ClassCircleActivity;
import net.quatenex.szxy.nx.android.activity.clazz.CheckExamActivity;
import net.quatenex.szxy.nx.android.activity.clazz.ParAttendanceActivity;
import net.quatenex.szxy.nx.android.activity.clazz.ScheduleActivity;
import net.quatenex.szxy.nx.android.activity.contact.AddressBookActivity;
import net.quatenex.szxy.nx.android.activity.contact.InvitedUserActivity;
import net.quatenex.szxy.nx.android.activity.exleave.AddExLeaveActivity;
import net.quatenex.szxy.nx.android.activity.exleave.TeaExLeaveListActivity;
import net.quatenex.szxy.nx.android.activity.login.IntoSchoolActivity;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.activity.mainPage.JxhdActivity;
import net.quatenex.szxy.nx.android.activity.mainPage.SearchOrderActivity;
import net.quatenex.szxy.nx.android.activity.message.ActivateListActivity;
import net.quatenex.szxy.nx.android.activity.message.EtohMsgActivity;
import net.quatenex.szxy.nx.android.activity.message.HomeworkManagerActivity;
import net.quatenex.szxy.nx.android.activity.message.SendClassNoticeActivity;
import net.quatenex.szxy.nx.android.activity.message.SendColleagueMessageActivity;
import net.quatenex.szxy.nx.android.activity.message.SendDailyPerformanceActivity;
import net.quatenex.szxy.nx.android.activity.message.SendScoreActivity;
import net.quatenex.szxy.nx.android.activity.message.TeaSaidForParentActivity;
import net.quatenex.szxy.nx.android.activity.message.TeaSaidForTeacherActivity;
import net.quatenex.szxy.nx.android.activity.openAccount.OrderCpMealActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.nx.android.asynctask.exleave.GetLeaveParamsTask;
import net.quatenex.szxy.nx.android.asynctask.extend.GetHejyAppUrlTask;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.extend.ExLeave;
import net.quatenex.szxy.nx.android.enums.MessageType;
import net.quatenex.szxy.nx.android.enums.ModuleType;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.ModuleMiningModel;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;

import org.apache.commons.lang.StringUtils;

/**
 * Keeps no per-tap state between clicks: each tap builds its own Intent and reads the user through
 * the stored reference at that moment.
 */
public class EtohListViewItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Needed as an Activity, not just a Context, because each navigation follows startActivity
     * with overridePendingTransition, and the dialog and the scanner are started from it.
     */
    private final Activity context;
    /**
     * Supplies every check in onItemClick (apply state, role, class ids, phone) and is wrapped in
     * Params for the background tasks.
     */
    private final LoginedUser loginedUser;
    

    /**
     * Stores both references as given, with no checks.
     */
    public EtohListViewItemClickListener(Activity context, LoginedUser loginedUser) {
        this.loginedUser = loginedUser;
        this.context=context;
    }

    /**
     * The row's data comes from view.getTag(), not from the adapter and position. A row with no
     * tag is ignored, and a tag of another type would make the cast throw. position and id are not
     * read.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        EtohShowModule tag = (EtohShowModule) view.getTag();
        if (tag != null) {
            String moduleName = tag.getModuleName();
            ModuleType appItemModuleType = tag.getAppItemModuleType();
            // Usage is recorded before the login check, so a tap counts even when it only leads to
            // the login screen. Modules with no cached entry are not recorded. The cached value is
            // cast to Integer and passed with the user.
            if(CacheUtils.hasModuleCache(moduleName)){
                ModuleMiningModel.instance(context).addMpModuleMining((Integer)CacheUtils.getModuleCache(moduleName),loginedUser);
            }
            // One Intent serves all the direct branches below, and FLAG_ACTIVITY_NO_USER_ACTION is
            // set once here. Screens opened through WebViewActivity.actionStart, or through the
            // Intent built in the leave callback, do not carry this flag.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            // Without a logged-in edition every module, gated or not, leads to LoginActivity, and
            // none of the type checks below run.
            if (!ApplicationConfigHelper.isLoginedEdition(context)) {//未登录
                intent.setClass(context, LoginActivity.class);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
            } else {
                // These are separate if statements rather than else-if. appItemModuleType is
                // compared by identity against distinct enum constants, so at most one block runs
                // per tap, and a type with no matching block does nothing. Each direct navigation
                // is startActivity followed by the pull_in_right/push_out_left transition pair.
                if(appItemModuleType==ModuleType.MODULE_HOMEWORK){
                    intent.setClass(context, HomeworkManagerActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                }
                
                if(appItemModuleType==ModuleType.MODULE_NOTICE){
                    intent.setClass(context, SendClassNoticeActivity.class);
                    // The etoh.msg.type extra carries a MessageType value. The same key is used
                    // with different types for the send screens here and for EtohMsgActivity
                    // further down.
                    intent.putExtra("etoh.msg.type", MessageType.NOTICE.getValue());
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                }
                
                if(appItemModuleType==ModuleType.MODULE_RCBX){
                    intent.setClass(context, SendDailyPerformanceActivity.class);
                    intent.putExtra("etoh.msg.type", MessageType.TOPARENTMESSAGE.getValue());
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                }
                
                if(appItemModuleType==ModuleType.MODULE_ACHIEVEMENT){
                    intent.setClass(context, SendScoreActivity.class);
                    intent.putExtra("etoh.msg.type", MessageType.EXAM.getValue());
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                }
                
                // Colleague messages and the course schedule open without any apply-state check.
                if(appItemModuleType==ModuleType.MODULE_TSLY){
                    intent.setClass(context, SendColleagueMessageActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                }
                
                if(appItemModuleType==ModuleType.MODULE_COURSE){
                    intent.setClass(context, ScheduleActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                }
                
                // The test is written negated, unlike most gated branches, but the outcome is the
                // same: no apply state leads to the order dialog.
                if(appItemModuleType==ModuleType.MODULE_CJCX){
                	if (!loginedUser.isApplyState()) {
                		gotoOrderActivity();
                	}else{
                		intent.setClass(context, CheckExamActivity.class);
                		context.startActivity(intent);
                		context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                	}
                }
                
                // Only parents are gated on apply state here. Any other role opens
                // TeaSaidForTeacherActivity without that check.
                if(appItemModuleType==ModuleType.MODULE_LSS){
                	if(loginedUser.isParent()){
	                	if (loginedUser.isApplyState()) {
	                        intent.setClass(context, TeaSaidForParentActivity.class);
	                        context.startActivity(intent);
	                        context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
	                    } else {
	                        gotoOrderActivity();
	                    }
                	}else{
                		 intent.setClass(context, TeaSaidForTeacherActivity.class);
                         context.startActivity(intent);
                         context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                	}
                    
                }
                
                // MODULE_CHAT and MODULE_TXL both lead to AddressBookActivity under the same
                // apply-state gate.
                if(appItemModuleType==ModuleType.MODULE_CHAT){
                    if (loginedUser.isApplyState()) {
                        intent.setClass(context, AddressBookActivity.class);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                    } else {
                        gotoOrderActivity();
                    }
                }
                if(appItemModuleType==ModuleType.MODULE_TXL){
                    if (loginedUser.isApplyState()) {
                        intent.setClass(context, AddressBookActivity.class);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                    } else {
                        gotoOrderActivity();
                    }

                }
                // setHjyAppUrl uses its first argument as the lookup key in the cached app-id map
                // and its second as the page title. These six calls therefore look up by the
                // Chinese label and title the page with the enum constant's toString().
                if(appItemModuleType==ModuleType.ONLINE_ANSWER){
                    setHjyAppUrl("在线答疑",ModuleType.ONLINE_ANSWER.toString());

                }
                if(appItemModuleType==ModuleType.EXAM_MSG){
                    setHjyAppUrl("教育资讯",ModuleType.EXAM_MSG.toString());

                }
                if(appItemModuleType==ModuleType.STUDY_RESOURCE){
                    setHjyAppUrl("学科资源",ModuleType.STUDY_RESOURCE.toString());

                }
                if(appItemModuleType==ModuleType.ONLINE_HIGH_EXAM){
                    setHjyAppUrl("掌上高考",ModuleType.ONLINE_HIGH_EXAM.toString());
                }
                if(appItemModuleType==ModuleType.TEACHER_STUDY){
                    setHjyAppUrl("名师导学",ModuleType.TEACHER_STUDY.toString());
                }
                if(appItemModuleType==ModuleType.GROW_HELPER){
                    setHjyAppUrl("成长帮手",ModuleType.GROW_HELPER.toString());
                }
                // Opens a fixed external page through WebViewActivity.actionStart rather than the
                // shared Intent. It passes true as the last argument, where the scan and
                // setHjyAppUrl calls pass false.
                if(appItemModuleType==ModuleType.MODULE_CYHH){//春雨护航

                	if (loginedUser.isApplyState()) {
                		WebViewActivity.actionStart(context,"春雨护航","https://www.sptjcy.gov.cn/wjH5/index.html",true);
                    } else {
                        gotoOrderActivity();
                    }
                }
                // Homework and score details are gated on apply state, while notice and
                // daily-performance details below open for any logged-in user.
                if(appItemModuleType==ModuleType.MODULE_JTZYXQ){//家庭作业详情
                	if (loginedUser.isApplyState()) {
                		intent.setClass(context, EtohMsgActivity.class);
                		intent.putExtra("etoh.msg.type", MessageType.HOMEWORK.getValue());
                		context.startActivity(intent);
                		context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                	} else {
                		gotoOrderActivity();
                	}
                }
                if(appItemModuleType==ModuleType.MODULE_BJTZXQ){//班级通知详情
                	intent.setClass(context, EtohMsgActivity.class);
                	intent.putExtra("etoh.msg.type", MessageType.NOTICE.getValue());
                	context.startActivity(intent);
                	context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                }
                if(appItemModuleType==ModuleType.MODULE_RCBXXQ){//日常表现详情
                	intent.setClass(context, EtohMsgActivity.class);
                	intent.putExtra("etoh.msg.type", MessageType.TOTEACHERMESSAGE.getValue());
                	context.startActivity(intent);
                	context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);

                }
                if(appItemModuleType==ModuleType.MODULE_CJXQ){//成绩详情
                	if (loginedUser.isApplyState()) {
                		intent.setClass(context, EtohMsgActivity.class);
                		intent.putExtra("etoh.msg.type", MessageType.EXAM.getValue());
                		context.startActivity(intent);
                		context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                	} else {
                		gotoOrderActivity();
                	}
                }
                // Opens without a role or apply-state check.
                if(appItemModuleType==ModuleType.MODULE_ZJXX){
                	intent.setClass(context, IntoSchoolActivity.class);
                	context.startActivity(intent);
                	context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                }
                if(appItemModuleType==ModuleType.MODULE_BJQL){//班级群聊
                	if (loginedUser.isApplyState()) {
                		intent.setClass(context, ClassChatMsgActivity.class);
                		context.startActivity(intent);
                		context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                	} else {
                		gotoOrderActivity();
                	}
                }
                // Teachers are routed by how many class ids they hold, and parents get classId as
                // it is. A user who is neither teacher nor parent opens nothing.
                if(appItemModuleType==ModuleType.MODULE_BJXC){//班级相册
                	if (loginedUser.isApplyState()) {
                		if(loginedUser.isTeacher()){
                			// A teacher with an empty class id only sees a short toast and no
                			// screen opens.
                			if(StringUtils.isEmpty(loginedUser.getClassId())) {
                				ToastUtils.displayTextShort(context, "暂无关联班级");
                			}else{
                				// classId is a comma-separated list. "12" splits into one element,
                				// so the album for 12 opens directly with the user's class name.
                				// "12,15" gives two elements and opens ChangeClassListActivity
                				// with no extras. "12," still yields one element because split
                				// drops trailing empty strings.
                				String[] ss = loginedUser.getClassId().split(",");
                				if(ss.length == 1) {
                					intent.setClass(context, ClassPhotoActivity.class);
                					intent.putExtra("classId", ss[0]);
                					intent.putExtra("className", loginedUser.getClassName());
                				}else {
                					intent.setClass(context, ChangeClassListActivity.class);
                				}
                				context.startActivity(intent);
                				context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                			}
                		}else if(loginedUser.isParent()){
                			// The parent's classId is passed without splitting.
                			intent.setClass(context, ClassPhotoActivity.class);
                			intent.putExtra("classId", loginedUser.getClassId());
                			intent.putExtra("className", loginedUser.getClassName());
            				context.startActivity(intent);
		            		context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                		}
                	} else {
                		gotoOrderActivity();
                	}
                }
                if(appItemModuleType==ModuleType.MODULE_BJQ){//班级圈
                	if (loginedUser.isApplyState()) {
                		intent.setClass(context, ClassCircleActivity.class);
                		context.startActivity(intent);
                		context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                	} else {
                		gotoOrderActivity();
                	}
                }
                if(appItemModuleType==ModuleType.MODULE_PAQD){//家长考勤
                	if (loginedUser.isApplyState()) {
                		intent.setClass(context, ParAttendanceActivity.class);
                		context.startActivity(intent);
                		context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                	} else {
                		gotoOrderActivity();
                	}
                }
                if(appItemModuleType==ModuleType.MODULE_DGCX){//订购查询
                	if (loginedUser.isApplyState()) {
                		intent.setClass(context, SearchOrderActivity.class);
                		context.startActivity(intent);
                		context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                	} else {
                		gotoOrderActivity();
                	}
                }
                
                // Gated on a non-empty phone number rather than on apply state. Without a number,
                // a toast asks the user to add one.
                if(appItemModuleType==ModuleType.MODULE_RRFX){//人人分享
                	if (!Validators.isEmpty(loginedUser.getPhone())) {
                		intent.setClass(context, InvitedUserActivity.class);
                		context.startActivity(intent);
                		context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                	} else {
                		ToastUtils.displayTextShort(context, "请维护号码后再使用本功能");
                	}
                }
                
                // Activation list and activities open for any logged-in user with no gate.
                if(appItemModuleType==ModuleType.MODULE_JHSH){
                	intent.setClass(context, ActivateListActivity.class);
                	context.startActivity(intent);
                	context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                }
                
                if(appItemModuleType==ModuleType.MODULE_HD){//活动
                	intent.setClass(context, ActionListActivity.class);
                	context.startActivity(intent);
                	context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                }
                if(appItemModuleType==ModuleType.MODULE_SYS){
                    // Building the config and starting the scanner share one try block, so an
                    // exception thrown by either shows a toast instead of propagating out of
                    // onItemClick.
                    try{
                    	
	                	//扫二维码
	                    QrConfig qrConfig = new QrConfig.Builder()
	                            .setDesText("(识别二维码)")//扫描框下文字
	                            .setShowDes(false)//是否显示扫描框下面文字
	                            .setShowLight(true)//显示手电筒按钮
	                            .setShowTitle(true)//显示Title
	                            .setShowAlbum(true)//显示从相册选图按钮
	                            .setCornerColor(Color.WHITE)//设置扫描框颜色
	                            .setLineColor(Color.WHITE)//设置扫描线颜色
	                            .setLineSpeed(3000)//设置扫描线速度
	                            .setScanType(1)//设置扫码类型
	                            .setScanViewType(1)//设置扫描框类型
	                            .setCustombarcodeformat(25)
	                            .setPlaySound(true)//是否扫描成功后bi~的声音
	                            .setIsOnlyCenter(true)//是否仅识别中间的二维码
	                            .setTitleText("扫描二维码")//设置Tilte的文字
	                            .setTitleBackgroudColor(context.getResources().getColor(R.color.color_tab_text_sel))//设置Title背景颜色
	                            .setTitleTextColor(Color.WHITE)//设置Title文字颜色
	                            .create();
	                    // The scanner is re-initialized with this config on every tap. Only
	                    // results starting with "http" (which also covers https) open in the web
	                    // view. Anything else shows an unsupported-type toast.
	                    QrManager.getInstance().init(qrConfig).startScan(context, new QrManager.OnScanResultCallback() {
	                                @Override
	                                public void onScanSuccess(String content) {
	                                	if(content.startsWith("http")) {
			                                WebViewActivity.actionStart(context, "扫一扫二维码", content, false);
		                                }else{
			                                ToastUtils.displayTextShort(context, "不支持的二维码类型");
		                                }
		                            }
	                    });
                    } catch (Exception e) {
	                    ToastUtils.displayTextShort(context, "功能暂时异常，请直接扫描二维码");
                    }
                }
                
                if(appItemModuleType==ModuleType.MODULE_JXHD){//家校互动
                	if (loginedUser.isApplyState()) {
                		intent.setClass(context, JxhdActivity.class);
                		context.startActivity(intent);
                		context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                	} else {
                		gotoOrderActivity();
                	}
                }
                
                if(appItemModuleType==ModuleType.MODULE_JFSC){//积分商城
                	if (loginedUser.isApplyState()) {
                		// The page URL is the configured base web URL with a fixed path appended,
                		// opened through WebViewActivity rather than the shared Intent.
                		String etohWebUrl = ApplicationConfigHelper.getEtohWebUrl();
                		WebViewActivity.actionStart(context,"积分商城",etohWebUrl+ "/app/scoreShopping.htm?token=",true);
                	} else {
                		gotoOrderActivity();
                	}
                }
                
                // The leave approval list opens without an apply-state check, unlike the leave
                // request below.
                if(appItemModuleType==ModuleType.MODULE_QJSP){//请假审批
                	intent.setClass(context, TeaExLeaveListActivity.class);
                	context.startActivity(intent);
                	context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                }
                if(appItemModuleType==ModuleType.MODULE_QJ){//请假
                	if (loginedUser.isApplyState()) {
                		// The leave form needs parameters from the server before it can open. The
                		// task runs with Params built from the user, and only its callbacks
                		// navigate, so nothing opens until it finishes.
                		GetLeaveParamsTask getParamsForTeaLeave = new GetLeaveParamsTask(context, false);
                		getParamsForTeaLeave.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                			@Override
                			public void successCallback(Result result) {
                				// The result object is cast to ExLeave, and its student id,
                				// approver id and approver name become extras. This local Intent
                				// shadows the shared one and does not carry its NO_USER_ACTION
                				// flag.
                				ExLeave object = (ExLeave) result.getObject();
                				Intent intent=new Intent();
                				intent.setClass(context,AddExLeaveActivity.class);
                				intent.putExtra("studentId", object.getLeaveStuId());
                				intent.putExtra("approveUserId", object.getApproveUserId());
                				intent.putExtra("approveUserName", object.getApproveName());
                				context.startActivity(intent);
                				context.overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
                			}
                		});
                		getParamsForTeaLeave.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                			@Override
                			public void failCallback(Result result) {
                				// On failure the task's message is shown and no screen opens.
                				ToastUtils.displayTextShort(context, result.getMessage());
                			}
                		});
                		getParamsForTeaLeave.execute(new Params(loginedUser));
                	} else {
                		gotoOrderActivity();
                	}
                }
            }
        }
    }


    /**
     * Shared by every gated branch: shows a two-button dialog asking whether to go and order. Only
     * the confirm button has a listener, which opens OrderCpMealActivity with the user's grade
     * number. The cancel button is given null, so it has no listener of its own.
     */
    private void gotoOrderActivity() {
        CommonTwoBtnDialog btnDialog = new CommonTwoBtnDialog(context, R.style.dialog,
                "仅限和教育订购付费用户使用，是否去订购？", "去订购", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(context, OrderCpMealActivity.class);
                intent.putExtra("gradeNum", loginedUser.getGradeNum());
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        }, "取消", null);
        // Nothing navigates here; the order screen opens only from the confirm callback.
        btnDialog.show();
    }
    
    /**
     * Resolves a web app's URL in the background and opens it in WebViewActivity. key selects the
     * app id from the map cached under "hejy.app.id". titleName is used only as the page title and
     * is final so the callback can capture it.
     */
    private void setHjyAppUrl(String key,final String titleName) {
        Map<String,String> moduleIds = (Map<String, String>)CacheUtils.getObjectFromCache("hejy.app.id");
        // A key missing from the map yields null, and the method returns without any feedback to
        // the user.
        String appId = moduleIds.get(key);
        if (appId != null) {
            Params params = new Params(loginedUser);
            // The app id goes to the task's constructor, while Params carries the user.
            GetHejyAppUrlTask getUrlTask = new GetHejyAppUrlTask(context, true, appId);
            getUrlTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {
                    // On success the result object is treated as the URL string. On failure the
                    // task's message is shown as a toast and no page opens.
                    String object = (String)result.getObject();
                    WebViewActivity.actionStart(context, titleName, object, false);
                }
            });
            getUrlTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Result result) {
                    ToastUtils.displayTextShort(context, result.getMessage());
                }
            });
            getUrlTask.execute(params);
        }
    }


}
