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

public class LeaveGridImageAdapter extends MBaseAdapter {

    private final Context context;
    private String[] imagePaths;

    public LeaveGridImageAdapter(Context context, String[] imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        // The cell count is the array length unless Validators.isEmpty reports the array empty, in
        // which case there are no cells.
        if (!Validators.isEmpty(imagePaths)) {
            return imagePaths.length;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh cell is inflated on every call and convertView is ignored, so no state carries
        // over between cells.
        View view = LayoutInflater.from(context).inflate(R.layout.gridview_leave_item, null);

        AdaptImageView image = (AdaptImageView) view.findViewById(R.id.shareImage);

        if (!imagePaths[position].startsWith("http")) {
            ImageLoader.getInstance().displayImage("file://" + imagePaths[position], image);
        } else {
            ImageLoader.getInstance().displayImage(imagePaths[position], image);
        }

        image.setOnClickListener(new ImageViewClickListener(position));

        return view;
    }

    /**
     * Stores the cell's position when the listener is created, so each cell opens the viewer at
     * its own image.
     */
    class ImageViewClickListener implements View.OnClickListener {

        private int position;

        public ImageViewClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setClass(context, ViewImageActivity.class);
            intent.putExtra("image_urls", imagePaths);
            intent.putExtra("image_index", position);
            // Load type 5 is passed as-is; MsgGridImageAdapter sends the same value for its
            // images.
            intent.putExtra("param.loadtype", 5);
            context.startActivity(intent);
        }
    };
}
