/*
 * Shows a flat list of strings as pairs, one row for each name and content pair, with a divider
 * shown on alternate rows.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;

public class InventFirstListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds names at even indexes, each followed by its content at the next odd index.
     */
    List<String> typeList;

    public InventFirstListAdapter(Context context, List<String> typeList) {
        this.context = context;
        this.typeList = typeList;

    }

    @Override
    public int getCount() {
        // Integer division drops a trailing entry with no partner: 5 strings give 2 rows.
        return typeList.size() / 2;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = getViewMayCache(convertView, R.layout.invent_first_item);
        TextView typeNameText = (TextView) convertView.findViewById(R.id.typeName);
        TextView typeContentText = (TextView) convertView.findViewById(R.id.typeContent);
        ImageView line = (ImageView) convertView.findViewById(R.id.line);

        // Row n reads entries 2n and 2n+1, so row 1 reads entries 2 and 3.
        typeNameText.setText(typeList.get(position * 2));
        typeContentText.setText(typeList.get(position * 2 + 1));

        // The divider is hidden on rows 0, 2 and 4 and shown on rows 1, 3 and 5; it is set both
        // ways because rows are recycled.
        if (position == 0 || position % 2 == 0)
            line.setVisibility(View.GONE);
        else
            line.setVisibility(View.VISIBLE);

        return convertView;
    }

    private View getViewMayCache(View convertView, int layoutId) {
        if (convertView != null)
            return convertView;

        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
