/*
 * Fills a grid with one thumbnail per URL in picUrls. Whether the shared ClassPhoto has a
 * non-empty local URL picks the loader for every cell: LocalImageLoaderFace.display80 for local
 * images, otherwise the universal ImageLoader. Tapping a thumbnail opens ViewImageActivity with
 * the whole URL array, the tapped index and the logged-in user, so the viewer can page through all
 * images from the one tapped.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.image.viewPage.ViewImageActivity;
import net.quatenex.szxy.nx.android.entity.ClassPhoto;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.LocalImageLoaderFace;

import org.apache.commons.lang.StringUtils;

public class PhotoGridviewAdapter extends BaseAdapter {

    private final Context context;
    private final String[] picUrls;
    /**
     * Read only to choose between local and web loading. One value covers all cells, so the grid
     * is never a mix of the two.
     */
    private final ClassPhoto classPhoto;
    private final LoginedUser loginedUser;

    public PhotoGridviewAdapter(Context context, String[] picUrls, ClassPhoto classPhoto, LoginedUser loginedUser) {
        this.context = context;
        this.picUrls = picUrls;
        this.classPhoto = classPhoto;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        return picUrls.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call, and the recycled view argument is replaced.
        view = LayoutInflater.from(context).inflate(R.layout.photo_gridview_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.photoImage);

        // StringUtils.isEmpty is true for both null and "", so a missing local URL takes the
        // web-loading branch.
        if(!StringUtils.isEmpty(classPhoto.getLocalUrl())) {
            LocalImageLoaderFace.display80(imageView, picUrls[position]);
            Log.d("picUrls", picUrls[position]);
        } else {
            ImageLoader.getInstance().displayImage(picUrls[position], imageView);
            Log.d("picUrlsWeb", picUrls[position]);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, ViewImageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // Passes the full array plus the position, so tapping the third cell opens the
                // viewer at index 2 with every image available.
                intent.putExtra("image_urls", picUrls);
                intent.putExtra("param.logined_user", loginedUser);
                intent.putExtra("image_index", position);
                intent.putExtra("param.loadtype", 3);
                context.startActivity(intent);
            }
        });

        return view;
    }
}
