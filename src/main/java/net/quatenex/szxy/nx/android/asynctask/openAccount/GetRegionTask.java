/*
 * Fetches the region tree of provinces, cities and counties from the server and returns it as a
 * list of Province objects, each holding its cities, each city holding its counties. doHttpRequest
 * expects a LoginedUser in the first Params and takes the base URL from its WebsiteConfig. Three
 * nested loops parse the reply. Every level requires id, name and the child array, so one
 * malformed node at any depth fails the whole call with the data error instead of returning part
 * of the tree. As in the other tasks, an empty reply or a success flag other than "1" also gives a
 * failed Result.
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
import net.quatenex.szxy.nx.android.entity.openAccount.City;
import net.quatenex.szxy.nx.android.entity.openAccount.County;
import net.quatenex.szxy.nx.android.entity.openAccount.Province;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRegionTask extends AbstractTask {

    public GetRegionTask(Context context) {
        super(context);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> param = new HashMap<String, String>();
        param.put("websiteConfig", loginedUser.getWebsiteConfig().getEtohUrl());
        String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()  + "/sx/getProvinceRegions.htm",
                param,
                "");
        if (StringUtils.isEmpty(response)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", response);
        try {
            JSONObject json = new JSONObject(response);
            if (!("1".equals(json.getString("success")))) {
                return new Result(false, json.getString("message"));
            }
            List<Province> provinceList = new ArrayList<Province>();
            JSONArray regionArray = json.getJSONArray("regions");
            // Outer loop: one Province per element of "regions", kept in the server's order.
            for (int i = 0; i < regionArray.length(); i++) {
                JSONObject provinceObj = regionArray.getJSONObject(i);
                Province province = new Province();
                province.setId(provinceObj.getString("id"));
                province.setName(provinceObj.getString("name"));
                List<City> cityList = new ArrayList<City>();
                // cityList must be present on every province, even if it is empty; a missing key
                // throws JSONException.
                JSONArray cityArray = provinceObj.getJSONArray("cityList");
                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject cityObj = cityArray.getJSONObject(j);
                    City city = new City();
                    city.setId(cityObj.getString("id"));
                    city.setName(cityObj.getString("name"));
                    List<County> countyList = new ArrayList<County>();
                    // The same rule holds for countyList on each city; an empty array gives a city
                    // with an empty county list.
                    JSONArray countyArray = cityObj.getJSONArray("countyList");
                    for (int m = 0; m < countyArray.length(); m++) {
                        JSONObject countyObj = countyArray.getJSONObject(m);
                        County county = new County();
                        county.setId(countyObj.getString("id"));
                        county.setName(countyObj.getString("name"));
                        countyList.add(county);
                    }
                    // A child list is attached only after it is fully built, and any exception
                    // abandons the whole tree, so a half-filled node is never returned.
                    city.setCountyList(countyList);
                    cityList.add(city);
                }
                province.setCityList(cityList);
                provinceList.add(province);
            }
            // Example: one province with two cities, each with three counties, gives a one-element
            // list whose province holds two City objects of three County objects each.
            return new Result(true, null, provinceList);

        }
        catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result(false, "服务器返回数据错误");
        }
    }
}
