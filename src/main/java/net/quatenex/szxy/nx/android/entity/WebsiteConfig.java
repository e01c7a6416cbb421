/*
 * Describes one region's server configuration and maps it to the website_config table. An object
 * is built empty and filled through setters, or built from a string array whose order is fixed by
 * the array constructor. toContentValues writes all eight fields, getAllColumns names the same
 * eight columns in the same order, and toString gives the region name.
 */
package net.quatenex.szxy.nx.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

public class WebsiteConfig implements Serializable {

	private static final long serialVersionUID = -6177177961125538848L;
	public final static String TABLE_NAME = "website_config";
	/**
	 * Column names shared by toContentValues and getAllColumns.
	 */
	public final static String REGION_ID = "region_id";
	public final static String REGION_NAME = "region_name";
	public final static String PASSPORT_URL = "passport_url";
	public final static String VERIFY_KEY = "verify_key";
	public final static String SERVER_ID = "server_id";
	public final static String ETOH_URL = "etoh_url";
	public final static String OFFICE_URL = "office_url";
	public final static String WEIXIN_SERVER_URL = "weixin_server_url";

	private String regionId;
	private String regionName;
	private String passportUrl;
	private String verifyKey;
	private int serverId;
	private String etohUrl;
	private String officeUrl;
	private String weixinServerUrl;

	public WebsiteConfig() {
	}

	/**
	 * Reads params in the order regionId, regionName, passportUrl, verifyKey, serverId, etohUrl,
	 * officeUrl, then an optional weixinServerUrl. Fewer than seven elements throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric params[4] throws NumberFormatException.
	 * For example, a seven-element array leaves weixinServerUrl null.
	 */
	public WebsiteConfig(String[] params) {
		this.regionId = params[0];
		this.regionName = params[1];
		this.passportUrl = params[2];
		this.verifyKey = params[3];
		this.serverId = Integer.valueOf(params[4]);
		this.etohUrl = params[5];
		this.officeUrl = params[6];
		if (params.length > 7) {
			this.weixinServerUrl = params[7];
		}
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getPassportUrl() {
		return passportUrl;
	}

	public void setPassportUrl(String passportUrl) {
		this.passportUrl = passportUrl;
	}

	public String getVerifyKey() {
		return verifyKey;
	}

	public void setVerifyKey(String verifyKey) {
		this.verifyKey = verifyKey;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getEtohUrl() {
		return etohUrl;
	}

	public void setEtohUrl(String etohUrl) {
		this.etohUrl = etohUrl;
	}

	public String getOfficeUrl() {
		return officeUrl;
	}

	public void setOfficeUrl(String officeUrl) {
		this.officeUrl = officeUrl;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(REGION_ID, regionId);
		values.put(REGION_NAME, regionName);
		values.put(PASSPORT_URL, passportUrl);
		values.put(VERIFY_KEY, verifyKey);
		values.put(SERVER_ID, serverId);
		values.put(ETOH_URL, etohUrl);
		values.put(OFFICE_URL, officeUrl);
		// weixinServerUrl may be null, for example after building from a seven-element array, and
		// it is then put as a null value.
		values.put(WEIXIN_SERVER_URL, weixinServerUrl);
		return values;
	}

	public String getWeixinServerUrl() {
		return weixinServerUrl;
	}

	public void setWeixinServerUrl(String weixinServerUrl) {
		this.weixinServerUrl = weixinServerUrl;
	}

	public static String[] getAllColumns() {
		return new String[] { REGION_ID, REGION_NAME, PASSPORT_URL, VERIFY_KEY, SERVER_ID, ETOH_URL, OFFICE_URL,
				WEIXIN_SERVER_URL };
	}

	@Override
	public String toString() {
		// This is only the region name, which stays null on a default-built object until it is
		// set.
		return regionName;
	}

}
