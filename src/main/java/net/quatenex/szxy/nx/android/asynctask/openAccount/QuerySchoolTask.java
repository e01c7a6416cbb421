/*
 * Searches schools by region id and school name and returns them as School objects. doHttpRequest
 * takes the base URL from the LoginedUser in the first Params and posts both search values. After
 * the same empty-reply and success-flag checks as the other tasks, it turns each element of
 * "schools" into a School. Every field is required, so one incomplete entry fails the whole search
 * with the data error.
 */
package net.quatenex.szxy.nx.android.asynctask.openAccount;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.openAccount.School;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询学校
 */
public class QuerySchoolTask extends AbstractTask {

    /**
     * Sent as the regionId form field to narrow the search.
     */
    private String regionId;

    /**
     * Sent as the schoolName form field alongside the region.
     */
    private String schoolName;

    public QuerySchoolTask(Context context, String regionId, String schoolName) {
        super(context);
        this.regionId = regionId;
        this.schoolName = schoolName;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> map = new HashMap<String, String>();
        map.put("regionId", regionId);
        map.put("schoolName", schoolName);
        String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/getSchoolByRegionIdBySchoolName.htm", map, "");
        if (StringUtils.isEmpty(response)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", response);
        try {
            JSONObject json = new JSONObject(response);
            if (!("1".equals(json.getString("success")))) {
                return new Result(false, json.getString("message"));
            }
            List<School> schoolList = new ArrayList<School>();
            JSONArray schoolArray = json.getJSONArray("schools");
            for (int i = 0; i < schoolArray.length(); i++) {
                JSONObject schoolInfo = schoolArray.getJSONObject(i);
                School school = new School();
                // The reply's schoolId and schoolName keys are what setId and setName receive.
                school.setId(schoolInfo.getString("schoolId"));
                school.setName(schoolInfo.getString("schoolName"));
                // section is read with getInt, so a value that is neither a number nor a numeric
                // string throws; Android's org.json accepts both 2 and "2".
                school.setSection(schoolInfo.getInt("section"));
                school.setRegionId(schoolInfo.getString("regionId"));
                schoolList.add(school);
            }
            // An empty "schools" array gives a successful, empty list.
            return new Result(true, null, schoolList);

        }
        catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }

}
