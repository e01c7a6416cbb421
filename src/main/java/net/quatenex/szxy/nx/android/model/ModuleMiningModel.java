/*
 * Records module-usage events for the logged-in user in a local table and sends them to the server
 * in batches. Each add builds a row from the user's profile, inserts it through the DAO, then asks
 * for an upload. An upload runs only when the stored row count exceeds a threshold; it snapshots
 * the rows, posts them as a JSON array on a background thread, and deletes the snapshot's IDs once
 * the server reports success. The shared singleton holds the most recent Context, which the upload
 * task uses for its network check.
 */
package net.quatenex.szxy.nx.android.model;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.DateUtils;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.db.DaoFactory;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MpModuleMining;
import net.quatenex.szxy.nx.android.enums.ModuleType;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleMiningModel {
	private static final ModuleMiningModel instance = new ModuleMiningModel();
	private Context context;

	/**
	 * Each call with a different Context replaces the one held by the shared instance, so later
	 * network checks use the Context passed last.
	 */
	public static ModuleMiningModel instance(Context context) {
		if (instance.context != context) {
			instance.context = context;
		}
		return instance;
	}

	public void addMpModuleMining(ModuleType moduleType, LoginedUser loginedUser) {
		addMpModuleMining(moduleType.getValue(), loginedUser);
	}

	public void addMpModuleMining(int moduleId, LoginedUser loginedUser) {
		MpModuleMining mm = new MpModuleMining();
		mm.setId(UUIDUtils.createId());
		mm.setUserId(loginedUser.getUserId());
		mm.setUsername(loginedUser.getUsername());
		mm.setSchoolId(loginedUser.getSchoolId());
		mm.setPhone(loginedUser.getPhone());
		if (loginedUser.getUserType() != null) {
			mm.setOwnerType(loginedUser.getUserType().getValue());
		}
		mm.setPlatformType(4);
		mm.setName(loginedUser.getName());
		mm.setModuleId(String.valueOf(moduleId));
		// A cached offset (a Long, in milliseconds) shifts the device clock, e.g. offset 60000
		// with device time 10:00:00 stores 10:01:00; without a cached value the raw device time is
		// used.
		if (CacheUtils.getObjectFromCache("time.difference") != null) {
			long timeDifference = (Long) CacheUtils.getObjectFromCache("time.difference");
			mm.setCreationTime(new Date(new Date().getTime() + timeDifference));
		} else {
			mm.setCreationTime(new Date());
		}
		// Inserting before the upload lets the new row be counted and, if the threshold is
		// crossed, sent in the same batch.
		DaoFactory.getMpmoduleminingdao().addMpModuleMiningIfNotExists(mm);
		uploadMpModuleMinings(loginedUser);
	}

	public void uploadMpModuleMinings(final LoginedUser loginedUser) {
		// Normal threshold: nothing is sent until more than 5 rows are stored, e.g. the sixth add
		// triggers an upload.
		uploadMinings(loginedUser, 5);
	}

	public void uploadMiningsForLogout(final LoginedUser loginedUser) {
		// Threshold 0 flushes any stored row, so a logout sends even a single pending event.
		uploadMinings(loginedUser, 0);
	}

	public void uploadMinings(final LoginedUser loginedUser, int downLevel) {
		if (DaoFactory.getMpmoduleminingdao().queryDataCount() > downLevel) {
			// The list is read on the calling thread; rows added while the request runs are not in
			// it and so survive the delete below.
			final List<MpModuleMining> mList = DaoFactory.getMpmoduleminingdao().getMpModuleMinings();
			new Thread() {
				public void run() {
					super.run();
					Result<String> result = uploadMpModuleMiningsTask(loginedUser, mList);
					// A server success yields the message "true"; on the other paths the rows are
					// left in place for a later upload.
					if ("true".equals(result.getMessage())) {
						List<String> idList = new ArrayList<String>();
						for (MpModuleMining appmowninging : mList) {
							idList.add(appmowninging.getId());
						}
						DaoFactory.getMpmoduleminingdao().deleteMpModuleMiningsById(idList);
					}
				};
			}.start();
		}
	}

	public Result<String> uploadMpModuleMiningsTask(LoginedUser loginedUser, List<MpModuleMining> list) {
		// An empty list or no network returns a failed result with a null message, which the
		// caller treats as not uploaded.
		if (Validators.isEmpty(list)) {
			return new Result<String>(false, null);
		}
		if (!ContextUtils.hasNetwork(context)) {
			return new Result<String>(false, null);
		}
		JSONArray jArray = new JSONArray();
		JSONObject jb = null;
		for (MpModuleMining appmowninging : list) {
			jb = new JSONObject();
			try {
				jb.put("id", appmowninging.getId());
				jb.put("moduleId", appmowninging.getModuleId());
				jb.put("name", appmowninging.getName());
				jb.put("ownerType", appmowninging.getOwnerType());
				jb.put("phone", appmowninging.getPhone());
				jb.put("platformType", appmowninging.getPlatformType());
				jb.put("schoolId", appmowninging.getSchoolId());
				jb.put("userId", appmowninging.getUserId());
				jb.put("username", appmowninging.getUsername());
				jb.put("creationTime", DateUtils.date2StringBySecond(appmowninging.getCreationTime()));
				jArray.put(jb);
			} catch (JSONException e) {
				LogUtils.error(e);
			}
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId", loginedUser.getAccountId());
		params.put("mListStr", jArray.toString());
		Result<String> result;
		try {
			String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/api/uploadModuleMining.htm";
			String jsonResult = HttpUtils.requestURLPost(url, params, loginedUser.getAccountId());
			if (StringUtils.isEmpty(jsonResult)) {
				result = new Result<String>(false, "连接服务器失败");
			} else {
				LogUtils.debug(jsonResult);
				try {
					JSONObject jsonObject = new JSONObject(jsonResult);
					// The server signals success with the string "1" in its success field; any
					// other value passes its message back.
					if ("1".equals(jsonObject.getString("success"))) {
						result = new Result<String>(true, "true");
					} else {
						result = new Result<String>(false, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error(e);
					result = new Result<String>(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			result = new Result<String>(false, "请求异常");
		}
		return result;
	}
}
