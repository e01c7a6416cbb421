/*
 * Lists education news items, using a view holder so each row's views are looked up only once.
 * Each row shows a picture, a time, the title, the modification day and the remark. Tapping a row
 * opens NewsContentActivity with the item passed as a serializable extra under "eduNews", then
 * slides the new screen in from the right.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.utils.Validators;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.webview.NewsContentActivity;
import net.quatenex.szxy.nx.android.entity.EduNews;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;

public class EduNewsListViewAdapter extends BaseAdapter {

    private final Activity context;

    /**
     * Final, and never null after construction, so getCount and getView can read it without
     * checks.
     */
    private final ArrayList<EduNews> itemList;

    public EduNewsListViewAdapter(Activity context, ArrayList<EduNews> itemList) {
        super();
        // Rejects a null list at construction rather than failing later in getCount.
        if (itemList == null) {
            throw new NullPointerException("itemList is null");
        }
        this.context = context;
        this.itemList = itemList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null because clicks are handled by each row's own listener, not through item
        // lookup.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A view is inflated only when there is nothing to recycle; recycled rows get their holder
        // back from the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.edu_news_item, null);

            viewHolder = new ViewHolder();
            viewHolder.picture = (ImageView) convertView.findViewById(R.id.pictureContent);
            viewHolder.t1 = (TextView) convertView.findViewById(R.id.timeText);
            viewHolder.t2 = (TextView) convertView.findViewById(R.id.news_tltle);
            viewHolder.t3 = (TextView) convertView.findViewById(R.id.dayTime);
            viewHolder.t4 = (TextView) convertView.findViewById(R.id.Partcontent);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageView picture = viewHolder.picture;
        TextView timeText = viewHolder.t1;
        TextView newsTitle = viewHolder.t2;
        TextView dayTime = viewHolder.t3;
        TextView partContent = viewHolder.t4;

        final EduNews eduNews = itemList.get(position);

        //图片加载
        if (Validators.isEmpty(eduNews.getPictureURL())) {
            picture.setBackgroundResource(R.drawable.img_photo00);
        }
        BitmapUtils.loadImg4Url(context, picture, eduNews.getPictureURL(), R.drawable.img_photo00);

        //时间
        if (eduNews.getPublishTime() == null) {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");//设置日期格式
            timeText.setText(df.format(new Date()));
        } else {
            timeText.setText(DateUtils.date2StringBySecond(eduNews.getPublishTime()));
        }

        newsTitle.setText(eduNews.getTitle());
        // The day text comes from the modify time, not the publish time.
        dayTime.setText(DateUtils.date2StringByDay(eduNews.getModifyTime()));
        partContent.setText(eduNews.getRemark());
        // The listener is set again on every bind, so a recycled row opens the news item it
        // currently shows, captured as the final eduNews.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setFlags(262144);
                intent.setClass(context, NewsContentActivity.class);
                Bundle bundle = new Bundle();
                // putSerializable requires EduNews to be Serializable; the detail screen reads it
                // back under the "eduNews" key.
                bundle.putSerializable("eduNews", eduNews);
                intent.putExtras(bundle);
                context.startActivity(intent);
                // The transition is set right after startActivity so the news screen slides in
                // from the right.
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        return convertView;
    }

    /**
     * Caches the five child views of a row so recycled rows skip findViewById; t1 to t4 are the
     * time, title, day and remark texts.
     */
    private static class ViewHolder {
        ImageView picture;
        TextView t1, t2, t3, t4;
    }
}
