/*
 * Assembles the entries of the personal page and the settings page as icon, label and item number,
 * choosing the optional personal entries from the cached user.dto object and the logged-in user's
 * roles.
 */
package net.quatenex.szxy.nx.android.resourse;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.UserDto;
import net.quatenex.szxy.nx.android.util.CacheUtils;

public class MeResource {
	public static List<EtohShowModule> getMyItem(LoginedUser loginedUser){
		List<EtohShowModule> list=new ArrayList<EtohShowModule>();
		
		//切换学校、切换班级
	
		UserDto dto = (UserDto) CacheUtils.getObjectFromCache("user.dto");
		if(dto != null) {
			// State 0 adds the change-school entry and state 1 the change-class entry, both
			// numbered 1; any other state adds neither.
			switch (dto.getState()) {
			case 0:
				list.add(new EtohShowModule(R.drawable.icon_school,"换学校",1));
				break;
			case 1:
				list.add(new EtohShowModule(R.drawable.icon_class,"换班级",1));
				break;
			}
		}
		
		//班级二维码、亲属邀请
		if(loginedUser != null) {
			String classIds = loginedUser.getClassId();
			// classId is a comma-separated list: "a,b" gives two ids, so only the charge-teacher
			// check applies, while "" splits to one empty id and adds nothing.
			String[] classIdArr = classIds.split(",");
			if(classIdArr.length == 1) {
				if(!Validators.isEmpty(classIdArr[0]) && loginedUser.isClassChargeTeacher()) {
					list.add(new EtohShowModule(R.drawable.icon_bjewm, "班级二维码", 2));
				}
			} else if(loginedUser.isClassChargeTeacher()) {
				list.add(new EtohShowModule(R.drawable.icon_bjewm,"班级二维码",2));
			}
			if(loginedUser.isParent()){
				list.add(new EtohShowModule(R.drawable.icon_bjewm,"班级二维码",2));
			}
			
			if(loginedUser.isNxHejy10Service()) {
				list.add(new EtohShowModule(R.drawable.icon_qsyq_share,"亲属邀请",3));
			}
		} else {
			// Without a logged-in user, the class QR code entry is added unconditionally.
			list.add(new EtohShowModule(R.drawable.icon_bjewm,"班级二维码",2));
		}

    	// These four entries are added for every user, after the optional ones, numbered 4, 5, 7
    	// and 8.
    	list.add(new EtohShowModule(R.drawable.icon_user_infro,"个人信息",4));	
    	//切换账号
    	list.add(new EtohShowModule(R.drawable.icon_qhzh,"切换账号",5));
    	
    	//客户端分享
    	list.add(new EtohShowModule(R.drawable.icon_khd_share,"客户端分享",7));
    	
    	//系统设置
    	list.add(new EtohShowModule(R.drawable.icon_set,"设置",8));
		return list;
	}
	/**
	 * 设置列表
	 */
      public static List<EtohShowModule> getSetItem(){
    	// Entries are numbered 1 to 4 in display order.
    	List<EtohShowModule> list=new ArrayList<EtohShowModule>();
    	list.add(new EtohShowModule(R.drawable.icon_edit,"意见反馈",1));	
    	list.add(new EtohShowModule(R.drawable.icon_qlhc,"清理缓存",2));	
    	list.add(new EtohShowModule(R.drawable.icon_bbxx,"版本信息",3));		
    	list.add(new EtohShowModule(R.drawable.icon_privacy,"隐私权政策",4));
    	return list;
      }
}
