/*
 * Holder for one routing group: two path-related strings, an OS string and a list of FuncPort
 * items. Every field starts non-null, so readers need no null checks unless a setter is given
 * null. ConfigBean keeps three of these.
 */
package com.talrorel.school.add.xxt.jar.bean;

import java.util.ArrayList;
import java.util.List;

public class Toapp {
	//跳转到ios
	private String appToapp = "";
	
	//业务路径
	private String urlPre = "";
	
	//操作系统
	private String os = "";

	//功能 跳的端口列表
	private List<FuncPort> funcPorts = new ArrayList<FuncPort>();
	
	public String getAppToapp() {
		return appToapp;
	}

	public void setAppToapp(String appToapp) {
		this.appToapp = appToapp;
	}

	public String getUrlPre() {
		return urlPre;
	}

	public void setUrlPre(String urlPre) {
		this.urlPre = urlPre;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public List<FuncPort> getFuncPorts() {
		return funcPorts;
	}

	public void setFuncPorts(List<FuncPort> funcPorts) {
		this.funcPorts = funcPorts;
	}

	/**
	 * The label printed is AppToapp, not the class name, so log lines show that prefix.
	 */
	@Override
	public String toString() {
		return "AppToapp [appToapp=" + appToapp + ", urlPre=" + urlPre + ", os="
				+ os + ", funcPorts=" + funcPorts + "]";
	}
}
