/*
 * Converts between screen units and reads view and task state. The dp and sp conversions each
 * fetch fresh DisplayMetrics from the Activity's default display and multiply or divide by its
 * density or scaledDensity, so every call reflects the current configuration. getRealPx instead
 * scales a value against a reference width of 720 pixels.
 */
package net.quatenex.szxy.nx.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import java.util.List;

public abstract class DisplayUtils {
    /**
     * 获取当前Activity的显示数据
     * 
     * @param activity
     * @return
     */
    @SuppressWarnings("deprecation")
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm;
    }

    /**
     * 将dp转换成px
     * 
     * @param dpValue
     * @return
     */
    public static float getPxByDp(Activity activity, float dpValue) {
        // density is pixels per dp, so on a screen with density 2.0, 16 dp gives 32.0 px; the
        // result is not rounded.
        final float scale = getDisplayMetrics(activity).density;

        return dpValue * scale;
    }

    /**
     * 根据手机的分辨率将px(像素)转成dp
     * 
     * @param activity
     * @param pxValue
     * @return
     */
    public static float getDpByPx(Activity activity, float pxValue) {
        final float scale = getDisplayMetrics(activity).density;

        return pxValue / scale;
    }

    /**
     * 将sp值转换为px值
     * 
     * @param spValue
     * @return
     */
    public static float getPxBySp(Activity activity, float spValue) {
        // scaledDensity also includes the user's font-size setting, so sp results can differ from
        // dp results on the same screen.
        final float fontScale = getDisplayMetrics(activity).scaledDensity;

        return spValue * fontScale;
    }

    /**
     * 将px值转换为sp值
     * 
     * @param pxValue
     * @return
     */
    public static float getSpByPx(Activity activity, float pxValue) {
        final float fontScale = getDisplayMetrics(activity).scaledDensity;

        return pxValue / fontScale;
    }

    /**
     * 根据手机的分辨率从PX(像素)的单位转成实际高度(以720为基准)
     * 
     * @param activity
     * @param pxValue
     * @return
     */
    public static int getRealPx(Activity activity, int pxValue) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        // Multiplying before dividing keeps precision in integer arithmetic. On a display 1080
        // pixels wide, 100 gives 108000 / 720 = 150, and any remainder is dropped.
        return (display.getWidth() * pxValue) / 720;
    }
    
    /**
     * 获得view的高度
     * 
     * @param view
     * @param isGetMeasuredHeight
     * @return
     */
    public static int getViewHeight(View view, boolean isGetMeasuredHeight) {
        if (view == null) {
            return 0;
        }
        int height;
        if (isGetMeasuredHeight) {
            // Both branches measure with two identical unspecified specs of size 0, so the view
            // reports the height it wants with no limit from a parent, whichever flag is passed.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h);
            height = view.getMeasuredHeight();
        } else {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(h, w);
            height = view.getMeasuredHeight();
        }
        return height;
    }
    
    /**
     * @Description 判断Activity是否在前台
     * @param context
     * @return
     */
    public static boolean isForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested. The result is true when that task's top Activity belongs
		// to this app's package, and false when the list is empty.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
    }
}
