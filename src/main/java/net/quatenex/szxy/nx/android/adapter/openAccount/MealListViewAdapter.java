/*
 * Single-choice list of meal plans, where a check icon marks the selected plan. The selection is
 * kept as an id string in mealId. A plan's id is its boss product when that is non-empty,
 * otherwise its base meal id, and a row shows the icon when that id equals mealId. Tapping a row
 * toggles it and reports the new id, the name and whether it is a base plan to the Callback2.
 */
package net.quatenex.szxy.nx.android.adapter.openAccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.openAccount.MealInfo;
import net.quatenex.szxy.nx.android.interfaces.Callback2;

public class MealListViewAdapter extends BaseAdapter {

    private final Context context;
    private List<MealInfo> mealInfoList;
    /**
     * Currently selected plan id, where an empty string means nothing is selected. It must be
     * non-null because getView calls equals on it.
     */
    private String mealId;
    private Callback2 callback;
    private String mealNameStr;
    private boolean isBase;//判断是否是基础套餐

    public MealListViewAdapter(Context context, List<MealInfo> mealInfoList, String mealId,Callback2 callback) {
        this.context = context;
        this.mealInfoList = mealInfoList;
        this.mealId = mealId;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return mealInfoList.size();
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
                R.layout.listview_querymeal_item, null);
        TextView mealName = (TextView) view.findViewById(R.id.mealName);
        final ImageView iconCheck = (ImageView) view.findViewById(R.id.iconCheck);
        final MealInfo sxMealInfo = mealInfoList.get(position);

        mealName.setText(sxMealInfo.getName());

        // Example: a plan with boss product "P1" and base id "B1" matches mealId "P1"; with an
        // empty boss product the same plan would match "B1".
        String tmpMealId = !Validators.isEmpty(sxMealInfo.getBossProduct()) ? sxMealInfo.getBossProduct() : sxMealInfo.getBaseMealId();
        if(mealId.equals(tmpMealId)){
            iconCheck.setVisibility(View.VISIBLE);
        }else{
            iconCheck.setVisibility(View.INVISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the checked row clears the selection to empty strings and hides this
                // row's icon without a full refresh.
                if(iconCheck.getVisibility() == View.VISIBLE){
                    iconCheck.setVisibility(View.INVISIBLE);
                    mealId = "";
                    mealNameStr = "";
                }else{
                    iconCheck.setVisibility(View.VISIBLE);
                    if(!Validators.isEmpty(sxMealInfo.getBossProduct())){
                        mealId = sxMealInfo.getBossProduct();
                        isBase = false;
                    }else{
                        mealId = sxMealInfo.getBaseMealId();
                        isBase = true;
                    }
                    mealNameStr = sxMealInfo.getName();
                    // Refreshes so that a previously checked row re-renders against the new mealId
                    // and loses its icon.
                    notifyDataSetChanged();
                }
                // Fires for both select and deselect; after a deselect, isBase keeps whatever
                // value the last selection set.
                callback.callback(mealId,mealNameStr,isBase);
            }
        });
        return view;
    }

    /**
     * Swaps in a new list and redraws; the current mealId is kept and re-applied to the new rows.
     */
    public void notifyDataSetChanged(List<MealInfo> mealInfoList) {
        this.mealInfoList = mealInfoList;
        super.notifyDataSetChanged();
    }


}
