package net.quatenex.szxy.nx.android.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * activity管理器
 */
public final class ActivityManager {
    /**
     * Copy-on-write lets the finish loops iterate over a snapshot. Adding or removing during a
     * loop then cannot throw ConcurrentModificationException.
     */
    private static List<Activity> activities = new CopyOnWriteArrayList<Activity>();

    /**
     * @Title: addActivity
     * @Description: 添加一个activity
     * @param activity
     * @return void
     */
    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * @Title: removeActivity
     * @Description: 移除一个activity
     * @param activity
     * @return void
     */
    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * @param classes 待结束的Activity类名
     * @Title: finishTopActivity
     * @Description: 结束最上面的一个activity
     * @return void
     */
    public static void finishTopActivity(Class<? extends Activity> classes) {
        // The last activity added is treated as the top one. At least one activity must be
        // registered.
        Activity activity = activities.get(activities.size() - 1);
        // Exact class match only; a subclass of the given class is not finished. The activity is
        // finished only if it was actually removed.
        if (activity.getClass().equals(classes) && activities.remove(activity)) {
            activity.finish();
        }
    }

    /**
     * @Title: finishAllActivities
     * @Description: 结束所有的activity
     * @return void
     */
    public static void finishAllActivities() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    /**
     * @param classes
     * @Title: finishAllActivitiesExceptOneActivity
     * @Description: 除指定activity不退出
     * @return void
     */
    public static void finishAllActivitiesExceptOneActivity(Class<? extends Activity> classes) {
        for (Activity activity : activities) {
            if (activity.getClass().equals(classes)) {
                continue;
            }
            activity.finish();
        }
    }

    /**
     * @param classes
     * @Title: finishActivities
     * @Description: 移除多个activity
     * @return void
     */
    public static void finishActivities(List<Class<? extends Activity>> classes) {
        // Matches are collected and removed once at the end, not inside the loops. A class listed
        // twice finishes its activities again.
        List<Activity> temps = new ArrayList<Activity>();
        for (Class<? extends Activity> clazz : classes) {
            for (Activity activity : activities) {
                if (activity.getClass().equals(clazz)) {
                    temps.add(activity);
                    activity.finish();
                }
            }
        }
        // Removing after the loops keeps the registry in step with the activities that were
        // finished.
        activities.removeAll(temps);
    }
}
