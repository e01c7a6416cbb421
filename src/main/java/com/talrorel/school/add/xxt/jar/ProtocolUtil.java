/*
 * Wraps BaseProtocol's GET request for the SDK's two kinds of call. The config fetch adds the
 * province code and the cached version to its params and asks for a ConfigBean. The generic call
 * passes the caller's URL, params and result class through unchanged. Both report back through the
 * supplied HttpCallBack.
 */
package com.talrorel.school.add.xxt.jar;

import android.content.Context;

import com.talrorel.school.add.xxt.jar.bean.ConfigBean;
import com.talrorel.school.add.xxt.jar.net.BaseProtocol;
import com.talrorel.school.add.xxt.jar.net.HttpCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求网络的工具类
 */
public class ProtocolUtil extends BaseProtocol {
	/**
	 * 获取配置文件
	 */
	public static void getConfig(Context context,String mTag,String url,String provinceCode,HttpCallBack httpCallBack){
		Map<String, String> params = new HashMap<String, String>();
		params.put("provinceCode", provinceCode);
		// The cached version is sent as a decimal string.
		params.put("version", ConfigHelper.getVersion(context)+"");
		sentGetStringRequest(context, mTag, url, params, ConfigBean.class, httpCallBack);
	}
	/**
	 * 通用获取数据
	 */
	public static void getData(Context context,String tag,String url,Map<String, String> params,Class<?> clazz,HttpCallBack httpCallBack){
		sentGetStringRequest(context, tag, url, params, clazz, httpCallBack);
	}
}
