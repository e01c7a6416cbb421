/*
 * Configuration response holding Android, iOS and default domain strings, an integer version and
 * three Toapp routing groups. It extends the BaseResponse of the net package, while the list beans
 * here name BaseResponse unqualified and so use one in their own package. Unlike those beans it is
 * not Serializable.
 */
package com.talrorel.school.add.xxt.jar.bean;

public class ConfigBean extends com.talrorel.school.add.xxt.jar.net.BaseResponse {
	//安卓域名
	private String androidDomain = "";
	
	//ios域名
	private String iosDomain = "";
	
	//默认域名
	private String domain = "";
	
	//版本号
	private int version;
	
	//业务配置 app跳转app
	private Toapp appToapp = new Toapp();
	
	//业务配置 app跳转h5
	private Toapp appToh5 = new Toapp();
	
	//业务配置  不定义
	private Toapp normal = new Toapp();

	public String getAndroidDomain() {
		return androidDomain;
	}

	public void setAndroidDomain(String androidDomain) {
		this.androidDomain = androidDomain;
	}

	
	public String getIosDomain() {
		return iosDomain;
	}

	public void setIosDomain(String iosDomain) {
		this.iosDomain = iosDomain;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public Toapp getAppToapp() {
		return appToapp;
	}

	public void setAppToapp(Toapp appToapp) {
		this.appToapp = appToapp;
	}

	public Toapp getAppToh5() {
		return appToh5;
	}

	public void setAppToh5(Toapp appToh5) {
		this.appToh5 = appToh5;
	}

	public Toapp getNormal() {
		return normal;
	}

	public void setNormal(Toapp normal) {
		this.normal = normal;
	}

	@Override
	public String toString() {
		return "ConfigBean [androidDomain=" + androidDomain + ", iosDomain="
				+ iosDomain + ", domain=" + domain + ", version=" + version
				+ ", appToapp=" + appToapp + ", appToh5=" + appToh5
				+ ", normal=" + normal + "]";
	}

}
