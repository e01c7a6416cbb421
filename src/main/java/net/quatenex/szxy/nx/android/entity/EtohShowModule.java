/*
 * Serializable value object describing one displayable module entry: an image resource id, a text
 * label, a ModuleType, an introduction text, a sort weight, a pgroupId, a logo URL and a module
 * name. Each constructor fills a different subset of these. Any field a constructor skips keeps
 * its Java default (0 or null) until a setter is called. The class only stores and returns values
 * and has no other behaviour.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;

import net.quatenex.szxy.nx.android.enums.ModuleType;

public class EtohShowModule implements Serializable{
	private static final long serialVersionUID = 2709554033230942069L;
	
	public EtohShowModule(){
		
	}
	
	public EtohShowModule(String appItemText){
		this.appItemText = appItemText;
	}
	
	/**
	 * Weight is set only by this constructor and the four-argument ModuleType constructor, so
	 * every other constructor leaves it at 0.
	 */
	public EtohShowModule(int appItemImageRes, String appItemText,int weight){
		this.appItemImageRes=appItemImageRes;
		this.appItemText=appItemText;
		this.weight=weight;
	}
	
	public EtohShowModule(int appItemImageRes, String appItemText){
		this.appItemImageRes=appItemImageRes;
		this.appItemText=appItemText;
	}
	
	public EtohShowModule(int appItemImageRes, String appItemText, ModuleType appItemModuleType, int weight){
		this.appItemImageRes=appItemImageRes;
		this.appItemText=appItemText;
		this.appItemModuleType = appItemModuleType;
		this.weight=weight;
	}
	
	public EtohShowModule(int appItemImageRes, String appItemText, ModuleType appItemModuleType){
		this.appItemImageRes=appItemImageRes;
		this.appItemText=appItemText;
		this.appItemModuleType = appItemModuleType;
	}

	/**
	 * Here the trailing String is the module name. In the next constructor the trailing String is
	 * the item text instead. Where the ModuleType argument sits decides which overload runs, and
	 * so which fields the two strings land in.
	 */
	public EtohShowModule(int appItemImageRes, String appItemText, ModuleType appItemModuleType, String moduleName){
		this.appItemImageRes=appItemImageRes;
		this.appItemText=appItemText;
		this.appItemModuleType = appItemModuleType;
		this.moduleName = moduleName;
	}

	/**
	 * This is the only constructor that sets appIntroduce, and here the label comes last, after
	 * the introduction.
	 */
	public EtohShowModule(int appItemImageRes, ModuleType appItemModuleType, String appIntroduce, String appItemText) {
		this.appItemImageRes = appItemImageRes;
		this.appItemModuleType = appItemModuleType;
		this.appIntroduce = appIntroduce;
		this.appItemText = appItemText;

	}

	private int appItemImageRes;
	
	private String appItemText;
	
	private ModuleType appItemModuleType;
	
	private String appIntroduce;
	
	private int weight;
	
	private String pgroupId;
	
	private String logoUrl;
	
	private String moduleName;

	public int getAppItemImageRes() {
		return appItemImageRes;
	}

	public void setAppItemImageRes(int appItemImageRes) {
		this.appItemImageRes = appItemImageRes;
	}

	public String getAppItemText() {
		return appItemText;
	}

	public void setAppItemText(String appItemText) {
		this.appItemText = appItemText;
	}

	public ModuleType getAppItemModuleType() {
		return appItemModuleType;
	}

	public void setAppItemModuleType(ModuleType appItemModuleType) {
		this.appItemModuleType = appItemModuleType;
	}

	public String getAppIntroduce() {
		return appIntroduce;
	}

	public void setAppIntroduce(String appIntroduce) {
		this.appIntroduce = appIntroduce;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getPgroupId() {
		return pgroupId;
	}

	public void setPgroupId(String pgroupId) {
		this.pgroupId = pgroupId;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	
}
