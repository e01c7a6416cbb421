/*
 * Adapter for a popup list showing one text row per element, where an int code picks the element
 * type: 1 provinces, 2 cities, 3 counties, 4 grades, 5 classes, 6 relation enum values, 7 items.
 * getView casts each element to the type for that code. It then shows the element's name, the
 * enum's toString, or the item's value.
 */
package net.quatenex.szxy.nx.android.adapter.openAccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.Grade;
import net.quatenex.szxy.nx.android.entity.Item;
import net.quatenex.szxy.nx.android.entity.openAccount.City;
import net.quatenex.szxy.nx.android.entity.openAccount.County;
import net.quatenex.szxy.nx.android.entity.openAccount.Province;
import net.quatenex.szxy.nx.android.enums.RelationSXEnum;

public class RegionPopupListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Must match the element type held in list. A mismatched code throws ClassCastException in
     * getView, and an unknown code leaves the row text as inflated.
     */
    private final int type;
    /**
     * Wildcard type lets one adapter hold any of the seven element lists.
     */
    private List<?> list;

    public RegionPopupListAdapter(Context context, List<?> list,int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        return list.size();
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
        View view = LayoutInflater.from(context).inflate(
                R.layout.listview_text_item, null);
        TextView text = (TextView) view.findViewById(R.id.numText);
        switch (type){
            case 1:
                text.setText(((Province)list.get(position)).getName());
                break;
            case 2:
                text.setText(((City)list.get(position)).getName());
                break;
            case 3:
                text.setText(((County)list.get(position)).getName());
                break;
            case 4:
                text.setText(((Grade)list.get(position)).getName());
                break;
            case 5:
                text.setText(((Clazz)list.get(position)).getName());
                break;
            case 6:
                text.setText(((RelationSXEnum)list.get(position)).toString());
                break;
            case 7:
                text.setText(((Item)list.get(position)).getValue());
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Replaces the list and redraws. The new list must hold the same element type as before, since
     * type cannot change after construction.
     */
    public void notifyDataSetChanged(List<?> list) {
        this.list = list;
        super.notifyDataSetChanged();
    }

}
