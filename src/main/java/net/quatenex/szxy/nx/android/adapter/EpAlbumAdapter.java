/*
 * Feeds a grid of picked image paths and, while below the maximum, one trailing add tile. getCount
 * gives one cell per image, plus an extra cell when fewer than imgMaxNum images are held. getView
 * tells the add tile from image cells by position: the add tile opens the photo dialog, an image
 * opens the full-screen viewer, and its delete button removes it from the shared list. After a
 * deletion or an add tap it calls the callback with an empty Params, and callers push new data
 * through notifyDataSetChanged(list, max, flag).
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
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
import net.quatenex.szxy.nx.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.util.LocalImageLoaderFace;

public class EpAlbumAdapter extends MBaseAdapter {
    private Activity context;
    /**
     * When true the grid is read-only: the add tile is blank and does nothing on click, and image
     * cells show the success button instead of delete.
     */
    private boolean successFlag;
    private GridView albumDisplayView;
    private SelectPhotoDialog selectPhotoDialog;
    private List<String> selectedImageUrlList;

    private Callback2 callback;
    private int imgMaxNum;

    /**
     * Width in pixels from which cell sizes are derived: each photo is a square of side (width -
     * 46) / 4, so 1080 gives 258.
     */
    private int width;

    public EpAlbumAdapter(Activity context, GridView albumDisplayView,
                          SelectPhotoDialog selectPhotoDialog, List<String> selectedImageUrlList,
                          int width, int imgMaxNum, boolean successFlag, Callback2 callback) {

        super();
        this.context = context;
        this.albumDisplayView = albumDisplayView;
        this.selectPhotoDialog = selectPhotoDialog;
        this.selectedImageUrlList = selectedImageUrlList;
        this.width = width;
        this.imgMaxNum = imgMaxNum;
        this.successFlag = successFlag;
        this.callback = callback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = getViewMayCache(convertView, R.layout.gridview_picture_ep_item);

        final ImageView photoImage = (ImageView) convertView.findViewById(R.id.album_item_photo);
        final Button deleteButton = (Button) convertView.findViewById(R.id.album_item_delete);
        final Button successButton = (Button) convertView.findViewById(R.id.album_item_success);
        final TextView textView = (TextView) convertView.findViewById(R.id.album_item_text);
        photoImage.setLayoutParams(new RelativeLayout.LayoutParams((width - 46) / 4, (width - 46) / 4));

        int imgNum = selectedImageUrlList.size();
        // The add tile is the cell just past the last image and exists only below the maximum;
        // with 3 of 9 images it sits at position 3.
        if (imgNum < imgMaxNum && position == imgNum) {
            if (imgNum == 0) {
                // With no images the grid collapses to one column, so the add tile shows alone
                // with the limit hint.
                albumDisplayView.setNumColumns(1);
                textView.setVisibility(View.VISIBLE);
                textView.setHint("最多" + imgMaxNum + "张");
            } else {
                textView.setVisibility(View.GONE);
            }
            deleteButton.setVisibility(View.GONE);
            successButton.setVisibility(View.GONE);
            // Clears any photo left from a recycled image cell before the tile background is
            // applied.
            photoImage.setImageDrawable(null);

            if (successFlag) {
                photoImage.setBackgroundResource(R.color.color_transparent);
                photoImage.setOnClickListener(null);
            } else {
                photoImage.setBackgroundResource(R.drawable.btn_add_photo);

                photoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the soft keyboard first so it does not cover the dialog.
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        selectPhotoDialog.show();
                        Params params = new Params();
                        callback.callback(params);
                    }
                });
            }
        } else {
            // Switches back to four columns once images are present; the grid's column count is
            // set from inside getView each time a cell binds.
            albumDisplayView.setNumColumns(4);
            textView.setVisibility(View.GONE);
            photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, ViewImageActivity.class);
                    intent.putExtra("image_urls",
                            selectedImageUrlList.toArray(new String[selectedImageUrlList.size()]));
                    intent.putExtra("image_index", position);
                    intent.putExtra("param.loadtype", 4);
                    context.startActivity(intent);
                }
            });
            LocalImageLoaderFace.unEnableCache();
            // Caps the decoded bitmap at the cell size computed above.
            BitmapDisplayConfig con = new BitmapDisplayConfig();
            con.setBitmapMaxHeight((width - 46) / 4);
            con.setBitmapMaxWidth((width - 46) / 4);
            LocalImageLoaderFace.display(photoImage, selectedImageUrlList.get(position), con);

            if (successFlag) {
                deleteButton.setVisibility(View.GONE);
                successButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                successButton.setVisibility(View.GONE);
            }

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by index, so position must still match the list;
                    // notifyDataSetChanged then rebinds every cell, giving each a listener with
                    // its new position.
                    selectedImageUrlList.remove(position);
                    notifyDataSetChanged();
                    Params params = new Params();
                    callback.callback(params);
                }
            });
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // With imgMaxNum 9, 4 images give 5 cells and 9 or more give 9 cells with no add tile.
        int imgNum = selectedImageUrlList.size();
        if (imgNum >= imgMaxNum) {
            return imgMaxNum;
        } else {
            return imgNum + 1;
        }
    }

    private View getViewMayCache(View convertView, int layoutId) {
        if (convertView != null) {
            return convertView;
        }

        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * Swaps in the new list, limit and flag, then refreshes so the grid redraws from them.
     */
    public void notifyDataSetChanged(List<String> selectedImageUrlList, int imgMaxNum, boolean successFlag) {
        this.selectedImageUrlList = selectedImageUrlList;
        this.imgMaxNum = imgMaxNum;
        this.successFlag = successFlag;
        super.notifyDataSetChanged();
    }

}
