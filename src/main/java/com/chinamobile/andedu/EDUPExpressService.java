/*
 * Records one event per call and uploads it together with events left over from earlier failed
 * uploads. startWithConfigure reads and clears the EDUPExpressDB queue under the class lock. It
 * builds the new event as a JSONObject from device details and the caller's map, appends it to the
 * batch, and posts the batch as one form field on a new thread. If the post throws or the status
 * is not 200, requeue writes the batch back to the queue so the next call sends it again. The
 * database helper, URL choice and logging flag are static and shared by all calls.
 */
package com.chinamobile.andedu;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EDUPExpressService {
    private static final String edupExpressType = "android";
    private static final String edupExpressUrl_formal = "https://stats.example:9300/statistic/log/userBehaviorBatch";
    private static final String edupExpressUrl_test = "http://203.0.113.10:9105/statistic/log/userBehaviorBatch";
    /**
     * Starts as the formal address; setEdupExpressUrl switches between the two constants above.
     */
    private static String edupExpressUrl = edupExpressUrl_formal;

    private static SimpleDateFormat edupExpressformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String edupExpressTermManufacturer = Build.MANUFACTURER;
    private static final String edupExpresstTrmSystem = Build.VERSION.RELEASE;
    /**
     * Created on the first startWithConfigure call and shared afterwards; requeue relies on it
     * having been set there before any upload thread starts.
     */
    private static EDUPExpressDB db;
    /**
     * Keys every event must carry; startWithConfigure fills the missing or empty ones with "0".
     */
    private static String[] strings = new String[]{"userId", "appId", "actionId"};

    private static boolean doLog = false;

    public static void startWithConfigure(Context context, Map<String, Object> map) {
        if (doLog) Log.d("edupexpress", "version=1.0.4");
        Date nowDate = new Date();
        String operTime = edupExpressformatter.format(nowDate);
        // Only the context of the first call builds the helper; contexts passed later are not used
        // for it.
        if (db == null) {
            db = new EDUPExpressDB(context);
        }
        JSONArray operArray = new JSONArray();

        // requeue is a static synchronized method and so holds this same class lock, which keeps a
        // batch being written back from interleaving with this read-and-clear.
        synchronized (EDUPExpressService.class) {
        ArrayList<String> originOperArray = db.getEDUPExpressTable();

        if (originOperArray.size() > 0) {
            for (int i = 0; i < originOperArray.size(); i++) {
                try {
                    // A stored row that is not valid JSON is logged and left out of the batch, and
                    // the table clear below removes it too.
                    operArray.put(new JSONObject(originOperArray.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Queued rows are removed here, before the upload runs; a failed upload writes the
            // whole batch back (requeue).
            db.deleteEDUPExpressTable();
        }
        }

        JSONObject jo = new JSONObject();
        try {
            jo.put("operTime", operTime);
            jo.put("userType", "");
            jo.put("operUserIp", EDUPExpressMobileUtlis.getIPAddress(context));
            jo.put("objectId", "");
            jo.put("objectName", "");
            jo.put("objectUrl", "");
            jo.put("termType", edupExpressType);
            jo.put("termManufacturer", edupExpressTermManufacturer);
            jo.put("termSystem", edupExpressType + edupExpresstTrmSystem);
            jo.put("termBrowser", "");
            jo.put("cardType", EDUPExpressMobileUtlis.getOperators(context));
            jo.put("longitude", "");
            jo.put("latitude", "");
            jo.put("k1", "appversion");
            jo.put("v1", EDUPExpressMobileUtlis.getVersionCode(context));
            jo.put("k2", "IME");
            jo.put("v2", EDUPExpressDeviceUuidFactory.getUUID(context));
            jo.put("k3", "");
            jo.put("v3", "");
            jo.put("k4", "");
            jo.put("v4", "");
            jo.put("province", "");
            jo.put("city", "");

            // Caller entries override the defaults above and are stored as strings: a null value
            // becomes "null", the number 5 becomes "5".
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                jo.put(entry.getKey() + "", entry.getValue() + "");
            }
            // required keys that are missing or empty default to "0"
            for (String key : EDUPExpressService.strings) {
                // For a map {userId=null, appId=""}, the loop above wrote "null" and "", and both
                // become "0" here, as does actionId, which the map lacks.
                if (map.containsKey(key)) {
                    if (map.get(key) == null || TextUtils.isEmpty(map.get(key) + "")) {
                        jo.put(key, "0");
                    }
                } else {
                    jo.put(key, "0");
                }
            }
        } catch (JSONException e) {
            // A JSONException leaves jo with the keys put before it, and that partial event is
            // still added and sent.
            e.printStackTrace();
        }

        // The new event goes after the queued ones, which came back in RECNO order, so the batch
        // stays oldest first.
        operArray.put(jo);

        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // The whole batch travels as one JSON array string in the single form field named
        // operArray.
        parameters.add(new BasicNameValuePair("operArray", operArray.toString()));

        if (EDUPExpressService.doLog) Log.d("edupexpress", "operArray=" + operArray.toString());

        // Posting runs off the caller's thread, so startWithConfigure returns before the outcome
        // is known, and a failure is handled only through requeue.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DefaultHttpClient client;
                    // Each call builds its own client and connection manager with default
                    // parameters, with plain sockets on port 80 and the default SSL socket factory
                    // on 443.
                    HttpParams httpParams = new BasicHttpParams();
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("http",
                            PlainSocketFactory.getSocketFactory(), 80));
                    schemeRegistry.register(new Scheme("https",
                            SSLSocketFactory.getSocketFactory(), 443));
                    ClientConnectionManager manager = new ThreadSafeClientConnManager(
                            httpParams, schemeRegistry);
                    client = new DefaultHttpClient(manager, httpParams);

                    // The URL is read when the thread runs: the edupexpress.url system property
                    // when set, else the one setEdupExpressUrl chose.
                    HttpPost httpPost = new HttpPost(System.getProperty("edupexpress.url", edupExpressUrl));
                    UrlEncodedFormEntity encodedEntity = new UrlEncodedFormEntity(
                            parameters, "utf-8");
                    httpPost.setEntity(encodedEntity);
                    HttpResponse response = client.execute(httpPost);

                    HttpEntity resEntity = response.getEntity();

                    StatusLine status = response.getStatusLine();

                    if (EDUPExpressService.doLog) Log.d("edupexpress", "code=" + status.getStatusCode());
                    // The response body is read only for status 200. Any other status puts the
                    // batch back in the queue.
                    if (status.getStatusCode() == 200) {
                        // The body is read and, when logging is on, logged; its content plays no
                        // part in whether the batch is kept.
                        String resultMsg = EntityUtils.toString(resEntity);
                        if (EDUPExpressService.doLog) Log.d("edupexpress", "result=" + resultMsg);
                    } else {
                        requeue(operArray);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Connection, encoding and response errors end up here and put the batch back
                    // just as a non-200 status does.
                    requeue(operArray);
                }
            }
        });
        thread.start();
    }

    /**
     * Puts a batch whose post failed back in the queue, so the next event's post carries it.
     */
    private static synchronized void requeue(JSONArray batch) {
        ArrayList<String> rows = new ArrayList<String>();
        // Every element was added as a JSONObject, so optJSONObject returns each one, and the rows
        // keep batch order, oldest first.
        for (int i = 0; i < batch.length(); i++) {
            rows.add(batch.optJSONObject(i).toString());
        }
        db.insertEDUPExpressTable(rows);
    }

    /**
     * Adds no behaviour of its own: each call records and sends one more event, exactly like
     * startWithConfigure.
     */
    public static void reloadData(Context context, Map<String, Object> map) {
        startWithConfigure(context, map);
    }

    public static void setEdupExpressUrl(boolean formal) {
        if (formal) {
            edupExpressUrl = edupExpressUrl_formal;
        } else {
            edupExpressUrl = edupExpressUrl_test;
        }
    }

    /**
     * Gates every debug log in this class, including the full batch text logged before posting.
     */
    public static void setDoLog(boolean bool) {
        doLog = bool;
    }
}
