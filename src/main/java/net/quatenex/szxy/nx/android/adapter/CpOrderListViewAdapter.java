/*
 * Lists Column entries as rows with picture and source name, and opens PayActivity for the tapped
 * entry. getView binds the row and attaches a click listener that captures that row's Column.
 * getViewMayCache reuses recycled row views.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.pay.PayActivity;
import net.quatenex.szxy.nx.android.entity.Column;

public class CpOrderListViewAdapter extends BaseAdapter {
    private Activity       context;
    private List<Column>   cpAppColumnList;

    public CpOrderListViewAdapter(Activity context, List<Column> cpAppColumnList) {
        this.context = context;
        this.cpAppColumnList = cpAppColumnList;
    }

    @Override
    public int getCount() {
        return cpAppColumnList.size();
    }

    /**
     * Item and id are always null and 0, so callers cannot look rows up through the adapter.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = getViewMayCache(convertView, R.layout.app_select_item_new);

        final RelativeLayout appLayout = (RelativeLayout) convertView.findViewById(R.id.appLayout);
        final ImageView appImage = (ImageView) convertView.findViewById(R.id.appImage);
        final TextView appNameText = (TextView) convertView.findViewById(R.id.appNameText);
        // Final so the anonymous listener can capture it; each rebind of a recycled row installs a
        // new listener for the new entry.
        final Column column = cpAppColumnList.get(position);

        ImageLoader.getInstance().displayImage(column.getPictureUrl(), appImage);
        appNameText.setText(column.getSource());

        appLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are the entry's code, the Column itself, a fromType of "2" and
                // isWxLogin true; putting the Column in an Intent needs it to be Serializable or
                // Parcelable.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(context, PayActivity.class);
                intent.putExtra("code", column.getCpCode());
                intent.putExtra("column", column);
                intent.putExtra("fromType", "2");
                intent.putExtra("isWxLogin", true);
                context.startActivity(intent);
                // Replaces the default transition with the pull_in_right and push_out_left
                // animations; it has to come right after startActivity to apply to that launch.
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        return convertView;
    }

    private View getViewMayCache(View convertView, int layoutId) {
        if (convertView != null)
            return convertView;

        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
