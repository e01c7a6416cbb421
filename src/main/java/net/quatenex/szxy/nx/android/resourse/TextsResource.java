/*
 * Builds fixed display texts and option lists through static helpers that share no state. They
 * provide notices keyed by number, a package description in label/value pairs, relation options
 * taken from RelationTypeEnum, a school-section name for a grade number, and four tool labels.
 * Each call builds a new collection, so a caller can change its result without affecting other
 * callers.
 */
package net.quatenex.szxy.nx.android.resourse;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.Item;
import net.quatenex.szxy.nx.android.enums.RelationTypeEnum;

public abstract class TextsResource {

	@SuppressLint("UseSparseArrays")
    public static Map<Integer, String> getMethod2KeyMap(){
        Map<Integer, String> method2KeyMap = new HashMap<Integer, String>();
		String method2 = "请联系您的孩子所在学校的班主任，由班主任协助开通";
		String method1 = "每月最后四天为结账日，自助开通暂停开放，敬请谅解";
		// Key 1 gets the month-end closing notice and key 2 gets the contact-the-teacher notice.
		// get returns null for any other key.
		method2KeyMap.put(1, method1);
		method2KeyMap.put(2, method2);
        return method2KeyMap;
    }
	

    /**
     * 套餐说明，标签与内容交替排列
     */
    @SuppressLint("UseSparseArrays")
	public static List<String> getMealTypeMap(){
    	
    	// Even indexes hold labels and odd indexes hold their values, so a reader should step
    	// through the list by two. The final pair is the remarks.
    	List<String> typeList = new ArrayList<String>();
        
    	typeList.add("套餐种类: ");
    	typeList.add("3元家庭包");
        typeList.add("包月资费: ");
        typeList.add("首位成员3元/月；第2位成员1.5元/月；第3位成员1.5元/月；第4位成员1.5元/月；第5位成员1.5元/月；第6位成员1.5元/月");
        
        typeList.add("套餐种类: ");
        typeList.add("5元家庭包");
        typeList.add("包月资费: ");
        typeList.add("首位成员5元/月;第2位成员2.5元/月;第3位成员1.25元/月;第4位成员1元/月;第5位成员1元/月;第6位成员1元/月");
        
        typeList.add("套餐种类: ");
        typeList.add("10元家庭包");
        typeList.add("包月资费: ");
        typeList.add("首位成员10元/月;第2位成员5元/月；第3位成员2.5元/月;第4位成员1元/月;第5位成员1元/月;第6位成员1元/月");
        
        typeList.add("       备注: ");
        typeList.add("1.包年资费按照9个月的包月资费收取；2.家庭成员服务内容一致；3.小学版支持6位成员同时共享，中学版支持3位成员共享。如有成员退出，后位成员顺次向前，次月资费按新位置收取；4.家庭成员包套餐可选择“首位成员全部代付”，也可选择“各成员自己支付”。");

        
        return typeList;
    }
	
    
    
    public static List<Item> getRelationList(){
    	List<Item> relationList = new ArrayList<Item>();
    	// Each Item pairs the enum value, turned into a string by concatenation with "", with the
    	// enum's toString text. List order sets display order.
    	Item item1 = new Item("" + RelationTypeEnum.FATHER.getValue(), RelationTypeEnum.FATHER.toString());
    	Item item2 = new Item("" + RelationTypeEnum.MOTHER.getValue(), RelationTypeEnum.MOTHER.toString());
    	Item item3 = new Item("" + RelationTypeEnum.GRANDPARENT.getValue(), RelationTypeEnum.GRANDPARENT.toString());
    	Item item4 = new Item("" + RelationTypeEnum.BROTHER_OR_SISTER.getValue(), RelationTypeEnum.BROTHER_OR_SISTER.toString());
    	Item item5 = new Item("" + RelationTypeEnum.OTHER.getValue(), RelationTypeEnum.OTHER.toString());
    	relationList.add(item1);
    	relationList.add(item2);
    	relationList.add(item3);
    	relationList.add(item4);
    	relationList.add(item5);
    	return relationList;
    }
    public static String getSectionStr(int gradeNum){
    	// The range tests never overlap, so at most one assignment runs. For example, 8 passes
    	// only the 6 < g <= 9 test and returns 初中, while 0 and 17 both keep 其他.
    	String sectionStr = "其他";
    	if(gradeNum < 0){
			sectionStr = "幼儿园";
		}
		if(gradeNum == 0){
			sectionStr = "其他";
		}
		if(gradeNum > 0 && gradeNum <= 6){
			sectionStr = "小学";
		}
		if(gradeNum > 6 && gradeNum <= 9){
			sectionStr = "初中";
		}
		if(gradeNum > 9 && gradeNum <= 12){
			sectionStr = "高中";
		} 
		if(gradeNum > 12 && gradeNum <= 16){
			sectionStr = "高校";
		}
		if(gradeNum > 16){
			sectionStr = "其他";
		}
		return sectionStr;
    }
    public static String[] getWeiXinToolNames(){
    	
    	ArrayList<String> wexinToolNameList = new ArrayList<String>();
    	
    	wexinToolNameList.add("拍照");
    	wexinToolNameList.add("相册");
    	wexinToolNameList.add("表情");
    	wexinToolNameList.add("视频");
    	
    	// The array is sized to the list, so it holds exactly the four labels in insertion order.
    	return wexinToolNameList.toArray(new String[wexinToolNameList.size()]);
    }
}
