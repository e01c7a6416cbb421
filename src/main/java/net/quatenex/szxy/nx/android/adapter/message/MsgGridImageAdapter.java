/*
 * Shows a grid of images from a path array, inflating gridview_msg_item for each cell and loading
 * each picture with Universal Image Loader. Non-"http" paths are read as local files. Tapping a
 * cell opens ViewImageActivity with every path, the tapped index and load type 5. The
 * single-argument constructor leaves imagePaths null.
 */
package net.quatenex.szxy.nx.android.adapter.message;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.image.viewPage.ViewImageActivity;
import net.quatenex.szxy.nx.android.adapter.MBaseAdapter;
import net.quatenex.szxy.nx.android.view.imageview.AdaptImageView;

public class MsgGridImageAdapter extends MBaseAdapter {

    private final Context context;
    private String[] imagePaths;

    public MsgGridImageAdapter(Context context) {
        this.context = context;
    }

    public MsgGridImageAdapter(Context context, String[] imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        // The cell count is the array length unless Validators.isEmpty reports the array empty, in
        // which case no cells are shown.
        if (!Validators.isEmpty(imagePaths)) {
            return imagePaths.length;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on each call and convertView is unused, so each image view starts
        // fresh.
        View view = LayoutInflater.from(context).inflate(R.layout.gridview_msg_item, null);

        AdaptImageView image = (AdaptImageView) view.findViewById(R.id.shareImage);

        if (!imagePaths[position].startsWith("http")) {
            ImageLoader.getInstance().displayImage("file://" + imagePaths[position], image);
        } else {
            ImageLoader.getInstance().displayImage(imagePaths[position], image);
        }

        // The listener captures the final position, so it opens the viewer at this cell's image.
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(context, ViewImageActivity.class);
                intent.putExtra("image_urls", imagePaths);
                intent.putExtra("image_index", position);
                // Load type 5 is the same value that LeaveGridImageAdapter sends.
                intent.putExtra("param.loadtype", 5);
                context.startActivity(intent);
            }
        });

        return view;
    }
}
