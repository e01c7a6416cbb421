/*
 * Fills a grid with thumbnails of one post's images, one cell per path in imagePaths. Every cell
 * opens the same detail screen for the whole post, carrying shareContentDto and a source marker,
 * whichever image was tapped.
 */
package net.quatenex.szxy.nx.android.adapter.classShare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.classShare.ClassMsgDetailActivity;
import net.quatenex.szxy.nx.android.adapter.MBaseAdapter;
import net.quatenex.szxy.nx.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.view.imageview.AdaptImageView;

/**
 * 我发表的说说 的图片GridView 的 adapter
 *
 */

public class PersonalMsgGridImageAdapter extends MBaseAdapter {

    private final Activity context;

    private String[] imagePaths;

    private ShareContentDto shareContentDto;

    /**
     * Leaves imagePaths and shareContentDto null, which is why getCount checks imagePaths through
     * Validators.isEmpty before reading its length.
     */
    public PersonalMsgGridImageAdapter(Activity context){
         this.context = context;
    }

    public PersonalMsgGridImageAdapter(Activity context, String[] imagePaths, ShareContentDto shareContentDto){

        this.context = context;
        this.imagePaths = imagePaths;
        this.shareContentDto = shareContentDto;
    }


    @Override
    public int getCount() {
        if(!Validators.isEmpty(imagePaths)){
            return imagePaths.length;
        }
        return 0;
    }



    @Override
    public View getView(int position, View arg1, ViewGroup arg2) {

        // Inflates a fresh cell on every call and ignores the recycled view, so each cell gets its
        // own listener and image load for its own position.
        View view = LayoutInflater.from(context).inflate(R.layout.personal_share_item, null);

        AdaptImageView shareImage = (AdaptImageView)view.findViewById(R.id.shareImage);

        AnBitmapUtilsFace.displayLimit100dp(shareImage, imagePaths[position]);

        shareImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                intent.setFlags(262144);

                Bundle bundle = new Bundle();
                // The whole post goes into the extras, not the tapped path, so every image of the
                // grid opens the same post. The "fromWhere" extra marks the source as the personal
                // share list.
                bundle.putSerializable("shareContentDto", shareContentDto);
                intent.putExtra("fromWhere", "from_personal_share");
                intent.putExtras(bundle);

                intent.setClass(context, ClassMsgDetailActivity.class);
                context.startActivity(intent);
                // Called right after startActivity, which is when an override of the pending
                // transition takes effect.
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        return view;
    }
}
