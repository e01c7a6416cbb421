/*
 * Builds the emoji tables once when the class loads: each name is resolved to a drawable id,
 * indexed by its numeric key in both directions, and the ids are cut into pages of 20 with a
 * delete icon appended to each. The getters hand out the shared static objects themselves, so one
 * caller's change is seen by all.
 */
package net.quatenex.szxy.nx.android.resourse;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.AppApplication;
import net.quatenex.szxy.nx.android.util.StringUtil;

public class BqImagesResource {

	/**
	 * The array holds 154 names, and its order, not numeric order, is the order of resids and the
	 * paged grid: bq13 is followed by bq94.
	 */
	private final static String[] imageNames = { "bq0", "bq1", "bq2", "bq3", "bq4", "bq5", "bq6", "bq7", "bq8", "bq9", "bq10", "bq11",
	        "bq12", "bq13", "bq94", "bq95", "bq96", "bq97", "bq98", "bq99", "bq100", "bq101", "bq102", "bq103", "bq104", "bq105",
	        "bq106", "bq107", "bq108", "bq109", "bq110", "bq111", "bq112", "bq113", "bq114", "bq115", "bq116", "bq117", "bq118",
	        "bq119", "bq120", "bq121", "bq122", "bq123", "bq124", "bq125", "bq126", "bq127", "bq128", "bq129", "bq130", "bq131",
	        "bq132", "bq133", "bq134", "bq135", "bq136", "bq137", "bq138", "bq139", "bq140", "bq141", "bq142", "bq143", "bq144",
	        "bq145", "bq146", "bq147", "bq148", "bq149", "bq150", "bq14", "bq24", "bq25","bq15","bq16","bq17","bq18","bq19","bq20","bq21","bq22","bq23","bq151","bq152","bq153","bq26","bq27","bq28","bq29","bq30","bq31","bq32","bq33","bq34","bq35","bq36","bq37","bq38","bq39","bq40","bq41","bq42","bq43","bq44","bq45","bq46","bq47","bq48","bq49","bq50","bq51","bq52","bq53","bq54","bq55","bq56","bq57","bq58","bq59","bq60","bq61","bq62","bq63","bq64","bq65","bq66","bq67","bq68","bq69","bq70","bq71","bq72","bq73","bq74","bq75","bq76","bq77","bq78","bq79","bq80","bq81","bq82","bq83","bq84","bq85","bq86","bq87","bq88","bq89","bq90","bq91","bq92","bq93"  };

	private static Integer[] resids = new Integer[imageNames.length];

	private static HashMap<String, Integer> image2ResidMap = new HashMap<String, Integer>();
	
	 private static HashMap<Integer,String> resNoMap = new HashMap<Integer,String>();

	private static HashMap<Integer, String> resid2KeyMap = new HashMap<Integer, String>();

	private final static int delIcon = AppApplication.getApplication().getResources().getIdentifier("del_face", "drawable", "net.quatenex.szxy.nx.android");

	private static int pageSize = 20;

	public static List<Integer[]> pagedEmojiLists = new ArrayList<Integer[]>();
	static {
		// Static initializers run in text order, so this block needs every field above it already
		// set; placed earlier, it would find null maps and a pageSize of 0.
		for (int i = 0; i < imageNames.length; i++) {
			Resources resources = AppApplication.getApplication().getResources();
			int resid = resources.getIdentifier(imageNames[i], "drawable", "net.quatenex.szxy.nx.android");
			resids[i] = resid;
			String key = imageNames[i];
			// The key is the digits after "bq", passed through StringUtil.addStringLeft with "0"
			// and 2, the same call ImagesResource uses to look keys up.
			key = key.replace("bq", "");
			key = StringUtil.addStringLeft(key, "0", 2);
			image2ResidMap.put(key, resid);
			resNoMap.put(resid, imageNames[i]);
			resid2KeyMap.put(resid, key);
		}
		// Integer division comes first: 154 / 20 = 7, plus 0.1 gives 7.1, and ceil makes 8 pages.
		int emojPageCount = (int) Math.ceil((resids.length / pageSize) + 0.1);// 表情总页数
		for (int i = 0; i < emojPageCount; i++) {
			pagedEmojiLists.add(getData(i));
		}
	}

	public static Integer[] getBgImages() {

		return resids;
	}

	public static Map<String, Integer> getWeiXinToolImages2ResidMap() {
		return image2ResidMap;
	}
	
	public static Map<Integer,String> getResNoMap(){
		return resNoMap;
	}

	public static HashMap<Integer, String> getResid2KeyMap() {
		return resid2KeyMap;
	}

	private static Integer[] getData(int page) {
		// For page 7 of 154 icons, start is 140 and end 160 is clamped to 154, giving 14 icons
		// plus the delete icon.
		int startIndex = page * pageSize;
		int endIndex = startIndex + pageSize;
		if (endIndex > imageNames.length) {
			endIndex = imageNames.length;
		}
		List<Integer> emojList = new ArrayList<Integer>();

		emojList.addAll(Arrays.asList(resids).subList(startIndex, endIndex));
		// Each page ends with the delete icon, so a full page holds 21 ids.
		emojList.add(delIcon);
		return emojList.toArray(new Integer[emojList.size()]);
	}

	public static List<Integer[]> getPagedEmojiLists() {
		return pagedEmojiLists;
	}

}
