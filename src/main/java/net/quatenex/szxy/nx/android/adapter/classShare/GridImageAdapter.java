/*
 * Shows a share's image paths in a grid and opens the full-screen viewer when one is tapped. A
 * single image is drawn in image mode 1 through a display call limited to 200dp. Several images go
 * to Universal Image Loader, and local paths get a file scheme first. The viewer gets every path,
 * the tapped index and the logged-in user.
 */
package net.quatenex.szxy.nx.android.adapter.classShare;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.image.viewPage.ViewImageActivity;
import net.quatenex.szxy.nx.android.adapter.MBaseAdapter;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.view.imageview.AdaptImageView;

public class GridImageAdapter extends MBaseAdapter {
	private final Context context;
	private String[] imagePaths;
	private LoginedUser loginedUser;

	public GridImageAdapter(Context context, String[] imagePaths, LoginedUser loginedUser) {
		this.context = context;
		this.imagePaths = imagePaths;
		this.loginedUser = loginedUser;
	}

	public GridImageAdapter(Context context) {
		this.context = context;
	}
	@Override
	public int getCount() {
		if (!Validators.isEmpty(imagePaths)) {
			return imagePaths.length;
		} else {
			return 0;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a new cell is inflated on every call.
		View contentView = LayoutInflater.from(context).inflate(R.layout.gridview_share_item, null);
		AdaptImageView imageView = (AdaptImageView) contentView.findViewById(R.id.shareImage);
		// The layout depends on the total count, not on the position: a lone image takes mode 1
		// and the limited display.
		if (imagePaths.length == 1) {
			imageView.setImageMode(1);
			AnBitmapUtilsFace.displayLimit200dp(imageView, imagePaths[position]);
		} else {
			if (!imagePaths[position].startsWith("http")) {
				ImageLoader.getInstance().displayImage("file://" + imagePaths[position], imageView);
			} else {
				ImageLoader.getInstance().displayImage(imagePaths[position], imageView);
			}
		}
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(context, ViewImageActivity.class);
				// Passes the full array so the viewer can page through every image, starting at
				// the tapped one.
				intent.putExtra("image_urls", imagePaths);
				intent.putExtra("image_index", position);
				intent.putExtra("param.loadtype", 3);
				intent.putExtra("param.logined_user", loginedUser);
				context.startActivity(intent);
			}
		});
		return contentView;
	}

}
