/*
 * Shows a teacher's classes as a text list. Tapping a class opens ClazzQRCodeActivity with that
 * class's id and name and the logged-in user's school id as extras. Rows reuse the recycled view
 * when one is supplied.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.ClazzQRCodeActivity;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.LoginedUser;

/**
 * 老师班级列表适配器
 */
public class TeaClazzListAdapter extends BaseAdapter {
    private final Activity context;
    private final List<Clazz> clazzList;
    private LoginedUser loginedUser;

    public TeaClazzListAdapter(Activity context, List<Clazz> clazzList, LoginedUser loginedUser) {
        this.context = context;
        this.clazzList = clazzList;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        return clazzList.size();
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
        View hv = getViewMayCache(view, R.layout.text_item);
        TextView className = (TextView) hv.findViewById(R.id.text1);
        className.setText(clazzList.get(position).getName());
        // A new listener is set on each bind and replaces the one a recycled view carried, so a
        // tap always uses the row's current position.
        hv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, ClazzQRCodeActivity.class);
                // The extra keys are plain strings, so a mismatch with the reading side is not
                // caught at compile time.
                intent.putExtra("class_id", clazzList.get(position).getId());
                intent.putExtra("class_name", clazzList.get(position).getName());
                intent.putExtra("school_id", loginedUser.getSchoolId());
                context.startActivity(intent);
            }
        });
        return hv;
    }

    /**
     * Returns the recycled view when there is one; otherwise it inflates the given layout.
     */
    private View getViewMayCache(View view, int layout) {
        View hv;
        if (view == null) {
            hv = LayoutInflater.from(context).inflate(layout, null);
        } else {
            hv = view;
        }
        return hv;
    }
}
