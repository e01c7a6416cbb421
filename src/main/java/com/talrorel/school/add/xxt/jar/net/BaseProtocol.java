/*
 * Static helpers that each build one request per call: a POST with a Gson-serialized JSON body, or
 * a POST or GET with a string map. The created object is discarded. A JsonRequest adds itself to
 * the queue in its constructor, so the call alone sends it. Results reach the caller only through
 * the HttpCallBack.
 */
package com.talrorel.school.add.xxt.jar.net;

import android.content.Context;

import com.android.volley.Request.Method;

import java.util.Map;

public class BaseProtocol
{
    
    protected static void sentPostJsonRequest(Context context, String tag, String url, Object jsonBody, 
            Class<?> responseClass, HttpCallBack httpCallBack)
    {
        new JsonRequest(context, Method.POST, url, tag, jsonBody, responseClass, httpCallBack);
    }
    
    protected static void sentPostStringRequest(Context context, String tag, String url, Map<String, String> map, 
            Class<?> responseClass, HttpCallBack httpCallBack)
    {
        new StringRequest(context, Method.POST, url, tag, map, responseClass, httpCallBack);
    }

    protected static void sentGetStringRequest(Context context, String tag, String url, Map<String, String> map,
            Class<?> responseClass, HttpCallBack httpCallBack)
    {
        new StringRequest(context, Method.GET, url, tag, map, responseClass, httpCallBack);
    }
}
