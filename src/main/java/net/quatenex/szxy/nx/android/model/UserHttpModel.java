/*
 * Static helpers that post a logged-in user's account or user id to server endpoints under the
 * website's base URL, then turn the JSON replies into a dialog, a string or a Result. Every
 * endpoint replies with a success field, where "1" means success, and a message on failure. The
 * Result methods keep three failure Results apart: an empty reply, a server-reported failure and a
 * JSON parse error. Those methods and getUserPasswordByAccountId block on the calling thread,
 * while choiceOtherAccount starts its own thread and posts its UI work through the given Handler.
 */
package net.quatenex.szxy.nx.android.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.entity.Account;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ProgressDialogUtil;
import net.quatenex.szxy.nx.android.util.SecurityUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserHttpModel {
	/**
	 * 选择其他账户
	 * 
	 * @param user
	 * @param context
	 * @param handler
	 */
	public static void choiceOtherAccount(final LoginedUser user, final Activity context,
			final Handler handler) {
		// A null user is ignored without a word: no dialog appears and no request is sent.
		if (user != null) {
			// The progress dialog is created on the caller's thread before the worker starts. The
			// finally block below dismisses it through the handler whether the request succeeds,
			// fails or throws.
			final ProgressDialog progressDialog = ProgressDialogUtil
					.createAndShow(context, "加载中...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = user.getWebsiteConfig().getEtohUrl();
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("accountId", user.getAccountId());
					try {
						String ret = HttpUtils.requestURLPost(url + "/user/querySameAccountsByAccountId.htm", paramsMap, user.getAccountId());
						if (!StringUtils.isEmpty(ret)) {
							JSONObject retObj = new JSONObject(ret);
							if ("1".equals(retObj.getString("success"))) {
								JSONArray userObjs = retObj.getJSONArray("users");
								// Names are copied in array order, so the index a user taps in the
								// dialog is the same index into userObjs that is used to read that
								// account's credentials.
								String[] usernames = new String[userObjs.length()];
								for (int i = 0, count = userObjs.length(); i < count; i++) {
									usernames[i] = userObjs.getJSONObject(i).getString("name");
								}
								// The dialog is built inside handler.post because this code runs
								// on the worker thread.
								handler.post(new Runnable() {
									@Override
									public void run() {
										// Passing -1 as the checked item leaves no entry
										// preselected. Cancelling the dialog never reaches
										// onClick, so the current activity stays open.
										AlertDialog accountDlg = new AlertDialog.Builder(context).setTitle(
												"请选择您要登录的账号").setCancelable(true).setSingleChoiceItems(usernames,
												-1, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														Intent intent = new Intent();
														try {
															JSONObject userObj = userObjs.getJSONObject(which);
															intent.setClass(context,
																	LoginActivity.class);
															// LoginActivity receives the chosen username and the
															// password as returned by
															// SecurityUtils.decodeBySelf, together with
															// is.auto.login set to true.
															intent.putExtra("is.auto.login", true);
															intent.putExtra("auto.login.username", userObj.getString("username"));
															String pwd = SecurityUtils.decodeBySelf(userObj.getString("password"));
															intent.putExtra("auto.login.password", pwd);
															context.startActivity(intent);
														} catch (Exception e) {
															LogUtils.error("",e);
														}
														// The dialog is dismissed and this activity finished
														// even when reading the entry threw, and in that
														// case no new activity is started.
														dialog.dismiss();
														context.finish();
													}
												}).create();
										accountDlg.show();
									}
								});
							} else {
								ToastUtils.displayTextShort2Handler(context, retObj
										.getString("message"), handler);
							}
						} else {
							ToastUtils.displayTextShort2Handler(context, "连接服务器失败", handler);
						}
					} catch (Exception e) {
						LogUtils.error("",e);
					} finally {
						ProgressDialogUtil.dismis(progressDialog, handler);
					}
				}
			}).start();
		}
	}
	
	/**
	 * 从服务器获取密码
	 * @param user
	 * @return
	 */
	public static String getUserPasswordByAccountId(LoginedUser user){
		String accountId=user.getAccountId();
		// An empty account id returns an empty string without a request. That is the same value
		// every failure returns, so callers cannot tell the cases apart.
		if(Validators.isEmpty(accountId)){
			return "";
		}
		HashMap<String, String> requestMap=new HashMap<String, String>();
		requestMap.put("accountId", accountId);
		String ret=HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()+"/user/getPasswordByAccountId.htm", requestMap, accountId);
		// A reply that fails to parse, or a success value other than the string "1", falls through
		// to the empty string; only the log records a parse error.
		try {
			JSONObject retObj=new JSONObject(ret);
			if("1".equals(retObj.get("success"))){
				return SecurityUtils.decodeBySelf((String) retObj.get("message"));
			}
		} catch (Exception e) {
			LogUtils.error("解析Json出错");
		}
		return "";
	}
	
	/**
	 * 根据用户编号获取用户信息
	 * @param user 当前登录用户
	 * @return
	 */
	public static Result getAccountByUserId(LoginedUser user){
		String userId=user.getUserId();
		if(Validators.isEmpty(userId)){
			return new Result(false, "传入的用户编号不能为空");
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The user id is sent under both the accountId and the userId key.
		paramsMap.put("accountId", userId);
		paramsMap.put("userId", userId);
		String ret=HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()+ "/user/getAccountByUserId.htm", paramsMap, userId);
		Result result = null;
		if(StringUtils.isEmpty(ret)){
			result = new Result(false, "连接服务器失败");
		}else{
			try {
				JSONObject obj=new JSONObject(ret);
				if ("1".equals(obj.getString("success"))) {
					Account userAccount=new Account();
					// Every listed field must be present. One missing key, or a sex that is not an
					// integer, throws JSONException and yields the generic server error rather
					// than a partly filled Account.
					JSONObject account=obj.getJSONObject("account");
					userAccount.setUsername(account.getString("username"));
					userAccount.setEmail(account.getString("email"));
					userAccount.setHomepage(account.getString("homepage"));
					userAccount.setMsn(account.getString("msn"));
					userAccount.setNickname(account.getString("nickname"));
					userAccount.setNumberId(account.getString("numberId"));
					userAccount.setPhone(account.getString("phone"));
					userAccount.setQq(account.getString("qq"));
					userAccount.setRealName(account.getString("realName"));
					userAccount.setSex(account.getInt("sex"));
					userAccount.setPassword(SecurityUtils.decodeBySelf(account.getString("password")));
					result = new Result(true, null, userAccount);
				} else {
					result = new Result(false, obj.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error("",e);
				result = new Result(false, "服务器返回错误");
			}
		}
		return result;
	}
	
	/**
	 * 获取 教师的组号和课程id
	 * @param user 当前登录用户
	 * @return
	 */
	public static Result getTeaGroupAndCourseInfo(LoginedUser user){
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", user.getAccountId());
		String ret=HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()+ "/user/getTeaGroupAndCourseInfo.htm", paramsMap, user.getAccountId());
		Result result = null;
		if(StringUtils.isEmpty(ret)){
			result = new Result(false, "连接服务器失败");
		}else{
			LogUtils.debug(ret);
			try {
				JSONObject obj=new JSONObject(ret);
				if ("1".equals(obj.getString("success"))) {
					Map<String, String> resultMap = new HashMap<String, String>();
					// Absent groupsStr or subjectsStr keys become empty strings, so a success
					// Result always holds both keys.
					resultMap.put("groupsStr", obj.has("groupsStr")?obj.getString("groupsStr"):"");
					resultMap.put("subjectsStr", obj.has("subjectsStr")?obj.getString("subjectsStr"):"");
					result = new Result(true, null, resultMap);
				} else {
					result = new Result(false, obj.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error("",e);
				result = new Result(false, "服务器返回错误");
			}
		}
		return result;
	}
	
	/**
	 * 获取家长对应的学生的班级匹配
	 * @return
	 */
	public static Result getParStuClassTeaInfo(LoginedUser user){
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", user.getAccountId());
		String ret=HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()+ "/user/getParStuClassTeaInfo.htm", paramsMap, user.getAccountId());
		Result result = null;
		if(StringUtils.isEmpty(ret)){
			result = new Result(false, "连接服务器失败");
		}else{
			LogUtils.debug(ret);
			try {
				JSONObject obj=new JSONObject(ret);
				if ("1".equals(obj.getString("success"))) {
					Map<String, String> resultMap = new HashMap<String, String>();
					// Unlike getTeaGroupAndCourseInfo, all four keys are required here, and any
					// missing one turns the reply into the server-error failure.
					resultMap.put("childName", obj.getString("childName"));
					resultMap.put("classGradeStr", obj.getString("classGradeStr"));
					resultMap.put("classStr", obj.getString("classStr"));
					resultMap.put("teacherCourseTeaStr", obj.getString("teacherCourseTeaStr"));
					result = new Result(true, null, resultMap);
				} else {
					result = new Result(false, obj.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error("",e);
				result = new Result(false, "服务器返回错误");
			}
		}
		return result;
	}
}
