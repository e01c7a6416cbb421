/*
 * Builds the entry list for the "more" menu and a list of message-module names that can be jumped
 * to. Two menu entries depend on the user's service or role flags; all the others are added for
 * every user.
 */
package net.quatenex.szxy.nx.android.resourse.module;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.entity.LoginedUser;

/**
 * 消息模块化布局的显示相关资源
 */
public class ShowModuleResource {

	/**
	 * 进入更多菜单页
	 */
	public static List<EtohShowModule> getMoreShowModules(LoginedUser loginedUser) {
		// Entries show in the order they are added. The numbers passed as the third argument are
		// not in that order, and nothing here sorts by them, so the conditional entries come first
		// when present.
		List<EtohShowModule> list = new ArrayList<EtohShowModule>();
		if (loginedUser.isNxHejy10Service()) {
			list.add(new EtohShowModule(R.drawable.icon_qinsyq, "亲属邀请", 9));// 亲属邀请
		}
		// 班主任和家长可见
		if (loginedUser.isClassChargeTeacher() || loginedUser.isParent()) {
			list.add(new EtohShowModule(R.drawable.icon_erweima, "班级二维码", 8));
		}
		
		list.add(new EtohShowModule(R.drawable.icon_menu_user, "个人信息", 1));//个人信息 
				list.add(new EtohShowModule(R.drawable.icon_menu_switch, "切换账号", 5));
				list.add(new EtohShowModule(R.drawable.icon_menu_clear, "清理缓存", 3));
				list.add(new EtohShowModule(R.drawable.icon_menu_edit, "意见反馈", 4));
				list.add(new EtohShowModule(R.drawable.icon_menu_version_inf, "版本信息", 2));
		list.add(new EtohShowModule(R.drawable.icon_menu_yyfx, "客户端分享", 6));
		list.add(new EtohShowModule(R.drawable.icon_menu_quit, "退出登录", 7));
		
		return list;
	}
	
	
	/**
	 * 可跳转的消息模块名称
	 */
	public static List<String> getMsgNameToJump() {
		List<String> list = new ArrayList<String>();
		list.add("同事留言");
		list.add("班级通知");
		list.add("班级作业");
		list.add("日常表现");
		list.add("联系教师");
		list.add("家校成绩");
		return list;
	}

}
