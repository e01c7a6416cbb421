/*
 * Shows a menu as one row per WeekRecipe, with the date, its weekday name and the breakfast,
 * lunch, snack and dinner text. Rows are recycled through getViewMayCache, which returns the
 * offered convertView or inflates recipe_listview_item when there is none.
 * notifyDataSetChanged(List) swaps the backing list and asks the list to redraw.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.extend.WeekRecipe;
import net.quatenex.szxy.nx.android.util.DateUtils;

public class RecipeListViewAdapter extends BaseAdapter{
	private final Context context;
	
	//统一的信息
	private List<WeekRecipe> weekRecipeList;
	
	public RecipeListViewAdapter(Context context, List<WeekRecipe> weekRecipeList) {
		this.context = context;
		this.weekRecipeList = weekRecipeList;
	}

	@Override
	public int getCount() {
		return weekRecipeList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup view) {		
		View convertView_cache = getViewMayCache(convertView, R.layout.recipe_listview_item);

//		日期
		TextView timeTextView = (TextView) convertView_cache.findViewById(R.id.dateTextView);
//		星期 如星期二
		TextView weekDayTextView = (TextView) convertView_cache.findViewById(R.id.weekDayTextView);
//		早餐详细
		TextView breakfastDetail = (TextView) convertView_cache.findViewById(R.id.breakfastDetail);
//		午餐详细
		TextView lunchDetail = (TextView) convertView_cache.findViewById(R.id.lunchDetail);
//		加餐详细
		TextView snakeDetail = (TextView) convertView_cache.findViewById(R.id.snakeDetail);
//		晚餐详细
		TextView dinnerDetail = (TextView) convertView_cache.findViewById(R.id.dinnerDetail);
		
		// Every text view below is assigned for each position, so a reused row never keeps text
		// from the day it showed before.
		WeekRecipe weekRecipe = weekRecipeList.get(position);
		//拼装时间
		Date date = weekRecipe.getDate();
		// The date is assembled from the year, month and day returned by DateUtils and joined by
		// the characters 年, 月 and 日; no padding is added here.
		String dateStr = DateUtils.getYear(date) + "年" + DateUtils.getMonth(date) + "月" + DateUtils.getDay(date) + "日";
		
		timeTextView.setText(dateStr);
		weekDayTextView.setText(DateUtils.getWeekDayName(weekRecipe.getWeekDay()));
		breakfastDetail.setText(weekRecipe.getBreakFast());
		lunchDetail.setText(weekRecipe.getLunch());
		snakeDetail.setText(weekRecipe.getSnack());
		dinnerDetail.setText(weekRecipe.getDinner());
		
		return convertView_cache;
	}
	
	/**
	 * Replacing the list and then calling the base notifyDataSetChanged makes the ListView call
	 * getCount and getView again against the new data.
	 */
	public void notifyDataSetChanged(List<WeekRecipe> weekRecipeList) {
		this.weekRecipeList = weekRecipeList;
		super.notifyDataSetChanged();
	}

	private View getViewMayCache(View convertView, int resId) {
		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(resId, null);
		}
		return view;
	}
}
