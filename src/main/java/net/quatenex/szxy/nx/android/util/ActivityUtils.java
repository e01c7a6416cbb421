/*
 * Lazily creates one shared registry that maps a caller-chosen mark to an Activity, so code can
 * later finish that Activity by its mark.
 */
package net.quatenex.szxy.nx.android.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ActivityUtils {

	private static ActivityUtils activityUtils;

	private Map<String, Activity> activityMap = new HashMap<String, Activity>();
	
	public static ActivityUtils getInstance() {
		if (activityUtils == null) {
			activityUtils = new ActivityUtils();
		}
		return activityUtils;
	}
	
	public void addActivity(String mark, Activity activity) {
		Activity act = activityMap.get(mark);
		// A mark already in use keeps its first Activity, and a later add under it is ignored
		// until delActivity removes the entry.
		if (act == null) {
			activityMap.put(mark, activity);
		}
	}
	
	public void delActivity(String mark) {
		Activity act = activityMap.get(mark);
		if (act != null) {
			if (!act.isDestroyed() && !act.isFinishing()) {
				act.finish(); 
			}
			activityMap.remove(mark); 
		}
	}
	
	
}
