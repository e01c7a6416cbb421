/*
 * Fetches the school week's recipes for a given date and maps each entry to a WeekRecipe.
 * onHttpRequest takes the logged-in user and a date string, and posts the account id, the user's
 * school id and the date as "dateStr". Failures follow one pattern: an empty reply, a success flag
 * other than "1", a JSON error and any other exception each return a failure Result with a
 * distinct message.
 */
package net.quatenex.szxy.nx.android.asynctask.extend;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.nx.android.asynctask.MAbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.extend.WeekRecipe;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每周食谱获取Task
 */
public class GetWeekRecipeTask extends MAbstractTask<List<WeekRecipe>> {
    
    public GetWeekRecipeTask(Context context) {
        super(context);
    }
    
    @Override
    protected Result<List<WeekRecipe>> onHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0]; // 用户信息
        // The date string is forwarded to the server unchecked, so its format must be one the
        // server accepts.
        String dateStr = (String) params[1]; // 日期
        
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("schoolId", loginedUser.getSchoolId());
        paramsMap.put("dateStr", dateStr);
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/extend/getWeekRecipeByDay.htm", paramsMap, loginedUser.getAccountId());
            if(Validators.isEmpty(ret)) {
                return new Result<List<WeekRecipe>>(false, "连接服务器失败");
            }
            
            LogUtils.debug(ret);
            try {
                JSONObject obj = new JSONObject(ret);
                // Any flag but "1" fails, and the server's "message" is passed on as the reason.
                if (!"1".equals(obj.getString("success"))) {
                    return new Result<List<WeekRecipe>>(false, obj.getString("message"));
                }
                
                List<WeekRecipe> weekRecipeList = new ArrayList<WeekRecipe>();
                // A missing weekRecipeArray throws and ends in the data-error result; an empty
                // array gives success with an empty list.
                JSONArray weekRecipeArray = obj.getJSONArray("weekRecipeArray");
                if (weekRecipeArray != null && weekRecipeArray.length() > 0) {
                    for(int i = 0; i<weekRecipeArray.length(); i++) {
                        JSONObject recipeObj = weekRecipeArray.getJSONObject(i);
                        WeekRecipe weekRecipe = new WeekRecipe();
                        // The date text goes through DateUtils.string2Date, while weekDay is read
                        // as a separate integer, so the two values are not checked against each
                        // other.
                        weekRecipe.setDate(DateUtils.string2Date(recipeObj.getString("date")));
                        weekRecipe.setWeekDay(recipeObj.getInt("weekDay"));
                        weekRecipe.setBreakFast(recipeObj.getString("breakFast"));
                        weekRecipe.setLunch(recipeObj.getString("lunch"));
                        weekRecipe.setSnack(recipeObj.getString("snack"));
                        weekRecipe.setDinner(recipeObj.getString("dinner"));
                        weekRecipeList.add(weekRecipe);
                    }
                }
                return new Result<List<WeekRecipe>>(true, null, weekRecipeList);
            } catch (JSONException e) {
                // The parse error is logged only; the data-error result after the block is what
                // the caller receives.
                LogUtils.error(e);
            }
            return new Result<List<WeekRecipe>>(false, "服务器返回数据错误");
            
        } catch (Exception e) {
            // Failures from the request itself, or from a bad cast of params, are reported as
            // "请求异常".
            LogUtils.error(e);
            return new Result<List<WeekRecipe>>(false, "请求异常");
        }
    }

    
}
