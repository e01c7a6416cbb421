/*
 * Shows a list of Column entries as rows with picture, source name, monthly price and a checkbox,
 * and keeps a list of selected service ids that the caller supplies in step with the checkboxes.
 * getView sets each row's checked state from whether the row's service id is in that list, and a
 * click adds or removes the id. The caller reads the selection straight from the same list object
 * it passed in. Row views are reused through getViewMayCache.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.Column;

public class CpAppListViewAdapter extends BaseAdapter {
    private Activity       context;
    /**
     * Rows to show; getCount and getView index straight into it, so its size fixes the row count.
     */
    private List<Column>   cpAppColumnList;
    /**
     * Shared with the constructor's caller and changed in place by checkbox clicks; a click never
     * adds an id that is already present.
     */
    private List<String> cpIdList;

    public CpAppListViewAdapter(Activity context, List<Column> cpAppColumnList, List<String> cpIdList) {
        this.context = context;
        this.cpAppColumnList = cpAppColumnList;
        this.cpIdList = cpIdList;
    }

    @Override
    public int getCount() {
        return cpAppColumnList.size();
    }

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
        convertView = getViewMayCache(convertView, R.layout.app_select_item);

        final CheckBox selectCheckBox = (CheckBox) convertView.findViewById(R.id.selectCheckBox);
        final ImageView appImage = (ImageView) convertView.findViewById(R.id.appImage);
        final TextView appNameText = (TextView) convertView.findViewById(R.id.appNameText);
        final TextView appPriceText = (TextView) convertView.findViewById(R.id.appPriceText);
        final Column column = cpAppColumnList.get(position);

        ImageLoader.getInstance().displayImage(column.getPictureUrl(), appImage);
        appNameText.setText(column.getSource());
        appPriceText.setText(column.getPrice() + "元/月");

        // Both the checked state and the drawable are set on both branches because a recycled row
        // view may still show the previous row's state.
        if (cpIdList.contains(column.getServiceId())) {
            selectCheckBox.setChecked(true);
            selectCheckBox.setButtonDrawable(R.drawable.icon_check_fang_sel);
        } else {
            selectCheckBox.setChecked(false);
            selectCheckBox.setButtonDrawable(R.drawable.icon_check_fang);
        }

        selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // A CheckBox flips its own checked state before onClick runs, so isChecked here is
                // the new state; the contains checks stop clicks from adding repeats or removing
                // what is absent.
                if (cb.isChecked()) {
                    if (!cpIdList.contains(column.getServiceId())) {
                        cpIdList.add(column.getServiceId());
                        selectCheckBox.setButtonDrawable(R.drawable.icon_check_fang_sel);
                    }
                } else {
                    if (cpIdList.contains(column.getServiceId())) {
                        cpIdList.remove(column.getServiceId());
                        selectCheckBox.setButtonDrawable(R.drawable.icon_check_fang);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Returns the recycled row if the list offers one, otherwise inflates a new one without a
     * parent.
     */
    private View getViewMayCache(View convertView, int layoutId) {
        if (convertView != null)
            return convertView;

        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
