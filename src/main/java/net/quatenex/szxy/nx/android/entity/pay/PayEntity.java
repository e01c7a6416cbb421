/*
 * Holds the fields of a payment pre-order as Strings with getters and setters, so they can be
 * passed whole to the code that starts a payment. Even the timestamp is kept as a String, not a
 * number.
 */
package net.quatenex.szxy.nx.android.entity.pay;

import java.io.Serializable;

/**
 * A WeChat pre-order as the server returns it, with the order's extra id and the replaced ware.
 */
public class PayEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String appId;
	private String mchId;
	private String nonceStr;
	private String packageId;
	private String sign;
	private String timesTamp;
	private String prepayId;
	/**
	 * These two values travel with the pre-order fields and, like all the others, start null until
	 * set.
	 */
	private String extralId;
	private String oldWareId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getMchId() {
		return mchId;
	}

	public void setMchId(String mchId) {
		this.mchId = mchId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTimesTamp() {
		return timesTamp;
	}

	public void setTimesTamp(String timesTamp) {
		this.timesTamp = timesTamp;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}

	public String getExtralId() {
		return extralId;
	}

	public void setExtralId(String extralId) {
		this.extralId = extralId;
	}

	public String getOldWareId() {
		return oldWareId;
	}

	public void setOldWareId(String oldWareId) {
		this.oldWareId = oldWareId;
	}
}
