/*
 * Feeds a grid or list of tool icons: each cell shows the drawable resource id at its position
 * and, if a names array was supplied, a caption from the same index. The id is also stored as the
 * cell's tag, so a click handler can tell which tool was picked from the view alone.
 * setCurrentImageIds swaps the icon set, and getCount follows the new array's length.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.quatenex.szxy.nx.android.R;

/**
 *	工具二级菜单
 */
public class WeixinImageAdapter extends BaseAdapter {

	private final Context context;
	private Integer[] currentImageIds = new Integer[0];
	/**
	 * Stays empty with the two-argument constructor, which getView reads as "no captions"; when
	 * given, it is indexed by the same position as currentImageIds, so it needs at least as many
	 * entries.
	 */
	private String[]  names = new String[0];

	public WeixinImageAdapter(final Context context,final Integer[] currentImageIds) {
		this.context = context;
		this.currentImageIds = currentImageIds;
	}
	
	public WeixinImageAdapter(final Context context,final Integer[] currentImageIds,final String[] names) {
		this.context = context;
		this.currentImageIds = currentImageIds;
		this.names = names;
	}

	@Override
	public int getCount() {
		return this.currentImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return currentImageIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(this.context).inflate(R.layout.weixin_tool, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.weixin_tool_image);
		imageView.setImageResource(this.currentImageIds[position]);
		// The tag holds the resource id as an Integer, letting listeners identify the tapped tool
		// without its position.
		view.setTag(this.currentImageIds[position]);
		if(names.length != 0) {
			TextView textView = (TextView) view.findViewById(R.id.weixin_tool_text);
			textView.setVisibility(View.VISIBLE);
			textView.setText(names[position]);
		}
		return view;
	}

	public Integer[] getCurrentImageIds() {
		return currentImageIds;
	}

	/**
	 * Only swaps the array; the list redraws with it after notifyDataSetChanged is called.
	 */
	public void setCurrentImageIds(Integer[] currentImageIds) {
		this.currentImageIds = currentImageIds;
	}
	
}
