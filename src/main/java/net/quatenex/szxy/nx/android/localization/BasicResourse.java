package net.quatenex.szxy.nx.android.localization;

import net.quatenex.szxy.nx.android.R;

/**
 * 国际化本地化资源基本类
 */
public class BasicResourse {
    /**
     * This field is per instance, so each subclass constructor can replace it. The static fields
     * below are shared by every instance and subclass.
     */
    protected String regionId = "640000";// 默认的区域ID
    protected static String appName = "宁夏和教育";
    protected static String copyright = "Copyright © 2014-2016 (c) 示例科技版权所有.";

    protected static int INIT = R.drawable.init_icon;
    protected static int LOGIN_BACKGROUND = R.drawable.init_bg;
    protected static boolean IS_ADD_WEIXIN = false;
    protected static boolean IS_ADD_MY_FRIEND = false;
    protected static boolean IS_ADD_INVITE_OPEN = false;
    protected static boolean IS_ADDRESS_LOAD_UNLOGINUSER = false;

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getCopyright() {
        return copyright;
    }

    public int getInit() {
        return INIT;
    }

    public int getLoginBackground() {
        return LOGIN_BACKGROUND;
    }

    /**
     * All four IS_ADD_* style flags start false. Because they are static, assigning one in a
     * subclass changes it for every instance.
     */
    public boolean getIsAddWeixin() {
        return IS_ADD_WEIXIN;
    }

    public boolean getIsAddMyFriend() {
        return IS_ADD_MY_FRIEND;
    }

    public boolean getIsAddInviteOpen() {
        return IS_ADD_INVITE_OPEN;
    }

    public boolean getIsAddressLoadUnloginuser(){
        return IS_ADDRESS_LOAD_UNLOGINUSER;
    }

}
