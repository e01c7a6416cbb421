/*
 * Fetches a page of the account's exam scores from /examScore/getParStuAllExamScore.htm and parses
 * it into nested maps. Paging works through myExamMapList, the caller's list: the examId of its
 * last entry is sent as the cursor. Each parsed page is appended to that list as well as returned
 * in the Result. Each exam map holds examId, examName, startTime and subjectList, a list of maps
 * with subjectName, score, avgScore and examScoreType.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAllExamTask extends AbstractTask {

    /**
     * Shared with the caller and grown by the request method; null means no cursor is sent and
     * nothing is appended.
     */
    private final List<HashMap<String, Object>> myExamMapList;

    public CheckAllExamTask(Context context, Boolean isShowProgressDialog, List<HashMap<String, Object>> myExamMapList) {
        // A null Boolean throws here on unboxing.
        super(context, isShowProgressDialog.booleanValue());
        this.myExamMapList = myExamMapList;
    }

    @Override
    protected Result doHttpRequest(Params... params) {

        Result result = null;

        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        // 请求参数
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        // If the list already holds three exams and the last has examId 42, "42" is sent. An empty
        // list sends no examId, and a null id is put into the map as a null value.
        if (myExamMapList != null && !myExamMapList.isEmpty()) {
            Object lastExamId = myExamMapList.get(myExamMapList.size() - 1).get("examId");
            paramsMap.put("examId", lastExamId == null ? null : String.valueOf(lastExamId));
        }

        String jsonObject = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/examScore/getParStuAllExamScore.htm",
                paramsMap, loginedUser.getAccountId());

        if (StringUtils.isEmpty(jsonObject)) {
            result = new Result(false, "返回信息错误");
        } else {
            LogUtils.debug(jsonObject);

            try {
                JSONObject jsonObject2 = new JSONObject(jsonObject);

                String error = jsonObject2.getString("error");

                // The page counts as data unless "error" is "1"; a missing "error" key throws and
                // ends in the catch below.
                if (!"1".equals(error)) {// 有数据

                    List<HashMap<String, Object>> examMapList = new ArrayList<HashMap<String, Object>>();

                    // An absent or null resultList still succeeds, with an empty list.
                    if (!jsonObject2.isNull("resultList")) {
                        JSONArray jsonArray = jsonObject2.getJSONArray("resultList");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                                // Each exam must have objectList and each subject all four fields;
                                // one missing key makes the whole page fail as a server error.
                                JSONArray jsonArray2 = jsonObject3.getJSONArray("objectList");

                                HashMap<String, Object> map = new HashMap<String, Object>();
                                List<HashMap<String, Object>> ScoreMapList = new ArrayList<HashMap<String, Object>>();
                                for (int j = 0; j < jsonArray2.length(); j++) {

                                    JSONObject jsonsubObject = jsonArray2.getJSONObject(j);

                                    HashMap<String, Object> Innermap = new HashMap<String, Object>();
                                    Innermap.put("subjectName", jsonsubObject.getString("subjectName"));
                                    Innermap.put("score", jsonsubObject.getString("score"));
                                    Innermap.put("avgScore", jsonsubObject.getString("avgScore"));
                                    Innermap.put("examScoreType", jsonsubObject.getString("examScoreType"));

                                    ScoreMapList.add(Innermap);
                                }
                                // examId keeps its raw JSON value, so String.valueOf in the cursor
                                // step turns a number or a string into request text.
                                map.put("examId", jsonObject3.get("examId"));
                                map.put("examName", jsonObject3.getString("examName"));
                                map.put("startTime", jsonObject3.getString("startTime"));
                                map.put("subjectList", ScoreMapList);

                                examMapList.add(map);

                            }

                            // Appended only after the whole page has parsed, so a JSONException
                            // part-way leaves the caller's list unchanged; the same map objects
                            // end up in both lists.
                            if (myExamMapList != null) {
                                myExamMapList.addAll(examMapList);
                            }
                        }
                    }

                    // Success carries a null message and only the newly parsed page.
                    result = new Result(true, null, examMapList);
                } else {
                    result = new Result(false, "返回信息错误");
                }

            } catch (JSONException e) {
                LogUtils.error("", e);

                result = new Result(false, "服务器返回错误");
            }
        }

        return result;
    }
}
