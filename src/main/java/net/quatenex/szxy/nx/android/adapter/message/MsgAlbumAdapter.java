/*
 * Backs a photo-picking grid for a message, allowing at most five photos. The cells are the
 * selected paths in selectedImageUrlList followed by one add button, which is shown only while
 * fewer than five photos are chosen. getCount and getView both read that shared list, and each
 * cell's delete button removes its entry from the list and refreshes the grid. The add cell hides
 * the soft keyboard and shows selectPhotoDialog. A photo cell opens ViewImageActivity at its
 * index. getView also switches the grid to one column when it holds only the add cell, and to
 * three columns otherwise.
 */
package net.quatenex.szxy.nx.android.adapter.message;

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
import net.quatenex.szxy.nx.android.adapter.MBaseAdapter;
import net.quatenex.szxy.nx.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.LocalImageLoaderFace;

public class MsgAlbumAdapter extends MBaseAdapter {

    private final Activity context;
    private final GridView albumDisplayView;
    private final SelectPhotoDialog selectPhotoDialog;
  
    /**
     * The width from which cell and bitmap sizes are computed.
     */
    private final int width;

    /**
     * This list belongs to the caller; the delete buttons change it in place, so the caller sees
     * the removals.
     */
    private final List<String> selectedImageUrlList;

    public MsgAlbumAdapter(Activity context, GridView albumDisplayView, SelectPhotoDialog selectPhotoDialog, List<String> selectedImageUrlList, int width) {
        this.context = context;
        this.albumDisplayView = albumDisplayView;
        this.selectPhotoDialog = selectPhotoDialog;
        this.selectedImageUrlList = selectedImageUrlList;
        this.width = width;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // The holder and the square cell size are set up only once per inflated view; recycled
        // views reuse both through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_msg_picture_item, null);

            viewHolder = new ViewHolder();

            viewHolder.image = (ImageView) convertView.findViewById(R.id.album_item_photo);
            viewHolder.delete = (Button) convertView.findViewById(R.id.album_item_delete);
            viewHolder.text = (TextView) convertView.findViewById( R.id.album_item_text);

            //图片
            int padding = (int) DisplayUtils.getPxByDp(context, 123);
            // Each side is (width - padding) / 3. For example, if width is 1080 and padding comes
            // to 246, each cell is 278 by 278.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((width - padding) / 3, (width - padding) / 3);
            viewHolder.image.setLayoutParams(layoutParams);
     
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.text.setText("最多5张");

        int photoNum = selectedImageUrlList.size();
        //最多5张图片
        if (photoNum < 5 && position == photoNum) {
            if (photoNum == 0) {
                // 没有图片时添加按钮单独占一列
                albumDisplayView.setNumColumns(1);
                viewHolder.text.setVisibility(View.VISIBLE);
            } else {
                viewHolder.text.setVisibility(View.GONE);
            }

            viewHolder.delete.setVisibility(View.GONE);
            // This clears any photo drawable left from a recycled photo cell, so the add-button
            // background shows through.
            viewHolder.image.setImageDrawable(null);
            viewHolder.image.setBackgroundResource(R.drawable.btn_add_photo);
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // Only the dialog is shown here; the grid changes once the caller updates the
                    // list and refreshes.
                    selectPhotoDialog.show();
                }
            });
        } else {
            // Binding any photo cell sets the grid back to three columns after the single-column
            // empty state.
            albumDisplayView.setNumColumns(3);
            viewHolder.text.setVisibility(View.GONE);

            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, ViewImageActivity.class);
                    // The viewer gets an array snapshot of the current paths and starts at this
                    // cell's position.
                    intent.putExtra("image_urls", selectedImageUrlList.toArray(new String[selectedImageUrlList.size()]));
                    intent.putExtra("image_index", position);
                    intent.putExtra("param.loadtype", 1);
                    context.startActivity(intent);
                }
            });

            /** 限制大小，减轻内存消耗，防止OOM，提高速度  */
            BitmapDisplayConfig config = new BitmapDisplayConfig();
            // With width 1080, the decoded bitmap is capped at (1080 - 240) / 3 = 280 on each
            // side.
            config.setBitmapMaxHeight((width - 240) / 3);
            config.setBitmapMaxWidth((width - 240) / 3);
            LocalImageLoaderFace.display(viewHolder.image, selectedImageUrlList.get(position), config);

            viewHolder.delete.setVisibility(View.VISIBLE);
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the path at the bound position, then redraws. The count recomputes,
                    // so going from 5 photos to 4 brings the add cell back as cell 4.
                    selectedImageUrlList.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }

    /**
     * The count is the number of photos plus one add cell, capped at 5. For example, 0 photos
     * gives 1, 3 gives 4, 4 gives 5 and 5 gives 5.
     */
    @Override
    public int getCount() {
        int sum = 0;

        int photoCount = selectedImageUrlList.size();
        if (photoCount >= 5) {
            sum = 5;
        } else {
            sum = photoCount + 1;
        }
        return sum;
    }

    /**
     * Caches a cell's child views in its tag so recycled cells skip findViewById.
     */
    class ViewHolder {
        ImageView image;
        TextView text;
        Button delete;
    }
}
