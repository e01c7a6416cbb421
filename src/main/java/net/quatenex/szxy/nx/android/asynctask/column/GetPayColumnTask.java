/*
 * Fetches one paid column by service id from getNewCpColumnByServiceId. The task method posts the
 * account id, type string and service id, with the account id also passed to requestURLPost. It
 * reads the response's single "column" object into one Column using the same key defaults as the
 * list task: prefixed picture URL, price truncated to whole hundredths, and up to five intro
 * pictures joined. Unlike the list task it does no grade filtering and reads no nameMap. The
 * Result holds the Column on success or a message on failure.
 */
package net.quatenex.szxy.nx.android.asynctask.column;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.base.wpcf.util.DateUtils;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 获取某一个付费栏目内容
 * 
 *
 */
public class GetPayColumnTask  extends AbstractTask {
	private final String columnTypesStr;
	private String serviceId;

	/**
	 * No context field is kept, since the request does not check the edition.
	 */
	public GetPayColumnTask(Context context, boolean showProgress, String columnTypesStr, String serviceId) {
		super(context, showProgress);
		this.columnTypesStr = columnTypesStr;
		this.serviceId = serviceId;
	}

	/**
	 * 
	 * params[0]:当前登录用户
	 */
	@Override
	@SuppressLint("UseSparseArrays")
	protected net.quatenex.szxy.nx.android.entity.Result doHttpRequest(net.quatenex.szxy.nx.android.entity.Params... params) {
		Map<String, String> requestParams = new HashMap<String, String>();
		WebsiteConfig websiteConfig = new WebsiteConfigModel().getWebsiteConfig(ApplicationConfigHelper.getCustomEdition());

		// params[0] must hold a LoginedUser in every edition.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		requestParams.put("accountId", loginedUser.getAccountId());
		requestParams.put("columnTypesStr", columnTypesStr);
		requestParams.put("serviceId", serviceId);

		String jsonResponse = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/column/getNewCpColumnByServiceId.htm", requestParams, loginedUser.getAccountId());
		if (StringUtils.isEmpty(jsonResponse)) {
			return new net.quatenex.szxy.nx.android.entity.Result(false, "连接服务器失败");
		} else {
			Log.d("sxzy", jsonResponse);
			try {
				JSONObject jsonObject = JSONObject.parseObject(jsonResponse);
				// Success requires the field to read exactly "1"; otherwise the server's message
				// is returned.
				if ("1".equals(jsonObject.getString("success"))) {
					String urlPrefix = "";
					if (jsonObject.containsKey("urlPrefix")) {
						urlPrefix = jsonObject.getString("urlPrefix");
					}
					// All fields below come from this one nested object instead of a package
					// array.
					JSONObject columnObject = jsonObject.getJSONObject("column");
					Column column = new Column();
					column.setId(columnObject.containsKey("id") ? columnObject.getString("id") : "");
					
					String pictureUrl = "";
					if (columnObject.containsKey("pictureUrl")) {
						pictureUrl = columnObject.getString("pictureUrl");
					}
					// A non-empty URL without urlPrefix gets it prepended, for example "P/" and
					// "a.png" give "P/a.png". An empty urlPrefix leaves it unchanged, and an empty
					// URL leaves the field unset.
					if (!Validators.isEmpty(pictureUrl) && !pictureUrl.contains(urlPrefix)) {
						column.setPictureUrl(urlPrefix + pictureUrl);
					} else if (!Validators.isEmpty(pictureUrl) && pictureUrl.contains(urlPrefix)) {
						column.setPictureUrl(pictureUrl);
					}
					
					column.setTitle(columnObject.containsKey("title") ? columnObject.getString("title") : "");
					column.setContent(columnObject.containsKey("content") ? columnObject.getString("content") : "");
					column.setRemark(columnObject.containsKey("remark") ? columnObject.getString("remark") : "");
					column.setSource(columnObject.containsKey("source") ? columnObject.getString("source") : "");
					column.setSourceAuthor(columnObject.containsKey("sourceAuthor") ? columnObject.getString("sourceAuthor") : "");
					column.setThirdPartUrl(columnObject.containsKey("thirdPartUrl") ? columnObject.getString("thirdPartUrl") : "");
					column.setNeedToken(columnObject.getIntValue("needToken"));
					column.setTitleTypeId(columnObject.containsKey("typeId") ? columnObject.getString("typeId") : "");
					column.setClickedCount(columnObject.containsKey("clickedCount") ? columnObject.getIntValue("clickedCount") : 0);
					column.setOrderNum(columnObject.getIntValue("orderNum"));
					column.setNickname(columnObject.containsKey("nickname") ? columnObject.getString("nickname") : "");
					// A missing publishTime is replaced by the current date string before parsing.
					column.setPublishTime(DateUtils.string2Date(columnObject.containsKey("publishTime") ? columnObject
							.getString("publishTime") : DateUtils.currentDate2String()));
					column.setServiceId(columnObject.containsKey("serviceId") ? columnObject.getString("serviceId") : "");

					column.setDetailIntro(columnObject.containsKey("intro") ? columnObject.getString("intro") : "");
					int priceBasis = columnObject.containsKey("price") ? columnObject.getIntValue("price") : 0;
					// Integer division drops the remainder, so a price of 250 becomes "2".
					column.setPrice((priceBasis / 100) + "");
					JSONObject detailObject = null;
					// An empty-string introPics is skipped; any other value must be a JSON object
					// for the cast.
					if (columnObject.containsKey("introPics") && !"".equals(columnObject.get("introPics"))) {
						detailObject = (JSONObject) columnObject.get("introPics");
					}

					column.setServiceIds(columnObject.containsKey("serviceIds") ? columnObject.getString("serviceIds") : "");
					column.setCpCode(columnObject.containsKey("code") ? columnObject.getString("code") : "");
					column.setYearServiceId(columnObject.containsKey("yearServiceId") ? columnObject.getString("yearServiceId") : "");
					
					JSONObject priceMap = null;
					if (columnObject.containsKey("priceMap")) {
						priceMap = (JSONObject) columnObject.getJSONObject("priceMap");
					}
					// priceMap is set only when the key is present and holds an object, so the
					// Column keeps its default otherwise.
					if(priceMap != null){
						column.setPriceMap(priceMap);
					}
					
					String appPictureUrl = "";
					if (detailObject != null) {
						// Reads pic1 to pic5 and joins the non-empty ones, each prefixed, with
						// commas; pic2 "b" alone gives "P/b".
						for (int k = 1; k < 6; k++) {
							String picUrl = detailObject.getString("pic" + k);
							if (!Validators.isEmpty(picUrl)) {
								if (Validators.isEmpty(appPictureUrl)) {
									appPictureUrl = appPictureUrl + urlPrefix + picUrl;
								} else {
									appPictureUrl = appPictureUrl + "," + urlPrefix + picUrl;
								}
							}
						}
					}
					column.setAppPictureUrl(appPictureUrl);
					// Falls back to the detail intro when shortIntro is missing, so it depends on
					// setDetailIntro above.
					column.setIntro(columnObject.containsKey("shortIntro") ? columnObject.getString("shortIntro")
							: column.getDetailIntro());
					
					// The message slot is empty and the single Column is the payload.
					return new net.quatenex.szxy.nx.android.entity.Result(true, "", column);
				} else {
					return new net.quatenex.szxy.nx.android.entity.Result(false, jsonObject.getString("message"));
				}
			} catch (JSONException e) {
				// A malformed body raising JSONException becomes the generic server-error result.
				Log.e("sxzy", "", e);
				return new net.quatenex.szxy.nx.android.entity.Result(false, "服务器返回错误");
			}
		}
	}

}
