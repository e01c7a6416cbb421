/*
 * Builds the fixed menus of feature tiles for the app's screens. Each menu's entries depend on
 * whether the build is the authenticated edition (ApplicationConfigHelper.isLoginedEdition) and on
 * the logged-in user's role and bound class id. Every method makes a new list or map on each call,
 * so a caller can change what it gets without affecting later calls. getEtohJxhdMoreList builds on
 * getEtohXyglMoreList, and the titles from getQWAppTitle are exactly the keys of the map from
 * getHjyAppItems for the same edition and role. The remaining methods return hard-coded sample
 * columns, local app descriptions and an introduction text.
 */
package net.quatenex.szxy.nx.android.resourse;

import android.content.Context;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.UserDto;
import net.quatenex.szxy.nx.android.enums.ModuleType;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.util.CacheUtils;

public class EtohShowModuleResource {

	/**
	 * 家校活动资源
	 * */
	public static List<EtohShowModule> getAllEtohJxhdList(Context ctx,LoginedUser loginedUser){
		// List order is insertion order, so the order of the add calls below is the order the
		// entries come out.
		List<EtohShowModule> etohShowModuleList = new ArrayList<EtohShowModule>();
		// Only a teacher in the authenticated edition gets the teacher set. Parents in that
		// edition, and every user of the other edition, fall to the else branch. When the edition
		// check is false, the && stops before loginedUser is read, so that path never dereferences
		// it.
		if(ApplicationConfigHelper.isLoginedEdition(ctx) && loginedUser.isTeacher()){      //认证版
			
			// Sending notices (MODULE_NOTICE) needs one of the three admin or charge-teacher
			// roles. Other teachers skip it.
			if(loginedUser.isSchoolAdmin()|| loginedUser.isGradeChargeTeacher() || loginedUser.isClassChargeTeacher()
				) {
				etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_ftz, ModuleType.MODULE_NOTICE.toString(), ModuleType.MODULE_NOTICE, "发通知"));
			}
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_fzy, ModuleType.MODULE_HOMEWORK.toString(), ModuleType.MODULE_HOMEWORK));
			// MODULE_RCBX and MODULE_ACHIEVEMENT need a class id that Validators.isEmpty does not
			// treat as empty. A teacher with no bound class gets neither.
			if(loginedUser.isTeacher() && (!Validators.isEmpty(loginedUser.getClassId())) 
					) {
				etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_rcbx, ModuleType.MODULE_RCBX.toString(), ModuleType.MODULE_RCBX, "日常表现"));
				etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_fcj, ModuleType.MODULE_ACHIEVEMENT.toString(), ModuleType.MODULE_ACHIEVEMENT, "发成绩"));
			}
			// From here on, every entry in this branch is unconditional. Example: a school admin
			// with a class id gets 18 entries (notice, homework, the two class entries and these
			// 14). A teacher with neither the role nor a class id gets 15 entries (homework plus
			// these 14).
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_activity, ModuleType.MODULE_HD.toString(), ModuleType.MODULE_HD,"活动"));
			// The teacher set uses MODULE_QJSP here, while the else branch uses MODULE_QJ with the
			// same icon.
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_leave, ModuleType.MODULE_QJSP.toString(), ModuleType.MODULE_QJSP,"请假审批"));
			etohShowModuleList.add(new EtohShowModule(R.drawable.school_icon_jfsc, ModuleType.MODULE_JFSC.toString(), ModuleType.MODULE_JFSC));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_cyhh, ModuleType.MODULE_CYHH.toString(), ModuleType.MODULE_CYHH, "春雨护航"));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_bjxc,ModuleType.MODULE_BJXC.toString(),  ModuleType.MODULE_BJXC,"班级相册"));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_lss,ModuleType.MODULE_LSS.toString(),  ModuleType.MODULE_LSS,"教师说"));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_bjql,ModuleType.MODULE_BJQL.toString(),  ModuleType.MODULE_BJQL,"班级群聊"));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_tsly, ModuleType.MODULE_TSLY.toString(), ModuleType.MODULE_TSLY,"同事留言"));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_qz,ModuleType.MODULE_BJQ.toString(),  ModuleType.MODULE_BJQ,"圈子"));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_txl, ModuleType.MODULE_TXL.toString(), ModuleType.MODULE_TXL, "通讯录"));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_kcb, ModuleType.MODULE_COURSE.toString(), ModuleType.MODULE_COURSE));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_sys, ModuleType.MODULE_SYS.toString(), ModuleType.MODULE_SYS));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_zjxy, ModuleType.MODULE_ZJXX.toString(), ModuleType.MODULE_ZJXX));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_rrfx, ModuleType.MODULE_RRFX.toString(), ModuleType.MODULE_RRFX));
		} else {
			// Fifteen unconditional entries. Unlike the teacher set, they include MODULE_DGCX,
			// MODULE_CJCX and MODULE_PAQD, and they leave out notice, homework, MODULE_TSLY and
			// MODULE_JFSC.
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_lss,ModuleType.MODULE_LSS.toString(),  ModuleType.MODULE_LSS,"教师说"));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_bjxc,ModuleType.MODULE_BJXC.toString(),  ModuleType.MODULE_BJXC,"班级相册"));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_bjql,ModuleType.MODULE_BJQL.toString(),  ModuleType.MODULE_BJQL,"班级群聊"));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_qz,ModuleType.MODULE_BJQ.toString(),  ModuleType.MODULE_BJQ,"圈子"));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_cyhh, ModuleType.MODULE_CYHH.toString(), ModuleType.MODULE_CYHH, "春雨护航"));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_txl, ModuleType.MODULE_TXL.toString(), ModuleType.MODULE_TXL, "通讯录"));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_activity, ModuleType.MODULE_HD.toString(), ModuleType.MODULE_HD,"活动"));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_kcb, ModuleType.MODULE_COURSE.toString(), ModuleType.MODULE_COURSE));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_leave, ModuleType.MODULE_QJ.toString(), ModuleType.MODULE_QJ,"请假"));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_dgcx, ModuleType.MODULE_DGCX.toString(), ModuleType.MODULE_DGCX,"订购查询"));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_fcj, ModuleType.MODULE_CJCX.toString(), ModuleType.MODULE_CJCX,"成绩查询"));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_paqd, ModuleType.MODULE_PAQD.toString(), ModuleType.MODULE_PAQD));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_sys, ModuleType.MODULE_SYS.toString(), ModuleType.MODULE_SYS));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_zjxy, ModuleType.MODULE_ZJXX.toString(), ModuleType.MODULE_ZJXX));
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_rrfx, ModuleType.MODULE_RRFX.toString(), ModuleType.MODULE_RRFX));
		}	
		return etohShowModuleList;
	}
	
	/**
	 * Shorter tile set mixing edition and role tests. loginedUser must be non-null, because the
	 * course check near the end reads it on every path, whatever the edition.
	 */
	public static List<EtohShowModule> getEtohJxhdList(Context ctx,LoginedUser loginedUser){
		List<EtohShowModule> etohShowModuleList = new ArrayList<EtohShowModule>();

		etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_sys, ModuleType.MODULE_SYS.toString(), ModuleType.MODULE_SYS));
		etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_activity, ModuleType.MODULE_HD.toString(), ModuleType.MODULE_HD,"活动"));
		// MODULE_JFSC is added in the non-authenticated edition for anyone, and in the
		// authenticated edition only for teachers. An authenticated parent gets none.
		if(!ApplicationConfigHelper.isLoginedEdition(ctx)) {
			etohShowModuleList.add(new EtohShowModule(R.drawable.school_icon_jfsc, ModuleType.MODULE_JFSC.toString(), ModuleType.MODULE_JFSC));
		} else if(loginedUser.isTeacher()) {
			etohShowModuleList.add(new EtohShowModule(R.drawable.school_icon_jfsc, ModuleType.MODULE_JFSC.toString(), ModuleType.MODULE_JFSC));
		}
		// This homework check and the next one are exclusive on the edition, so homework appears
		// at most once. It goes to authenticated teachers with a class id, or to every user of the
		// other edition.
		if(ApplicationConfigHelper.isLoginedEdition(ctx) && loginedUser.isTeacher() && (!Validators.isEmpty(loginedUser.getClassId()))) {
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_fzy,ModuleType.MODULE_HOMEWORK.toString(),ModuleType.MODULE_HOMEWORK));
		}
		if(!ApplicationConfigHelper.isLoginedEdition(ctx)) {
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_fzy, ModuleType.MODULE_HOMEWORK.toString(), ModuleType.MODULE_HOMEWORK));
		}
		// MODULE_PAQD is only for parents in the authenticated edition.
		if(ApplicationConfigHelper.isLoginedEdition(ctx) && loginedUser.isParent()) {
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_paqd, ModuleType.MODULE_PAQD.toString(), ModuleType.MODULE_PAQD));
		}
		// The course module needs a parent or a non-empty class id, in either edition. Example: an
		// authenticated teacher with a class id gets SYS, HD, JFSC, HOMEWORK, COURSE, ZJXX, RRFX,
		// JXHD (8 entries). An authenticated parent gets SYS, HD, PAQD, COURSE, ZJXX, RRFX, JXHD
		// (7 entries).
		if(loginedUser.isParent() || (!Validators.isEmpty(loginedUser.getClassId()))) {//认证版老师需要判断被绑定班级id
			etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_kcb, ModuleType.MODULE_COURSE.toString(), ModuleType.MODULE_COURSE));
		}
		// The last three entries are added for every user and edition.
		etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_zjxy, ModuleType.MODULE_ZJXX.toString(), ModuleType.MODULE_ZJXX));
		etohShowModuleList.add(new EtohShowModule(R.drawable.icon_moretools_rrfx, ModuleType.MODULE_RRFX.toString(), ModuleType.MODULE_RRFX));
		etohShowModuleList.add(new EtohShowModule(R.drawable.school_icon_jxhd, ModuleType.MODULE_JXHD.toString(), ModuleType.MODULE_JXHD));
		
		return etohShowModuleList;
	}
	
	/**
	 * 更多（老师）：激活审核和收到的各类消息
	 * */
	public static List<EtohShowModule> getEtohJxhdMoreList(LoginedUser loginedUser){
		// Five entries in total: the activation review entry first, then the four detail entries
		// of getEtohXyglMoreList in their own order.
		List<EtohShowModule> moreList = new ArrayList<EtohShowModule>();
		moreList.add(new EtohShowModule(R.drawable.icon_moretools_txl, ModuleType.MODULE_JHSH.toString(), ModuleType.MODULE_JHSH, "激活审核"));
		moreList.addAll(getEtohXyglMoreList(loginedUser));
		return moreList;
	}

	/**
	 * 更多（家长等）：收到的班级通知、家庭作业、日常表现和成绩
	 * */
	public static List<EtohShowModule> getEtohXyglMoreList(LoginedUser loginedUser){
		// Four fixed entries: notice, homework, daily performance and grade details. Each reuses
		// the icon of the matching sending module used in the other lists.
		List<EtohShowModule> moreList = new ArrayList<EtohShowModule>();
		moreList.add(new EtohShowModule(R.drawable.icon_moretools_ftz, ModuleType.MODULE_BJTZXQ.toString(), ModuleType.MODULE_BJTZXQ, "班级通知详情"));
		moreList.add(new EtohShowModule(R.drawable.icon_moretools_fzy, ModuleType.MODULE_JTZYXQ.toString(), ModuleType.MODULE_JTZYXQ, "家庭作业详情"));
		moreList.add(new EtohShowModule(R.drawable.icon_moretools_rcbx, ModuleType.MODULE_RCBXXQ.toString(), ModuleType.MODULE_RCBXXQ, "日常表现详情"));
		moreList.add(new EtohShowModule(R.drawable.icon_moretools_fcj, ModuleType.MODULE_CJXQ.toString(), ModuleType.MODULE_CJXQ, "成绩详情"));
		return moreList;
	}

	/**
	 *  消息 模块
	 * */
	public static List<EtohShowModule> getEtohMsgList(LoginedUser loginedUser){
		// Teacher entries come first, then MODULE_LSS for everyone, then parent entries. The
		// teacher and parent tests are independent of each other. Example: a charge teacher with a
		// class id gets NOTICE, ACHIEVEMENT, RCBX, TSLY, LSS. A parent gets LSS, DGCX, CJCX.
		// ACHIEVEMENT precedes RCBX here, the reverse of getAllEtohJxhdList.
		List<EtohShowModule> leftList = new ArrayList<EtohShowModule>();
		if(loginedUser.isTeacher()) {
			if(loginedUser.isSchoolAdmin()|| loginedUser.isGradeChargeTeacher() || loginedUser.isClassChargeTeacher()) {
				leftList.add(new EtohShowModule(R.drawable.icon_moretools_ftz, ModuleType.MODULE_NOTICE.toString(), ModuleType.MODULE_NOTICE, "发通知"));
			}
			// Same class-id rule as in getAllEtohJxhdList: without a bound class id neither grade
			// nor daily-performance sending is offered.
			if(loginedUser.isTeacher() && (!Validators.isEmpty(loginedUser.getClassId())) 
					) {
				leftList.add(new EtohShowModule(R.drawable.icon_moretools_fcj, ModuleType.MODULE_ACHIEVEMENT.toString(), ModuleType.MODULE_ACHIEVEMENT, "发成绩"));
				leftList.add(new EtohShowModule(R.drawable.icon_moretools_rcbx, ModuleType.MODULE_RCBX.toString(), ModuleType.MODULE_RCBX, "日常表现"));
			}
			leftList.add(new EtohShowModule(R.drawable.icon_moretools_tsly, ModuleType.MODULE_TSLY.toString(), ModuleType.MODULE_TSLY,"同事留言"));
		}
		leftList.add(new EtohShowModule(R.drawable.icon_moretools_lss,ModuleType.MODULE_LSS.toString(),  ModuleType.MODULE_LSS, "教师说"));
		if(loginedUser.isParent()) {
			leftList.add(new EtohShowModule(R.drawable.icon_moretools_dgcx, ModuleType.MODULE_DGCX.toString(), ModuleType.MODULE_DGCX,"订购查询"));
			leftList.add(new EtohShowModule(R.drawable.icon_moretools_fcj, ModuleType.MODULE_CJCX.toString(), ModuleType.MODULE_CJCX,"成绩查询"));
		}
		return leftList;
	}
	
	/**
	 * 沟通	 模块
	 * */
	@SuppressWarnings("deprecation")
	public static List<EtohShowModule> getEtohCommunicateList(LoginedUser loginedUser){
		List<EtohShowModule> rightList = new ArrayList<EtohShowModule>();
		UserDto userDto;

		// Reads the cached user object under the key "user.dto". The cast throws
		// ClassCastException if the cache holds some other type under that key. A null result is
		// allowed, since the following check tests userDto for null before calling getState.
		userDto = (UserDto) CacheUtils.getObjectFromCache("user.dto");

		if(loginedUser.isTeacher()) {
			rightList.add(new EtohShowModule(R.drawable.icon_moretools_txl, ModuleType.MODULE_TXL.toString(), ModuleType.MODULE_TXL, "通讯录"));
		} else if(userDto!=null&&userDto.getState()!=1) {
			rightList.add(new EtohShowModule(R.drawable.icon_moretools_txl, ModuleType.MODULE_TXL.toString(), ModuleType.MODULE_TXL, "通讯录"));
		} else {
			rightList.add(new EtohShowModule(R.drawable.icon_moretools_txl, ModuleType.MODULE_TXL.toString(), ModuleType.MODULE_TXL, "通讯录"));			
		}
		// Whichever branch ran, the list now starts with MODULE_TXL. These three additions make
		// four entries for every user.
		rightList.add(new EtohShowModule(R.drawable.icon_moretools_bjql,ModuleType.MODULE_BJQL.toString(),  ModuleType.MODULE_BJQL, "班级群聊"));
		rightList.add(new EtohShowModule(R.drawable.icon_moretools_bjxc,ModuleType.MODULE_BJXC.toString(), ModuleType.MODULE_BJXC,"班级相册"));
		rightList.add(new EtohShowModule(R.drawable.icon_moretools_qz, ModuleType.MODULE_BJQ.toString(), ModuleType.MODULE_BJQ,"圈子"));
		return rightList;
	}
	
	
	/**
	 * 企网应用接口
	 * */
	public static List<String> getQWAppTitle(Context ctx,LoginedUser loginedUser){
		// Returns the category titles in a fixed order, and each one matches a key of the
		// getHjyAppItems map for the same edition and role. An authenticated user who is neither
		// parent nor teacher gets an empty list. In the non-authenticated edition, loginedUser is
		// not read at all.
		List<String> qw_title = new ArrayList<String>();
		if(ApplicationConfigHelper.isLoginedEdition(ctx)) {
			if(loginedUser.isParent()) {
				qw_title.add("在线学习");
				qw_title.add("高考");
				qw_title.add("答疑讲解");
				qw_title.add("育儿");
				qw_title.add("专区");
			} else if(loginedUser.isTeacher()) {
				qw_title.add("教学工具"); 
				qw_title.add("答疑讲解");
				qw_title.add("育儿");
				qw_title.add("专区");			
			}
		} else {
			qw_title.add("在线学习");
			qw_title.add("高考");
			qw_title.add("答疑讲解");
			qw_title.add("育儿");
			qw_title.add("专区");
		}
		return qw_title;
	}
	
	/**
	 * 明星专业数据
	 */
	public static List<Column> getMxzyColumnList() {
		// Two hard-coded sample columns, each built with the three-argument Column constructor
		// (title, image resource, text). The list holds them in this order.
		String title1 = "银川市第二中学（含：北塔中学）";
		int imgId1 = R.drawable.app_mxzy1;
		String content1 = "银川二中，地处宁夏回族自治区首府银川市，始建于1954年，1980年被确定为自治区首批8所重点学校。。。";
		Column column1 = new Column(title1, imgId1, content1);


		String  title2="宁夏大学附属中学";
		int  imgId2 = R.drawable.app_mxzy2;
		String  content2 ="宁夏大学附属中学是宁夏原有的8所普通重点高中之一，宁夏大学附属中学成立于1958年，前身为银川市。。。";
		Column column2 = new Column(title2, imgId2, content2);

		List<Column> columnList = new ArrayList<Column>();
		columnList.add(column1);
		columnList.add(column2);
		return columnList;
		
	}

	/**
	 * Same shape as getMxzyColumnList, but it uses the four-argument Column constructor, which
	 * also takes a teacher name string.
	 */
	public static List<Column> getZbktColumnList() {
		String title1 = "中考英语";
		int imgId1 = R.drawable.img_zbkt_math;
		String content1 = "中考英语暑期火线攻略";
		String  teacherName1="王老师";
		Column column1 = new Column(title1, imgId1, content1,teacherName1);

		String  title2="小学数学";
		int  imgId2 = R.drawable.img_zbkt_english;
		String  content2 ="小学奥数拔尖课，奥数专家助力...";
		String  teacherName2="李明";
		Column column2 = new Column(title2, imgId2, content2,teacherName2);
		
		List<Column> columnList = new ArrayList<Column>();
		columnList.add(column1);
		columnList.add(column2);
		return columnList;
	}

	/**
	 * 获取应用汇四区资源
	 */
	public static Map<String, List<EtohShowModule>> getHjyAppItems(Context ctx,LoginedUser loginedUser) {
		
		// HashMap keeps no key order, so a caller needing an order has to take it from the
		// getQWAppTitle list. Each entry here uses the single-string EtohShowModule constructor.
		Map<String, List<EtohShowModule>>  hjyAppItems= new HashMap<String, List<EtohShowModule>>();
		
		// Three cases fill the map. An authenticated parent gets 5 categories with 4+3+2+3+1 = 13
		// items. An authenticated teacher gets 4 categories with 4+1+1+1 = 7 items. The other
		// edition repeats the parent set. An authenticated user with neither role gets an empty
		// map.
		if(ApplicationConfigHelper.isLoginedEdition(ctx)){
			if(loginedUser.isParent()) {
				List<EtohShowModule> jxxxList=new ArrayList<EtohShowModule>();
				List<EtohShowModule> gkList=new ArrayList<EtohShowModule>();
				List<EtohShowModule> dyjjList=new ArrayList<EtohShowModule>();
				List<EtohShowModule> yeList=new ArrayList<EtohShowModule>();
				List<EtohShowModule> zqList=new ArrayList<EtohShowModule>();
				
				jxxxList.add(new EtohShowModule("语智通"));
				jxxxList.add(new EtohShowModule("学通数学"));
				jxxxList.add(new EtohShowModule("互动作文"));
				jxxxList.add(new EtohShowModule("口语易"));
				hjyAppItems.put("在线学习", jxxxList);
				
				gkList.add(new EtohShowModule("名师导学"));
				gkList.add(new EtohShowModule("掌上高考"));
				gkList.add(new EtohShowModule("报哪儿"));
				hjyAppItems.put("高考", gkList);
				
				dyjjList.add(new EtohShowModule("在线答疑"));
				dyjjList.add(new EtohShowModule("口袋问答"));
				hjyAppItems.put("答疑讲解", dyjjList);
				
				yeList.add(new EtohShowModule("成长帮手"));
				yeList.add(new EtohShowModule("家长学堂"));
				yeList.add(new EtohShowModule("优佳成长通"));
				hjyAppItems.put("育儿", yeList);
				
				zqList.add(new EtohShowModule("学科资源"));
				hjyAppItems.put("专区", zqList);		
				
			} else if(loginedUser.isTeacher()) {
				// The teacher branch files the four study items under the teaching-tools key
				// instead of the parent key. It keeps only one item in each of the remaining three
				// categories and has no gaokao category.
				List<EtohShowModule> jxgjList=new ArrayList<EtohShowModule>();
				List<EtohShowModule> dyjjList=new ArrayList<EtohShowModule>();
				List<EtohShowModule> yeList=new ArrayList<EtohShowModule>();
				List<EtohShowModule> zqList=new ArrayList<EtohShowModule>();
				
				jxgjList.add(new EtohShowModule("语智通"));
				jxgjList.add(new EtohShowModule("学通数学"));
				jxgjList.add(new EtohShowModule("互动作文"));
				jxgjList.add(new EtohShowModule("口语易"));
				hjyAppItems.put("教学工具", jxgjList);
				
				dyjjList.add(new EtohShowModule("在线答疑"));
				hjyAppItems.put("答疑讲解", dyjjList);
				
				yeList.add(new EtohShowModule("优佳成长通"));
				hjyAppItems.put("育儿", yeList);
				
				zqList.add(new EtohShowModule("学科资源"));				
				hjyAppItems.put("专区", zqList);		

			}			
		}else{//未认证
			// Same names, keys and order as the authenticated parent branch, so the
			// non-authenticated edition shows exactly what authenticated parents see. Keep the two
			// in step to keep getQWAppTitle and this map aligned.
			List<EtohShowModule> jxxxList=new ArrayList<EtohShowModule>();
			List<EtohShowModule> gkList=new ArrayList<EtohShowModule>();
			List<EtohShowModule> dyjjList=new ArrayList<EtohShowModule>();
			List<EtohShowModule> yeList=new ArrayList<EtohShowModule>();
			List<EtohShowModule> zqList=new ArrayList<EtohShowModule>();
			
			jxxxList.add(new EtohShowModule("语智通"));
			jxxxList.add(new EtohShowModule("学通数学"));
			jxxxList.add(new EtohShowModule("互动作文"));
			jxxxList.add(new EtohShowModule("口语易"));
			hjyAppItems.put("在线学习", jxxxList);
			
			gkList.add(new EtohShowModule("名师导学"));
			gkList.add(new EtohShowModule("掌上高考"));
			gkList.add(new EtohShowModule("报哪儿"));
			hjyAppItems.put("高考", gkList);
			
			dyjjList.add(new EtohShowModule("在线答疑"));
			dyjjList.add(new EtohShowModule("口袋问答"));
			hjyAppItems.put("答疑讲解", dyjjList);
			
			yeList.add(new EtohShowModule("成长帮手"));
			yeList.add(new EtohShowModule("家长学堂"));
			yeList.add(new EtohShowModule("优佳成长通"));
			hjyAppItems.put("育儿", yeList);
			
			zqList.add(new EtohShowModule("学科资源"));
			hjyAppItems.put("专区", zqList);		
			
			
		}
		
		
		
		return hjyAppItems;
	}
	
	public static List<EtohShowModule> getLocalAppList() {
		// Five local apps. Each uses the constructor that takes icon, module type, long
		// description and the type's string form, in that argument order. In the other lists, the
		// string form comes second and the type third.
		List<EtohShowModule> list = new ArrayList<EtohShowModule>();

		list.add(new EtohShowModule(R.drawable.icon_klxt, ModuleType.MODULE_KLXT, "快乐学堂是一款面向1—6年级小学生集课内学习辅导、百科知识、课外娱乐于一体的学习应用。通过动漫课文、闯关答题、PK竞技等形式激发学生的学习兴趣，帮助学生掌握课内外知识。", ModuleType.MODULE_KLXT.toString()));
		list.add(new EtohShowModule(R.drawable.icon_tbkt, ModuleType.MODULE_TBKT, "同步课堂”紧紧围绕课堂教学，构建教师、学生、家长三位一体的教、学、辅网络服务环境，通过提供教、学、练、测、辅一体化服务，让孩子的成绩更有保障。\r\n提供的服务包括：课件、学案、微课、动漫、检测、英语听说、百科知识、电子工具书、互动交流等功能。", ModuleType.MODULE_TBKT.toString()));
		list.add(new EtohShowModule(R.drawable.icon_spkt, ModuleType.MODULE_SPKT, "视频课堂是一个综合性的教育门户网站，涵盖了幼儿、小学、初中、高中各个阶段  的教育内容，既是对学校课堂教育的网络补充，又是学校、家长、教师、学生互相沟通的渠道，同步课堂是将视频课堂、电子题库、家长学校、教育咨询、视频直播等先进的功能集中为一体的网络化教育互动平台。", ModuleType.MODULE_SPKT.toString()));
		list.add(new EtohShowModule(R.drawable.icon_ymf, ModuleType.MODULE_YMF, "通过游戏化促进主动学习，核心的评测诊断识别薄弱点，并主动推题进行薄弱修复，高效准确！", ModuleType.MODULE_YMF.toString()));
		list.add(new EtohShowModule(R.drawable.icon_qzsjb, ModuleType.MODULE_QZSJB, "以“亲子互动，同步辅导，快乐成长”为出发点，为小学生家长提供与学习完全同步的辅导信息和辅导方法，做家长辅导孩子的得力助手，使家长教育孩子得心应手。结合孩子的年级、教材、教学进度，有针对性地为家长定制内容，使家长清楚地了解孩子每天学习重点，轻松辅导孩子，增强孩子兴趣，迅速提高成绩。 ", ModuleType.MODULE_QZSJB.toString()));
		return list;
	}
	
	/**
	 * Returns one fixed text. The \r\n inside splits it into two paragraphs for whatever view
	 * displays it.
	 */
	public static String getIntoSchoolText() {
		return "西夏区第十二小学坐落在银川市北京西路西夏小区家属院内。她的前身是西轴子弟小学，创建于1968年12月2日。当时西北轴承厂筹建处在平罗县贺兰山麓大水沟畔建立了一所九年一贯制的学校，校名为东方红学校。建校时仅有小学到初中七个年级的77名学生，7名教师，五间瓦房，采用复式教学形式。此后由于工厂的迅猛发展，学校的在校生很快增加到千余人，校舍也得以扩建，并有了高中部。\r\n近年来，在教育改革发展历程中，西夏区第十二小学以先进的教育理念引导教学实践，逐步形成了“乐学、践行、求实、创新”的校风；“敬业、爱生、严谨、奉献”的教风，“立志、文明、勤学、健美”的学风，教育教学效果显著，多次受到上级有关部门的表彰。曾30多次被省级刊物及电视台报道，少先队活动有声有色，成绩斐然，多次被团中央、少工委授予“红旗大队”、“雏鹰大队”、“少年维权岗”等光荣称号。";
	}
}
