/*
 * Backs a popup list of classes in which each row shows a class name. Tapping a row's content
 * layout hands that row's Clazz to the Callback2. getItem returns null and getItemId returns 0, so
 * a selection reaches the caller only through the callback.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.interfaces.Callback2;

public class ClassPopupListAdapter extends BaseAdapter {

    private final Activity context;
    private List<Clazz> listClazz;
    private Callback2 callBack;

    public ClassPopupListAdapter(Activity context, List<Clazz> listClazz, Callback2 callBack) {
        super();
        this.context = context;
        this.listClazz = listClazz;
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list gives an empty popup.
        return listClazz.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final Clazz c = listClazz.get(position);
        // A fresh row is inflated on every call and convertView is ignored, so no row or listener
        // is ever reused.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_switch_class_item, null);
        RelativeLayout contentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
        TextView classText = (TextView) view.findViewById(R.id.classText);
        classText.setText(c.getName());

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // c is final and captured per row, so each row reports its own class, not the last
                // one bound.
                callBack.callback(c);
            }
        });

        return view;
    }

}
