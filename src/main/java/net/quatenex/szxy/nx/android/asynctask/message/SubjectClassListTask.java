/*
 * Fetches the subjects linked to the logged-in user, who is passed as the first task parameter,
 * together with each subject's classes and its grades with their classes. doHttpRequest posts the
 * account id and two teacher-role flags to message/getSubjectClassList2.htm under the user's
 * configured site URL. It then walks the JSON reply into Subject, Grade and Clazz objects. Only a
 * reply whose success field is the string "1" yields the subject list. An empty reply, any other
 * success value, malformed JSON and any other exception inside the try block each give a failure
 * Result with its own message.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.Grade;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.Subject;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抓取班级信息
 * 
 *
 */
public class SubjectClassListTask extends AbstractTask {
    public SubjectClassListTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }
    
    @Override
    protected Result doHttpRequest(Params... params) {
        // The caller must pass the logged-in user as the object of the first Params. This cast and
        // the map building below run before the try block, so a wrong type or missing parameter
        // throws out of this method instead of producing a Result.
        LoginedUser loginedUser = (LoginedUser)params[0].getObject();
        
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("accountId", loginedUser.getAccountId());
        // The two role flags are sent as the strings "true" or "false" produced by String.valueOf.
        paramMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));
        paramMap.put("isCourseChargeTeacherStr", String.valueOf(loginedUser.isCourseChargeTeacher()));
        
        Result result = null;
        try {
            // The account id is sent both as a form field and as the third argument of
            // requestURLPost.
            String httpResult = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getSubjectClassList2.htm", paramMap, loginedUser.getAccountId());
            // A null or empty reply is reported as a failed connection and is never parsed.
            if (StringUtils.isEmpty(httpResult)) {
                result = new Result(false, "连接服务器失败");
            }
            else {
                LogUtils.debug(httpResult);
                try {
                    JSONObject resultBody = new JSONObject(httpResult);
                    // Only the exact string "1" counts as success, and any other value returns the
                    // server's message field as the error. A missing success or message key throws
                    // JSONException.
                    if ("1".equals(resultBody.getString("success"))) {
                        List<Object> list = new ArrayList<Object>();
                        JSONArray objectArray = resultBody.getJSONArray("objectList");
                        for (int i = 0; i < objectArray.length(); i++) {
                            JSONObject objectStr = objectArray.getJSONObject(i);
                            Subject subject = new Subject();
                            subject.setId(objectStr.getString("subjectId"));
                            subject.setName(objectStr.getString("subjectName"));
                            // Every key read in these loops is required. If any subject, grade or
                            // class lacks one, the reply becomes a data error and no partial list
                            // is returned.
                            JSONArray classArray = objectStr.getJSONArray("objectClassList");
                            List<Clazz> classList = new ArrayList<Clazz>();
                            for (int j = 0; j < classArray.length(); j++) {
                                JSONObject classStr = classArray.getJSONObject(j);
                                Clazz clazz = new Clazz();
                                clazz.setId(classStr.getString("classId"));
                                clazz.setName(classStr.getString("className"));
                                classList.add(clazz);
                            }
                            subject.setClassList(classList);
                            
                            // Grades are parsed separately from the flat class list above, and
                            // each grade gets its own class list built from objectGradeClassList.
                            JSONArray gradeArray = objectStr.getJSONArray("objectGradeList");
                            List<Grade> gradeList = new ArrayList<Grade>();
                            for(int i1=0;i1<gradeArray.length();i1++){
                                Grade grade = new Grade();
                                JSONObject gradeStr = gradeArray.getJSONObject(i1);
                                grade.setId(gradeStr.getString("gradeId"));
                                grade.setName(gradeStr.getString("gradeName"));
                                JSONArray classArray1 = gradeStr.getJSONArray("objectGradeClassList");
                                List<Clazz> classList1 = new ArrayList<Clazz>();
                                for(int i2=0;i2<classArray1.length();i2++){
                                	Clazz clazz = new Clazz();
                                	JSONObject classStr1 = classArray1.getJSONObject(i2);
                                	clazz.setId(classStr1.getString("classId"));
                                	clazz.setName(classStr1.getString("className"));
                                	classList1.add(clazz);
                                }
                                grade.setClassList(classList1);
                                gradeList.add(grade);
                            }
                            subject.setGradeList(gradeList);
                            list.add(subject);
                        }
                        // The list is typed List<Object> but holds only Subject instances, in the
                        // server's order. An empty objectList gives a successful empty list.
                        result = new Result(true, null, list);
                    }
                    else {
                        result = new Result(false, resultBody.getString("message"));
                    }
                }
                catch (JSONException ex) {
                    // Parse failures are logged and reported with a data-error message, which is
                    // distinct from the connection message used for an empty reply.
                    LogUtils.error(ex);
                    result = new Result(false, "服务器返回数据错误");
                }
                
            }
            return result;
        }
        catch (Exception e) {
            // Any other exception raised inside the try, such as one from the HTTP call, is
            // dropped here without logging and reported as a request error.
            return new Result(false, "请求异常");
        }
    }
}
