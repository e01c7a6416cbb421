/*
 * Callback pair a request reports to: on success the raw JSON plus its mapped bean, on failure the
 * Volley error.
 */
package com.talrorel.school.add.xxt.jar.net;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface HttpCallBack
{
    <T> void onHttpSuccess(JSONObject jsonObject, T responseBean);
    void onHttpError(VolleyError error);
}
