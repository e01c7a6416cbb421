/*
 * Backs a selection list in a dialog: each row shows one string from kindList, and tapping a row
 * reveals that row's check icon and passes the chosen string to the Callback2 given at
 * construction. The adapter keeps no selection state of its own, so what a choice means, and
 * whether the dialog closes, is up to the callback's owner.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.interfaces.Callback2;

public class UploadWorkDialogItemAdapter extends BaseAdapter {

    private final Activity context;
    private final List<String> kindList;
    private Callback2 callback;

    public UploadWorkDialogItemAdapter(Activity context, List<String> kindList, Callback2 callback) {
        this.context = context;
        this.kindList = kindList;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return kindList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row instead of reusing convertView, so every row starts with
        // the check icon at the layout's default visibility.
        final View view = LayoutInflater.from(context).inflate(R.layout.work_upload_dialog_item, null);
        final TextView textView = (TextView) view.findViewById(R.id.textName);
        final ImageView checkedIcon = (ImageView) view.findViewById(R.id.checkedIcon);
        textView.setText(kindList.get(position));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedIcon.setVisibility(View.VISIBLE);
                // The string itself is passed, not its position, so the receiver gets exactly the
                // text shown in the tapped row.
                callback.callback(kindList.get(position));
            }
        });
        return view;
    }
}
