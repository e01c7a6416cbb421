package net.quatenex.szxy.nx.android.helper;

import android.util.Log;

import net.quatenex.szxy.nx.android.localization.BasicResourse;
import net.quatenex.szxy.nx.android.localization.impl.Nx;

@SuppressWarnings("rawtypes")
public abstract class LocalizationHelper {

    private static BasicResourse localRourse;
    static {
        String customEdition = ApplicationConfigHelper.getCustomEdition();
        Class cls;
        try {
            // The class name is the impl package plus the edition string, so edition "Nx" loads
            // the Nx class there.
            cls = Class.forName("net.quatenex.szxy.nx.android.localization.impl." + customEdition);
            Log.i(LocalizationHelper.class.getName(), "本地资源类为：net.quatenex.szxy.nx.android.localization.impl." + customEdition);
        } catch (ClassNotFoundException e) {
            
            Log.i(LocalizationHelper.class.getSimpleName(), customEdition +" not founded, use Jxhl as default");
            // An edition with no matching class falls back to Nx.
            cls = Nx.class;
        }

        try {
            // The class needs a public no-argument constructor. If creating it fails, the error is
            // only logged, localRourse stays null, and every instance-backed getter below throws a
            // NullPointerException.
            localRourse = (BasicResourse) cls.newInstance();
        } catch (Exception e) {
            Log.e(LocalizationHelper.class.getSimpleName(), "", e);
        }
    }

    private LocalizationHelper() {

    }

    public static int getInitReSourse() {
        return localRourse.getInit();
    }

    public static String getRegionId() {
        return localRourse.getRegionId();
    }

    public static int getLoginBackgroundResourse() {
        return localRourse.getLoginBackground();
    }

    public static String getAppName(){
        return BasicResourse.getAppName();
    }

    public static String getCopyright(){
        return BasicResourse.getCopyright();
    }

    public static boolean getIsAddWeixin(){
        return localRourse.getIsAddWeixin();
    }
    
    public static boolean getIsAddMyFriend(){
        return localRourse.getIsAddMyFriend();
    }
    
    public static boolean getIsAddInviteOpen(){
        return localRourse.getIsAddInviteOpen();
    }
    
    public static boolean getIsAddressLoadUnloginuser(){
        return localRourse.getIsAddressLoadUnloginuser();
    }
   
}
