/*
 * Reads the configuration JSON cached in shared preferences, picks the function-port list for an
 * operation type, and finds the port whose id matches to return its declared params or its URL.
 * Callers first fetch a port's params, check the caller's map with isParamsRight, and only then
 * either launch the fixed target activity with the map as extras or build a URL from the domain,
 * the port path and the map as query parameters. No state is kept in fields: every lookup parses
 * the stored JSON again, so it sees whatever initSdk saved last.
 */
package com.talrorel.school.add.xxt.jar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.talrorel.school.add.xxt.jar.XYSDK.OperationType;
import com.talrorel.school.add.xxt.jar.bean.ConfigBean;
import com.talrorel.school.add.xxt.jar.bean.FuncPort;
import com.talrorel.school.add.xxt.jar.bean.Param;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 判断设定的参数是否符合规范的类，配置文件相关的方法
 */
public class ConfigHelper {
	/**
	 * 获取保存在本地的配置文件的版本号
	 * @param context
	 * @return
	 */
	public static int getVersion(Context context){
		// The value is sent as the version parameter by ProtocolUtil.getConfig and compared with
		// the fetched version in initSdk.
		return SharedPreferenceUtil.getInstance(context).getInt("version");
	}
	/**
	 * 获取保存在本地的配置
	 * @param context
	 * @return
	 */
	public static ConfigBean getConfigBean(Context context){
		ConfigBean config = null;
		// Parses the raw JSON string that initSdk saved; each call deserializes it again instead
		// of reusing an earlier object.
		config = new Gson().fromJson(SharedPreferenceUtil.getInstance(context).getString("configJson"), ConfigBean.class);
		return config;
	}
	/**
	 * 
	 * @param context
	 * @param type 哪种操作类型，是返回String的，还是返回对象的，还是应用跳转应用的
	 * @param id 方法名id
	 * @return 所有配置参数
	 */
	public static List<Param> getParamsByTypeAndId(Context context,OperationType type,String id){
		ConfigBean config = getConfigBean(context);
		List<Param> params = null;
		if (null!=config) {
			List<FuncPort> funcPorts = null;
			// Maps the operation type to its config section: APPTOAPP to appToapp, NORMAL to
			// normal, APPTOH5 to appToh5.
			switch (type) {
			case APPTOAPP:
				funcPorts = config.getAppToapp().getFuncPorts();
				break;
			case NORMAL:
				funcPorts = config.getNormal().getFuncPorts();
				break;
			case APPTOH5:
				funcPorts = config.getAppToh5().getFuncPorts();
				break;
			default:
				break;
			}
			// The first port whose id equals the given id wins; later ports with the same id are
			// never reached.
			if (funcPorts.size()>0) {
				for (FuncPort funcPort : funcPorts) {
					if (funcPort.getId().equals(id)) {
						params = funcPort.getParams();
						return params;
					}
					
				}
			}
		}
		// Null means either no cached config or no matching id; isParamsRight treats null params
		// as nothing required.
		return null;
	}	
	/**
	 * 判断传入的参数和后台配置的是否符合
	 * @param context
	 * @param paramsValue
	 * @param params
	 * @return
	 */
	public static boolean isParamsRight(Context context,Map<String, String> paramsValue,List<Param> params ){
		if (null!=params&&params.size()>0) {
			for (Param param : params) {
				// A param fails only if it is required and its name is missing; optional params
				// and extra keys in the map are ignored. Example: params a (required) and b
				// (optional) with map {b=1} shows a toast for a and returns false.
				if ((null==paramsValue||!paramsValue.containsKey(param.getName()))&&param.isRequired()) {
					ToastUtil.showToast(context, "请传入key为"+param.getName()+"value解释为"+param.getDesc());
					LogUtil.e("xiaoyuanjia+++++++++++++++++", "请传入key为"+param.getName()+"value解释为"+param.getDesc());
					// Stops at the first missing required param, so only one message is shown per
					// call.
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 应用间的跳转
	 * @param context
	 * @param paramsValue
	 */
	public static void appToapp(Context context,Map<String, String> paramsValue){
		// The target is the fixed package and activity constants, whatever id the caller looked
		// up.
		ComponentName componentName = new ComponentName(XYSDK.PACKAGESTR, XYSDK.ACTIVITYLAUNCH);
		Intent intent = new Intent();
		intent.setComponent(componentName);
		if (null!=paramsValue&&paramsValue.size()>0) {
			for(String key:paramsValue.keySet()){
				// Every map entry becomes a string extra, including keys the config does not
				// declare.
				intent.putExtra(key, paramsValue.get(key));
			}
		}
		// Starting an activity from a non-Activity context such as an application context needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtil.e("xiaoyuanjia+++++++++++++++++", "目标应用未安装");
		}
	}
	/**
	 * 获取有效的url
	 */
	public static String getBaseUrl(Context context,OperationType type,String id){
		String url = null;
		ConfigBean settings = getConfigBean(context);
		if (null!=settings) {
			List<FuncPort> funcPorts = null;
			switch (type) {
			case APPTOAPP:
				funcPorts = settings.getAppToapp().getFuncPorts();
				break;
			case NORMAL:
				funcPorts = settings.getNormal().getFuncPorts();
				break;
			case APPTOH5:
				funcPorts = settings.getAppToh5().getFuncPorts();
				break;
			default:
				break;
			}
			if (funcPorts.size()>0) {
				for (FuncPort funcPort : funcPorts) {
					if (funcPort.getId().equals(id)) {
						// Domain and port path are joined as plain strings with no separator
						// added, so domain "d/" and url "p" give "d/p".
						url = settings.getDomain()+funcPort.getUrl();
						return url;
					}
				}
			}
		}
		return url;
	}
	/**
	 * 拼接获取有效的url
	 */
	public static String getReqUrl(String url,Map<String, String> paramsValue){
		String linkStr = null;
		// Uri.Builder encodes each key and value and appends them after any query the url already
		// has, so "x?a=1" with {b=2} becomes "x?a=1&b=2".
		Uri.Builder build = Uri.parse(url).buildUpon();
		if (null!=paramsValue) {
			for(String key:paramsValue.keySet()){
				build.appendQueryParameter(key, paramsValue.get(key));
			}
		}
		linkStr = build.toString();
		return linkStr;
	}
	
}
