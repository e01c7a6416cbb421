/*
 * Records banner taps as local rows and uploads them in batches, following the same pattern as
 * module mining: add a row, then upload on a background thread once the stored count exceeds a
 * threshold, deleting the sent IDs after server success. Unlike the module version it keeps one
 * DAO adapter for the singleton's lifetime, stores only user ID, module name and time, and uses
 * the raw device clock.
 */
package net.quatenex.szxy.nx.android.model.datamining;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.DateUtils;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.db.DaoFactory;
import net.quatenex.szxy.nx.android.db.MpBannerMiningDaoAdapter;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MpBannerMining;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerMiningModel {
	private static final BannerMiningModel instance = new BannerMiningModel();
	private Context context;
	/**
	 * Fetched once, when the static instance is created at class load.
	 */
	private final MpBannerMiningDaoAdapter mpBannerMiningDaoAdapter = DaoFactory.getMpBannerMiningDaoAdapter();

	public static BannerMiningModel instance(Context context) {
		if (instance.context != context) {
			instance.context = context;
		}
		return instance;
	}

	public void addMpBannerMining(String moduleName, LoginedUser loginedUser) {
		// Without a logged-in user nothing is recorded or uploaded.
		if (loginedUser == null) {
			return;
		}

		MpBannerMining mm = new MpBannerMining();
		mm.setId(UUIDUtils.createId());
		mm.setUserId(loginedUser.getUserId());
		mm.setPlatformType(4);
		mm.setModuleName(moduleName);
		mm.setCreationTime(new Date());
		mpBannerMiningDaoAdapter.addMpModuleMiningIfNotExists(mm);
		uploadMpBannerMinings(loginedUser);
	}

	public void uploadMpBannerMinings(final LoginedUser loginedUser) {
		// Uploads only when more than 5 rows are stored.
		uploadMinings(loginedUser, 5);
	}

	public void uploadMpBannerMiningsForLogout(final LoginedUser loginedUser) {
		// Threshold 0 sends any pending row at logout.
		uploadMinings(loginedUser, 0);
	}

	public void uploadMinings(final LoginedUser loginedUser, int downLevel) {
		if (mpBannerMiningDaoAdapter.queryDataCount() > downLevel) {
			// Snapshot taken before the thread starts; only these IDs are deleted, so rows added
			// during the request remain.
			final List<MpBannerMining> mList = mpBannerMiningDaoAdapter.getMpBannerMinings();
			new Thread() {
				public void run() {
					super.run();
					Result<String> result = uploadMpBannerMiningsTask(loginedUser, mList);
					if ("true".equals(result.getMessage())) {
						List<String> idList = new ArrayList<String>();
						for (MpBannerMining mpBannerMining : mList) {
							idList.add(mpBannerMining.getId());
						}
						mpBannerMiningDaoAdapter.deleteMpModuleMiningsById(idList);
					}
				};
			}.start();
		}
	}

	public Result<String> uploadMpBannerMiningsTask(LoginedUser loginedUser, List<MpBannerMining> list) {
		// The network is checked before the list and the user; each failed check returns a null
		// message, which the caller reads as not sent.
		if (!ContextUtils.hasNetwork(context)) {
			return new Result<String>(false, null);
		}
		if (Validators.isEmpty(list)) {
			return new Result<String>(false, null);
		}
		if (loginedUser == null) {
			return new Result<String>(false, null);
		}

		JSONArray jArray = new JSONArray();
		JSONObject jb = null;
		for (MpBannerMining mpBannerMining : list) {
			jb = new JSONObject();
			try {
				jb.put("id", mpBannerMining.getId());
				jb.put("platformType", mpBannerMining.getPlatformType());
				jb.put("userId", mpBannerMining.getUserId());
				// The module name is URL-encoded with the platform default charset before going
				// into the JSON.
				jb.put("moduleName", URLEncoder.encode(mpBannerMining.getModuleName()));
				jb.put("creationTime", DateUtils.date2StringBySecond(mpBannerMining.getCreationTime()));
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
			String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/datamining/uploadBannerMining.htm";
			String jsonResult = HttpUtils.requestURLPost(url, params, loginedUser.getAccountId());
			if (StringUtils.isEmpty(jsonResult)) {
				result = new Result<String>(false, "连接服务器失败");
			} else {
				LogUtils.debug(jsonResult);
				try {
					JSONObject jsonObject = new JSONObject(jsonResult);
					// Success is the string "1" in the success field; other values return the
					// server's message.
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
