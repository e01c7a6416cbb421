/*
 * Gives host apps the SDK's public entry points. initSdk fetches the configuration from the test
 * or official endpoint and caches the raw JSON. The three call paths (appOpenXY, getUrl,
 * getJsonById) each look up the id's params under their own operation type and validate the
 * caller's map. Only then do they launch the target app, build an H5 URL, or send a GET request.
 * All three read the config that initSdk cached, so before the first save every lookup finds no
 * params, which passes validation.
 */
package com.talrorel.school.add.xxt.jar;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.VolleyError;
import com.talrorel.school.add.xxt.jar.bean.ConfigBean;
import com.talrorel.school.add.xxt.jar.bean.Param;
import com.talrorel.school.add.xxt.jar.net.HttpCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class XYSDK {
	public static final String PACKAGESTR = "com.talrorel.school.add";
	public static final String ACTIVITYLAUNCH = "com.talrorel.activity.XXTLuanch";
	public static String CONFIG_SERVER_URL;
	public static String data;
	public static final String TEST_BASEURL = "http://203.0.113.10:11002/share/dock/dockConf.do";
	public static final String OFFICIAL_BASEURL = "http://share.schoolapp.example/dock/dockConf.do";
	/**
	 *	操作类型
	 */
	public static enum OperationType{
		/**
		 * Each constant selects one section of the cached config in ConfigHelper.
		 */
		APPTOAPP,NORMAL,APPTOH5;
	}
	/**
	 * 环境
	 */
	public static enum XYEnvironmentType{
		/**
		 * Selects the config endpoint in initSdk: TEST uses TEST_BASEURL and anything else uses
		 * OFFICIAL_BASEURL.
		 */
		TEST,OFFICIAL;
	}
	
	
    /**
     * 是否安装校园+
     * @param context
     * @return
     */
    public static boolean isXiaoYuanInstalled(Context context) {
    	PackageManager pckMan = context.getPackageManager();
        // Collects the names of all installed packages and returns true only if PACKAGESTR is
        // among them.
        List<PackageInfo> packageInfoList = pckMan.getInstalledPackages(0);
        List<String> mPackages = new ArrayList<String>(); 
        if (packageInfoList != null) {  
                for (int i = 0; i < packageInfoList.size(); i++) {  
                	mPackages.add(packageInfoList.get(i).packageName);  
                }  
        } 
        return mPackages.contains(PACKAGESTR);  
	}
    
	/**
	 * 系统调用，获取配置文件
	 */
	public static void initSdk(final Context context,XYEnvironmentType type,String provinceCode){
		// Captured before the request, so the response is compared with the version cached when
		// the call started.
		final int version = ConfigHelper.getVersion(context);
		ProtocolUtil.getConfig(context, null, type.equals(XYEnvironmentType.TEST)?TEST_BASEURL:OFFICIAL_BASEURL, provinceCode, new HttpCallBack() {
			@Override
			public <T> void onHttpSuccess(JSONObject jsonObject, T t) {
				// 配置版本更新时保存原始json字符串，读取时再反序列化
				ConfigBean configBean = (ConfigBean) t;
				// Saves only when the code equals "00000" and the version is strictly greater, so
				// with 3 cached a response version of 4 is saved and 3 is not.
				if (configBean.getCode().equals("00000")&&configBean.getVersion()>version) {
					SharedPreferenceUtil.getInstance(context).putString("configJson", jsonObject.toString());
				}
			}
			// Errors are ignored and any previously cached config stays in use.
			@Override
			public void onHttpError(VolleyError volleyError) {
			}
			
		});
	}
	
	/**
	 * 应用间的跳转接口供外界调用
	 */
	public static void appOpenXY(Context context,String id,Map<String, String> paramsValue){
		List<Param> params = ConfigHelper.getParamsByTypeAndId(context, OperationType.APPTOAPP, id);
		// The launch happens only when every required param is present in paramsValue.
		if (ConfigHelper.isParamsRight(context, paramsValue, params)) {
			ConfigHelper.appToapp(context, paramsValue);
		}
	}
	/**
	 * 返回h5的url供外界调用
	 */
	public static String getUrl(Context context,String id,Map<String, String> paramsValue){
		String url = null;
		List<Param> params = ConfigHelper.getParamsByTypeAndId(context, OperationType.APPTOH5, id);
		if (ConfigHelper.isParamsRight(context, paramsValue, params)) {
			String tempUrl = ConfigHelper.getBaseUrl(context, OperationType.APPTOH5, id);
			// Null when no port matches the id; url also stays null when validation fails, and
			// that null is returned to the caller.
			if (tempUrl != null) {
				url = ConfigHelper.getReqUrl(tempUrl, paramsValue);
			}
		}
		return url;
	}
	/**
	 * 返回String的数据供外界调用
	 */
	public static void getJsonById(Context context,String id,Map<String, String> paramsValue,Class<?> clazz,HttpCallBack httpCallBack){
		List<Param> params = ConfigHelper.getParamsByTypeAndId(context, OperationType.NORMAL, id);
		if (ConfigHelper.isParamsRight(context, paramsValue, params)) {
			String tempUrl = ConfigHelper.getBaseUrl(context, OperationType.NORMAL, id);
			// paramsValue is sent as the request params to the port URL, and the response reaches
			// httpCallBack parsed as clazz.
			ProtocolUtil.getData(context, null, tempUrl, paramsValue, clazz, httpCallBack);
		}
	}
}
