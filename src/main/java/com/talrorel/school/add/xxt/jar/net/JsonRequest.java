/*
 * Wraps a Volley JsonObjectRequest. The constructor serializes the body with Gson into a
 * JSONObject, attaches the tag, a default retry policy and headers from getRequestHeader, then
 * adds the request to the queue from RequestManager. The object itself is both the success and the
 * error listener. Results arrive in onResponse, which maps the JSON onto responseClass with Gson,
 * or in onErrorResponse; both forward to the HttpCallBack.
 */
package com.talrorel.school.add.xxt.jar.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.talrorel.school.add.xxt.jar.LogUtil;
import com.talrorel.school.add.xxt.jar.StringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest<T> extends Request implements Response.Listener<JSONObject>, Response.ErrorListener
{
    private final String TAG = JsonRequest.class.getSimpleName();
    
    private HttpCallBack httpCallBack;
    private JsonObjectRequest request;
    private Class<T> responseClass;
    /**
     * The constructor reassigns this before init runs. getRequest reads it to pick the HTTP verb,
     * so that order must stay.
     */
    private int method = Method.POST;

    public JsonObjectRequest getRequest()
    {
        return request;
    }

    public JsonRequest(Context context, int method, String url, String tag, Object jsonObject, Class<T> responseClass,
            HttpCallBack httpCallBack)
    {
    	this.method = method;
        init(context, url, tag , jsonObject, responseClass, httpCallBack);
    }
    
    private void init(Context context, String url, String tag, Object jsonObject, Class<T> responseClass,
            HttpCallBack httpCallBack)
    {
        // Stored before the request is built so that the failure path below can already reach the
        // callback.
        this.responseClass = responseClass;
        this.httpCallBack = httpCallBack;
        
        request = getRequest(url, jsonObject);
        // A null request means the body's Gson JSON did not parse as a JSON object; a list, for
        // example, becomes an array and the JSONObject constructor throws. onHttpError then fires
        // synchronously, inside the constructor, and nothing is queued.
        if (request == null)
        {
            onErrorResponse(new VolleyError("Request body does not serialize to a JSON object"));
            return;
        }
        request.setTag(tag);
        request.setRetryPolicy(new DefaultRetryPolicy());
        LogUtil.d("request...............", request.getUrl());
        RequestManager.getInstance(context).getmRequestQueue().add(request);
    }

    private JsonObjectRequest getRequest(String url, Object jsonObject)
    {
        JsonObjectRequest jsonObjectRequest = null;
        try
        {
            jsonObjectRequest = new JsonObjectRequest(method, url, new JSONObject(new Gson().toJson(jsonObject))
                    , this, this)
            {
                // Headers are not captured at construction; they are fetched from the enclosing
                // object's getRequestHeader whenever Volley asks for them.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    return JsonRequest.this.getRequestHeader();
                }
            };
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonObjectRequest;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        if (error != null && !StringUtils.isEmpty(error.getMessage()))
        {
            LogUtil.d(TAG, "onHttpSuccess:"+error.toString());
        }
        if (httpCallBack != null)
        {
            httpCallBack.onHttpError(error);
        }
    }

    @Override
    public void onResponse(JSONObject response)
    {
        // A null body returns here without calling either callback method.
        if (response == null)
        {
            return;
        }
        LogUtil.d(TAG, "onHttpSuccess:"+response.toString());
        
        // Parses the JSON text again into an instance of responseClass. The callback receives both
        // the raw JSONObject and that bean.
        Object responseBean = new Gson().fromJson(response.toString(), responseClass);
        if (httpCallBack != null)
        {
            httpCallBack.onHttpSuccess(response, responseBean);
        }
    }
}
