/*
 * Renders each class circle as a list row and wires a click handler on that row. Each row shows
 * the circle's picture, name, latest reply title, today's reply count, member count and up to five
 * member head icons. The adapter keeps a reference to the caller's list and reads it on every
 * getCount and getView call. notifyDataSetChanged(List) swaps that reference before asking the
 * list view to redraw. A click with no logged-in user opens LoginActivity; otherwise it records
 * the module use and opens the circle through XYSDK when a given package is installed, or in
 * WebActivity from a URL that XYSDK builds.
 */
package net.quatenex.szxy.nx.android.adapter.classShare;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrorel.school.add.xxt.jar.StringUtils;
import com.talrorel.school.add.xxt.jar.XYSDK;

import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.WebActivity;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.classCircle.QuatenexCircle;
import net.quatenex.szxy.nx.android.enums.ModuleType;
import net.quatenex.szxy.nx.android.model.ModuleMiningModel;
import net.quatenex.szxy.nx.android.model.StartActivityModel;
import net.quatenex.szxy.nx.android.resourse.XiaoYuanJiaResource;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class CircleAdapter extends BaseAdapter {
	/**
	 * Held as an Activity rather than a plain Context because the click handlers call
	 * startActivity and overridePendingTransition on it.
	 */
	private final Activity context;
	private final LoginedUser loginedUser;

	/**
	 * The adapter reads the caller's list directly, so the list must be non-null (getCount calls
	 * size() on it), and changes to it show on the next redraw.
	 */
	private List<QuatenexCircle> circleList;

	public CircleAdapter(Activity context, LoginedUser loginedUser, List<QuatenexCircle> circleList) {
		super();
		this.context = context;
		this.loginedUser = loginedUser;
		this.circleList = circleList;
	}

	@Override
	public int getCount() {
		return circleList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so headIconLayout starts empty and the icons
		// added below are never stacked on icons from an earlier row.
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_4_circle_item, null);
		ImageView circleImage = (ImageView) view.findViewById(R.id.circleImage);
		RelativeLayout circleLayout = (RelativeLayout) view.findViewById(R.id.circleLayout);
		TextView circleName = (TextView) view.findViewById(R.id.circleName);
		TextView newReplyTitle = (TextView) view.findViewById(R.id.newReplyTitle);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout01);
		LinearLayout headIconLayout = (LinearLayout) view.findViewById(R.id.headIconLayout);
		TextView todayReplySendCount = (TextView) view.findViewById(R.id.todayReplySendCount);
		TextView userCount = (TextView) view.findViewById(R.id.userCount);

		// Declared final so the anonymous click listener below can capture it; each row's listener
		// therefore opens the circle of its own position.
		final QuatenexCircle circle = circleList.get(position);
		// Position 0 and every other position build the row with the same steps; the switch only
		// keeps the first row's code separate.
		switch (position) {
			case 0:
				List<String> headImageUrls = circle.getHeadImageUrls();
				if (headImageUrls != null) {
					int ivNum = headImageUrls.size();
					// At most five head icons are shown: with 7 URLs ivNum becomes 5 and URLs 6
					// and 7 are dropped, and with 3 URLs all three are shown; a null list shows no
					// icons.
					if (ivNum >= 5) {
						ivNum = 5;
					}
					// 26 dp converted to pixels for the current screen density; every icon gets
					// this size as both width and height.
					float px100 = DisplayUtils.getPxByDp(context, 26);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					for (int i = 0; i < ivNum; i++) {
						ImageView headImage = new ImageView(context);
						params.width = (int) px100;
						params.height = (int) px100;

						Resources r = context.getResources();
						// The default picture is decoded on each pass and given as both bitmap
						// arguments to displayRound, which loads the head image URL into the new
						// icon.
						Bitmap emptyBitmap = BitmapFactory.decodeResource(r, R.drawable.photo_default_imassgelist);
						AnBitmapUtilsFace.displayRound(headImage, headImageUrls.get(i), emptyBitmap, emptyBitmap, true);
						// From the second icon on, a 6 dp left margin is set on the shared params
						// object before the icon is added.
						if (i != 0) {
							params.leftMargin = (int) DisplayUtils.getPxByDp(context, 6);
							headIconLayout.addView(headImage, params);
						} else {
							headIconLayout.addView(headImage, params);
						}
					}
				}
				Resources r = context.getResources();
				Bitmap emptyBitmap = BitmapFactory.decodeResource(r, R.drawable.img_quanzi_default);
				// The circle picture is loaded the same way, with img_quanzi_default given as both
				// bitmap arguments.
				AnBitmapUtilsFace.display(circleImage, circle.getImageUrl(), emptyBitmap, emptyBitmap, true);
				circleName.setText(circle.getCircleName());
				newReplyTitle.setText(circle.getNewReplyTitle());
				// The counts are turned to text by string concatenation, so setText receives a
				// String.
				todayReplySendCount.setText(circle.getTodayReplySendCount() + "");
				userCount.setText(circle.getUserCount() + "");
				linearLayout.setVisibility(View.VISIBLE);
				circleLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// loginedUser is fixed at construction, so the login check uses the state
						// from when the adapter was made, not from click time.
						if (loginedUser != null) {
							// Records the use of the circle module for this user before anything
							// is opened.
							ModuleMiningModel.instance(context).addMpModuleMining(ModuleType.XYJ_CIRCLE, loginedUser);
							// The install check picks the path: installed opens through
							// XYSDK.appOpenXY with the full parameter map, not installed asks
							// XYSDK.getUrl for a URL built from circleId alone.
							boolean installed = StartActivityModel.getInstalledApps("com.talrorel.school.add", context);
							if (installed) {
								String roleScope = XiaoYuanJiaResource.getRole(loginedUser);
								HashMap<String, String> hashMap = new HashMap<String, String>();

								hashMap.put("needJoin", "1");
								hashMap.put("roleScope", roleScope);
								hashMap.put("uId", loginedUser.getUserId());
								hashMap.put("from", "23");
								hashMap.put("type", "8");
								hashMap.put("circleId", circle.getCircleId());

								XYSDK.appOpenXY(context, "1", hashMap);
								// overridePendingTransition has to follow the activity start
								// directly for Android to apply the slide animation to that
								// transition.
								context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
							} else {// 打开webview
								HashMap<String, String> hashMap = new HashMap<String, String>();

								hashMap.put("circleId", circle.getCircleId());

								String url = XYSDK.getUrl(context, "1",
										hashMap);
								Log.e("......................", "...." + url);
								// When XYSDK returns no URL, the click only logs and opens
								// nothing.
								if (!StringUtils.isEmpty(url)) {
									WebActivity.launcher(context, url);
									context.overridePendingTransition(
											R.anim.pull_in_right,
											R.anim.push_out_left);
								}
							}
						} else {
							// With no user, a short toast is shown and LoginActivity started;
							// FLAG_ACTIVITY_NO_USER_ACTION keeps Android from calling
							// onUserLeaveHint on the activity being left.
							ToastUtils.displayTextShort(context, "请登录");
							Intent intent = new Intent();
							intent.setClass(context, LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							context.startActivity(intent);
							context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						}
					}
				});
				break;

			// Rows 1 onward are built with the same steps and values as row 0, including the
			// five-icon cap, the 26 dp icons and the same click behaviour.
			default:
				List<String> defaultheadImageUrls = circle.getHeadImageUrls();
				if (defaultheadImageUrls != null) {
					int ivNum = defaultheadImageUrls.size();
					if (ivNum >= 5) {
						ivNum = 5;
					}
					float px100 = DisplayUtils.getPxByDp(context, 26);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					for (int i = 0; i < ivNum; i++) {
						ImageView headImage = new ImageView(context);
						params.width = (int) px100;
						params.height = (int) px100;

						Resources defaultresource = context.getResources();
						Bitmap defaultemptyBitmap = BitmapFactory.decodeResource(defaultresource,
								R.drawable.photo_default_imassgelist);
						AnBitmapUtilsFace.displayRound(headImage,
								defaultheadImageUrls.get(i), defaultemptyBitmap,
								defaultemptyBitmap, true);
						if (i != 0) {
							params.leftMargin = (int) DisplayUtils.getPxByDp(
									context, 6);
							headIconLayout.addView(headImage, params);
						} else {
							headIconLayout.addView(headImage, params);
						}
					}
				}
				Resources defaultresource = context.getResources();
				Bitmap defaultemptyBitmap = BitmapFactory.decodeResource(
						defaultresource, R.drawable.img_quanzi_default);
				AnBitmapUtilsFace.display(circleImage, circle.getImageUrl(),
						defaultemptyBitmap, defaultemptyBitmap, true);
				circleName.setText(circle.getCircleName());
				newReplyTitle.setText(circle.getNewReplyTitle());
				todayReplySendCount.setText(circle.getTodayReplySendCount() + "");
				userCount.setText(circle.getUserCount() + "");
				linearLayout.setVisibility(View.VISIBLE);
				circleLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (loginedUser != null) {
							ModuleMiningModel.instance(context).addMpModuleMining(ModuleType.XYJ_CIRCLE, loginedUser);
							boolean installed = StartActivityModel.getInstalledApps(
									"com.talrorel.school.add", context);
							if (installed) {
								String roleScope = XiaoYuanJiaResource.getRole(loginedUser);
								HashMap<String, String> hashMap = new HashMap<String, String>();

								hashMap.put("needJoin", "1");
								hashMap.put("roleScope", roleScope);
								hashMap.put("uId", loginedUser.getUserId());
								hashMap.put("from", "23");
								hashMap.put("type", "8");
								hashMap.put("circleId", circle.getCircleId());
								XYSDK.appOpenXY(context, "1", hashMap);
								context.overridePendingTransition(
										R.anim.pull_in_right, R.anim.push_out_left);
							} else {// 打开webview
								HashMap<String, String> hashMap = new HashMap<String, String>();

								hashMap.put("circleId", circle.getCircleId());

								String url = XYSDK.getUrl(context, "1",
										hashMap);
								Log.e("......................", "...." + url);
								if (!StringUtils.isEmpty(url)) {
									WebActivity.launcher(context, url);
									context.overridePendingTransition(
											R.anim.pull_in_right,
											R.anim.push_out_left);
								}
							}
						} else {
							ToastUtils.displayTextShort(context, "请登录");
							Intent intent = new Intent();
							intent.setClass(context, LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							context.startActivity(intent);
							context.overridePendingTransition(R.anim.pull_in_right,
									R.anim.push_out_left);
						}
					}
				});
				break;
		}
		return view;
	}

	/**
	 * The list reference is replaced before the framework's notifyDataSetChanged runs, so the
	 * redraw's getCount and getView already read the new list; passing null makes the next
	 * getCount throw.
	 */
	public void notifyDataSetChanged(List<QuatenexCircle> zdoftCircleList) {
		this.circleList = zdoftCircleList;
		super.notifyDataSetChanged();
	}
}
