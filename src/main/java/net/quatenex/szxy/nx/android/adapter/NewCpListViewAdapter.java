/*
 * Shows one row per entry of a map from section title to column list, with each row holding the
 * title and a grid of those columns backed by NewCpGridViewAdapter.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.frame.NewCpGridViewAdapter;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.view.MyGridView;

public class NewCpListViewAdapter  extends BaseAdapter {
    private Activity context;
    private Map<String,List<Column>> cpMap;
    private LoginedUser loginedUser;


    public NewCpListViewAdapter(Activity context, Map<String, List<Column>> cpMap, LoginedUser loginedUser) {
        this.context = context;
        this.cpMap = cpMap;
        this.loginedUser = loginedUser;
    }

    public int getCount() {

        // One row per key, including keys whose list is empty; those rows hide their title.
        return cpMap.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(int i, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.listview_quanwang_item, null);
        TextView qwTitle = (TextView) view.findViewById(R.id.qwTitle);
        MyGridView myGridView = (MyGridView) view.findViewById(R.id.qwGridView);
        // Position i maps to the i-th key in the map's key-set iteration order, and the key list
        // is rebuilt on every call, so rows keep their places only while that order stays the
        // same.
        Set<String> titleSet = cpMap.keySet();
        //把标题集合转变为List集合
        ArrayList<String> titleArrayList = new ArrayList(titleSet);
        //列表的标题
        String cpTitle = titleArrayList.get(i);
        List<Column> gridItemList = cpMap.get(cpTitle);
        // Every key must map to a non-null list. An empty list hides the title and leaves the grid
        // without an adapter, so the row shows no columns.
        if (gridItemList.size()>0) {
            qwTitle.setVisibility(View.VISIBLE);
            qwTitle.setText(cpTitle);
            // A new grid adapter is built on each bind and given the same context and user.
            NewCpGridViewAdapter gridViewAdapter = new NewCpGridViewAdapter(context, gridItemList, loginedUser);
            myGridView.setAdapter(gridViewAdapter);
        } else {
            qwTitle.setVisibility(View.GONE);
        }
        return view;
    }
}
