/*
 * Loads, for the logged-in account, the exams and quizzes it can choose from, each paired with
 * classes and subjects, and returns them in one map under the keys "exam" and "quiz". An exam
 * carries a list of classes, and each class carries a list of subjects. A quiz carries a single
 * class holding a single subject, yet both kinds are stored as Exam objects. Unlike its sibling
 * tasks, it uses the library's generic AbstractTask and Result, takes the LoginedUser itself as
 * the first parameter, and treats only a success value of "1" as success.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.Exam;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Subject;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamNameClassSubjectListTask extends AbstractTask<HashMap<String, List<Exam>>> {

    public ExamNameClassSubjectListTask(Context context, boolean showProgresDialog) {
        super(context, showProgresDialog);
    }

    @Override
    protected Result<HashMap<String, List<Exam>>> doHttpRequest(Object... params) {
        // Here the parameter itself is the LoginedUser, not a wrapper; the cast sits before the
        // try, so a wrong type is not turned into a failed Result.
        LoginedUser loginedUser = (LoginedUser)params[0];
        Map<String, String> param = new HashMap<String, String>();
        param.put("accountId", loginedUser.getAccountId());

        // Any non-JSON exception raised inside this block, such as one from the HTTP helper, is
        // caught by the outer handler and reported as a generic request failure.
        try {
            String jsonStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig()
                    .getEtohUrl()
                    + "/message/getExamNameClassSubjectList2.htm", param,
                    loginedUser.getAccountId());
            if (StringUtils.isEmpty(jsonStr)) {
                return new Result<HashMap<String, List<Exam>>>(false, "连接服务器失败");
            }
            LogUtils.debug(jsonStr);
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // Any success value other than "1", including "0", returns the server's own
                // "message" text; if that key is missing too, the JSON catch below applies.
                if ("1".equals(jsonObject.getString("success"))) {
                    HashMap<String, List<Exam>> resultMap = new HashMap<String, List<Exam>>();
                    List<Exam> exams = new ArrayList<Exam>();
                    // Three nested loops build exam, then classes, then subjects. A missing array
                    // at any level throws and fails the whole result, while an empty array just
                    // gives an empty list.
                    JSONArray examList = jsonObject.getJSONArray("objectExamList");
                    for (int i = 0; i < examList.length(); i++) {
                        JSONObject obj = examList.getJSONObject(i);
                        Exam exam = new Exam();
                        exam.setId(obj.getString("examId"));
                        exam.setName(obj.getString("examName"));
                        JSONArray classArr = obj.getJSONArray("objectClassList");
                        List<Clazz> classes = new ArrayList<Clazz>();
                        for (int j = 0; j < classArr.length(); j++) {
                            JSONObject classJson = classArr.getJSONObject(j);
                            Clazz clazz = new Clazz();
                            clazz.setId(classJson.getString("classId"));
                            clazz.setName(classJson.getString("className"));
                            JSONArray subArr = classJson.getJSONArray("objectSubjectList");
                            List<Subject> subjects = new ArrayList<Subject>();
                            for (int m = 0; m < subArr.length(); m++) {
                                JSONObject subJson = subArr.getJSONObject(m);
                                Subject subject = new Subject();
                                subject.setId(subJson.getString("subjectId"));
                                subject.setName(subJson.getString("subjectName"));
                                subjects.add(subject);
                            }
                            clazz.setSubjectList(subjects);
                            classes.add(clazz);
                        }
                        exam.setClassList(classes);
                        exams.add(exam);
                    }

                    // Quizzes reuse Exam: the id and name come from quizId and quizName, and the
                    // single class and subject are attached through setClazz and setSubject rather
                    // than the list setters.
                    List<Exam> quizList = new ArrayList<Exam>();

                    JSONArray objectQuizList = jsonObject.getJSONArray("objectQuizList");
                    for (int i = 0; i < objectQuizList.length(); i++) {
                        JSONObject obj = objectQuizList.getJSONObject(i);
                        Exam quiz = new Exam();
                        quiz.setId(obj.getString("quizId"));
                        quiz.setName(obj.getString("quizName"));
                        // The quiz's class is a single object, not an array, and it holds its
                        // subject under "objectSubject".
                        JSONObject objClassJson = obj.getJSONObject("objectClass");
                        Clazz clazz = new Clazz();
                        clazz.setId(objClassJson.getString("classId"));
                        clazz.setName(objClassJson.getString("className"));
                        JSONObject objSubjectJson = objClassJson.getJSONObject("objectSubject");
                        Subject subject = new Subject();
                        subject.setId(objSubjectJson.getString("subjectId"));
                        subject.setName(objSubjectJson.getString("subjectName"));
                        clazz.setSubject(subject);
                        quiz.setClazz(clazz);
                        quizList.add(quiz);
                    }
                    // On success both keys are always present, and either may map to an empty
                    // list.
                    resultMap.put("exam", exams);
                    resultMap.put("quiz", quizList);

                    return new Result<HashMap<String, List<Exam>>>(true, null, resultMap);
                } else {
                    return new Result<HashMap<String, List<Exam>>>(false, jsonObject
                            .getString("message"));
                }
            } catch (JSONException ex) {
                LogUtils.error(ex);
                return new Result<HashMap<String, List<Exam>>>(false, "服务器返回数据错误");
            }
        } catch (Exception e) {
            return new Result<HashMap<String, List<Exam>>>(false, "请求异常");
        }
    }
}
