/*
 * Fetches column lists from the server's getColumnsV2 endpoint and groups them by column type. The
 * one task method builds POST parameters, adding account, region prefix and count only in the
 * logged-in edition. It posts them, then turns each package in columnPackageArray into Column
 * objects, filling absent keys with empty strings or zero. In the logged-in edition, when the
 * requested type string is exactly the new-CP or third-party-app type, a column is kept only if
 * its remark contains the section text for one of the user's grade numbers. The Result carries the
 * cpKind text and a map from column type to list; failures carry only a message.
 */
package net.quatenex.szxy.nx.android.asynctask.column;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.base.wpcf.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.model.WebsiteConfigModel;
import net.quatenex.szxy.nx.android.resourse.TextsResource;
import net.quatenex.szxy.nx.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * （新版的）获取栏目内容
 */
public class GetEtohColumnMapTask extends AbstractTask {
	private final Context context;
	private final String columnTypesStr;
	/**
	 * Only the int constructor sets num; the other constructors leave it 0, which is then sent as
	 * "0" in the logged-in edition.
	 */
	private int num;

	public GetEtohColumnMapTask(Context context, String columnTypesStr, boolean showProgress) {
		super(context, showProgress);
		this.context = context;
		this.columnTypesStr = columnTypesStr;
	}

	/**
	 * Uses the one-argument super constructor, so the progress setting is whatever AbstractTask
	 * uses by default.
	 */
	public GetEtohColumnMapTask(Context context, String columnTypesStr, int num) {
		super(context);
		this.context = context;
		this.columnTypesStr = columnTypesStr;
		this.num = num;
	}

	/**
	 * 第二个参数为showProgress
	 * 
	 * @param showProgress
	 * @param columnTypesStr
	 */
	public GetEtohColumnMapTask(Context context, boolean showProgress, String columnTypesStr) {
		// Same as the first constructor with the boolean and string arguments swapped; num stays
		// 0.
		super(context, showProgress);
		this.context = context;
		this.columnTypesStr = columnTypesStr;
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

		// In the logged-in edition params[0] must hold a LoginedUser, and its regionId needs at
		// least four characters for the substring; for example "330106" is sent as "3301".
		if (ApplicationConfigHelper.isLoginedEdition(context)) {
			LoginedUser loginedUser = (LoginedUser) params[0].getObject();
			requestParams.put("accountId", loginedUser.getAccountId());
			requestParams.put("regionId", loginedUser.getRegionId().substring(0, 4));
			requestParams.put("num", "" + num);
		}

		requestParams.put("columnTypesStr", columnTypesStr);

		// The third argument is null here, while the other column tasks pass the account id.
		String jsonResponse = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/column/getColumnsV2.htm", requestParams, null);
		// A null or empty response body is reported as a connection failure without parsing.
		if (StringUtils.isEmpty(jsonResponse)) {
			return new net.quatenex.szxy.nx.android.entity.Result(false, "连接服务器失败");
		} else {
			Log.d("sxzy", jsonResponse);
			try {
				JSONObject jsonObject = JSONObject.parseObject(jsonResponse);
				// Success requires the field to read exactly "1"; any other value returns the
				// server's message.
				if ("1".equals(jsonObject.getString("success"))) {
					Map<Integer, List<Column>> columnMap = new HashMap<Integer, List<Column>>();
					String urlPrefix = "";
					if (jsonObject.containsKey("urlPrefix")) {
						urlPrefix = jsonObject.getString("urlPrefix");
					}
					
					String cpKind = "";
					if (jsonObject.containsKey("cpKind")) {
						cpKind = jsonObject.getString("cpKind");
					}

					JSONArray columnPackageArray = jsonObject.getJSONArray("columnPackageArray");
					// Each package becomes one map entry keyed by its columnType, so a later
					// package with the same type replaces the earlier list.
					for (int j = 0; j < columnPackageArray.size(); j++) {
						JSONObject columnPackageObject = (JSONObject) columnPackageArray.get(j);
						List<Column> columns = new ArrayList<Column>();

						int columnType = columnPackageObject.getIntValue("columnType");
						JSONArray columnArray = columnPackageObject.getJSONArray("columnArray");
						for (int i = 0; i < columnArray.size(); i++) {
							JSONObject columnObject = (JSONObject) columnArray.get(i);
							Column column = new Column();
							column.setColumnType(columnType);
							column.setId(columnObject.containsKey("id") ? columnObject.getString("id") : "");
							
							String pictureUrl = "";
							if (columnObject.containsKey("pictureUrl")) {
								pictureUrl = columnObject.getString("pictureUrl");
							}
							// A non-empty pictureUrl that lacks urlPrefix gets it prepended, so
							// prefix "P/" and "a.png" give "P/a.png". When the prefix is empty,
							// contains("") is true and the URL is kept as sent. An empty
							// pictureUrl leaves the field unset.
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
							// A missing publishTime falls back to the current date string, so
							// string2Date always gets input.
							column.setPublishTime(DateUtils.string2Date(columnObject.containsKey("publishTime") ? columnObject
									.getString("publishTime") : DateUtils.currentDate2String()));
							column.setServiceId(columnObject.containsKey("serviceId") ? columnObject.getString("serviceId") : "");

							column.setDetailIntro(columnObject.containsKey("intro") ? columnObject.getString("intro") : "");
							int priceBasis = columnObject.containsKey("price") ? columnObject.getIntValue("price") : 0;
							// The price is divided by 100 using integer division, which drops the
							// remainder; 1999 becomes "19".
							column.setPrice((priceBasis / 100) + "");
							
							JSONObject detailObject = null;
							// The server may send introPics as an empty string, which is skipped
							// here; any other value is cast to a JSONObject.
							if (columnObject.containsKey("introPics") && !"".equals(columnObject.get("introPics"))) {
								detailObject = (JSONObject) columnObject.get("introPics");
							}

							column.setServiceIds(columnObject.containsKey("serviceIds") ? columnObject.getString("serviceIds") : "");
							column.setCpCode(columnObject.containsKey("code") ? columnObject.getString("code") : "");
							column.setYearServiceId(columnObject.containsKey("yearServiceId") ? columnObject.getString("yearServiceId") : "");
							
							//新增价格表字段
							JSONObject priceMap = null;
							if (columnObject.containsKey("priceMap")) {
								priceMap = (JSONObject) columnObject.getJSONObject("priceMap");
							}
							if(priceMap != null){
								column.setPriceMap(priceMap);
							}
							
							//新增名称表字段
							JSONObject nameMap = null;
							if (columnObject.containsKey("nameMap")) {
								nameMap = (JSONObject) columnObject.getJSONObject("nameMap");
							}
							if(nameMap != null){
								column.setNameMap(nameMap);
							}
							
							String appPictureUrl = "";
							if (detailObject != null) {
								// Keys pic1 to pic5 are read, and each non-empty one is prefixed
								// and joined with commas; with prefix "P/", pic1 "a" and pic3 "c"
								// give "P/a,P/c".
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
							// shortIntro is used when present, otherwise the full intro read
							// above, which is why setDetailIntro must run first.
							column.setIntro(columnObject.containsKey("shortIntro") ? columnObject.getString("shortIntro")
									: column.getDetailIntro());
							
							// 登录版下，新CP和第三方应用栏目按用户学段过滤
							if(ApplicationConfigHelper.isLoginedEdition(context)){
								LoginedUser loginedUser = (LoginedUser) params[0].getObject();
									if((ColumnTypeEnum.NEW_CP.getStringValue().equals(columnTypesStr) || ColumnTypeEnum.APP_THIRD_PART_APP.getStringValue().equals(columnTypesStr))){
										// For a comma-separated grade list, the column is added at
										// the first grade whose section text appears in the
										// remark; the break stops it being added twice. Each part
										// must parse as an integer.
										if (!Validators.isEmpty(loginedUser.getGradeNum()) && loginedUser.getGradeNum().contains(",")) {
											String[] gradeNums = loginedUser.getGradeNum().split(",");
											for (String gradeNum : gradeNums) {
												String tempStr = TextsResource.getSectionStr(Integer.parseInt(gradeNum));
												if(column.getRemark().contains(tempStr)){
													columns.add(column);
													break;
												}
											}
										}else{
											String tempStr = TextsResource.getSectionStr(Integer.parseInt(loginedUser.getGradeNum()));
											if(column.getRemark().contains(tempStr)){
												columns.add(column);
											}
										}
									}else{
										// Any other requested type keeps every column unfiltered.
										columns.add(column);
									}
							}else{
								columns.add(column);
							}
							
						}
						// A package whose columns were all filtered out still gets an entry with
						// an empty list.
						columnMap.put(columnType, columns);
					}
					// cpKind goes in the message slot of the Result, and the map is the payload.
					return new net.quatenex.szxy.nx.android.entity.Result(true, cpKind, columnMap);
				} else {
					return new net.quatenex.szxy.nx.android.entity.Result(false, jsonObject.getString("message"));
				}
			} catch (JSONException e) {
				// Only JSONException is mapped to the generic server-error result here.
				Log.e("sxzy", "", e);
				return new net.quatenex.szxy.nx.android.entity.Result(false, "服务器返回错误");
			}
		}
	}

}
