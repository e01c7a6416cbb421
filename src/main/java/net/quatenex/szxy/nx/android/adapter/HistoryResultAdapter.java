/*
 * Shows a fixed five rows of year ranges, highlights the selected row and reports taps through a
 * callback. Each tap stores the new index in seletced, redraws all rows so the highlight moves,
 * then passes the index and the year string to the callback.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.interfaces.Callback2;

public class HistoryResultAdapter extends BaseAdapter {
    private final Activity      context;
    private final Callback2     callback;
    /**
     * Must hold at least five entries, because getCount is fixed at 5 and getView reads
     * yearList.get(position).
     */
    List<Integer>               yearList = new ArrayList<Integer>();
    private int                 seletced;

    public HistoryResultAdapter(Activity context, List<Integer> yearList, int seletced, Callback2 callback) {
        this.context = context;
        this.yearList = yearList;
        this.seletced = seletced;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflates a new row on every call instead of reusing convertView.
        View is = layoutInflater.inflate(R.layout.listview_more_item, null);
        TextView textView = (TextView) is.findViewById(R.id.text);
        RelativeLayout contentLayout = (RelativeLayout) is.findViewById(R.id.contentLayout);
        // A year y shows as y-(y+1), the range that starts in that year.
        textView.setText(yearList.get(position) + "-" + (yearList.get(position).intValue() + 1));

        if (seletced == position) {
            contentLayout.setBackgroundResource(R.color.color_history_bg_sel);
        } else {
            contentLayout.setBackgroundResource(R.color.color_history_bg);
        }

        is.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is set before notifyDataSetChanged so the redraw paints this row
                // with the selected background.
                seletced = position;
                HistoryResultAdapter.this.notifyDataSetChanged();
                // Reports the index and the bare start year as a string, not the range shown.
                callback.callback(seletced, yearList.get(position) + "");

            }
        });

        return is;
    }

}
