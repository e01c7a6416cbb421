/*
 * Shows the photos picked for a post in a grid, plus an add tile while fewer than maxNum are
 * picked. getCount adds that tile after the last photo, and getView decides per position whether
 * to draw the tile or a photo. The tile hides the keyboard and opens the photo picker dialog. A
 * photo opens the full-screen viewer at its index, and its delete button removes it from the
 * shared list and redraws. The grid uses one column while the list is empty and three once a photo
 * is drawn.
 */
package net.quatenex.szxy.nx.android.adapter.classShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.bitmap.BitmapDisplayConfig;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.image.viewPage.ViewImageActivity;
import net.quatenex.szxy.nx.android.adapter.MBaseAdapter;
import net.quatenex.szxy.nx.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.nx.android.util.LocalImageLoaderFace;

public class AlbumAdapter extends MBaseAdapter {
	private final Activity context;
	/**
	 * Held by reference, not copied, so removals made by the delete buttons change the caller's
	 * own list.
	 */
	private final List<String> selectedImageUrlList;
	private final GridView albumDisplayView;
	private final SelectPhotoDialog selectPhotoDialog;
	/**
	 * Width in pixels across the grid; each cell side is (width - 40) / 3, so a width of 700 gives
	 * 220-pixel square cells.
	 */
	private final int width;
	private final int maxNum;

	public AlbumAdapter(Activity context, GridView albumDisplayView,
			SelectPhotoDialog selectPhotoDialog, List<String> selectedImageUrlList, int width,
			int maxNum) {
		this.context = context;
		this.albumDisplayView = albumDisplayView;
		this.selectPhotoDialog = selectPhotoDialog;
		this.selectedImageUrlList = selectedImageUrlList;
		this.width = width;
		this.maxNum = maxNum;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_picture_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.album_item_photo);
			holder.delete = (Button) convertView.findViewById(R.id.album_item_delete);
			holder.text = (TextView) convertView.findViewById(R.id.album_item_text);
			// Hint text (add photos, at most maxNum); it is only made visible on the add tile
			// while no photo is picked.
			holder.text.setText("\t添加照片 \n" + "\t最多" + maxNum + "张");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((width - 40) / 3,
					(width - 40) / 3);
			holder.image.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int size = selectedImageUrlList.size();

		// Only the position just past the last photo becomes the add tile, and only below the
		// limit. With maxNum 9 and 3 photos, position 3 is the tile; with 9 photos there is no
		// tile.
		if (size < maxNum && position == size) {
			if (size == 0) {
				// With no photos the add tile and its hint stand alone in a single column; drawing
				// any photo cell sets the grid back to three columns.
				albumDisplayView.setNumColumns(1);
				holder.text.setVisibility(View.VISIBLE);
			} else {
				holder.text.setVisibility(View.GONE);
			}

			holder.delete.setVisibility(View.GONE);
			holder.image.setImageDrawable(null);
			holder.image.setBackgroundResource(R.drawable.btn_add_photo);
			holder.image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The soft keyboard is closed first so it does not cover the picker dialog.
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					selectPhotoDialog.show();
				}
			});
		} else {
			albumDisplayView.setNumColumns(3);
			holder.text.setVisibility(View.GONE);
			holder.image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, ViewImageActivity.class);
					// The whole current list goes to the viewer as an array, with this cell's
					// position as the start index.
					intent.putExtra("image_urls", selectedImageUrlList
							.toArray(new String[selectedImageUrlList.size()]));
					intent.putExtra("image_index", position);
					intent.putExtra("param.loadtype", 1);
					context.startActivity(intent);
				}
			});
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setBitmapMaxHeight((width - 40) / 3);
			config.setBitmapMaxWidth((width - 40) / 3);
			LocalImageLoaderFace.display(holder.image, selectedImageUrlList.get(position), config);
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by the position captured when the cell was bound, then redraws;
					// getCount then shrinks and can bring the add tile back.
					selectedImageUrlList.remove(position);
					notifyDataSetChanged();
				}
			});

		}
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		Button delete;
		TextView text;
	}

	@Override
	public int getCount() {
		int count = selectedImageUrlList.size();
		// Capped at maxNum when full; otherwise one extra cell for the add tile, so 0 photos give
		// 1 cell and 4 photos give 5.
		if (count >= maxNum) {
			count = maxNum;
		} else {
			count += 1;
		}

		return count;
	}

}
