/*
 * Base for settings lists. getView inflates a fresh base_list_item row each time, wraps its five
 * views in a ViewItem and hides the second right icon. It then hands the row and its position to
 * the subclass's setupViewItem. Subclasses supply getCount; getItem always returns null, so rows
 * are known only by position.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.quatenex.szxy.nx.android.R;

/**
 * “名称：值”形式的设置类列表。每行左侧文字、右侧文字、右侧箭头图标和右侧头像图标，整行是一个按钮。
 * 子类给出 getCount 并在 setupViewItem 中按位置填充每行。
 */
public abstract class BaseListAdapter extends BaseAdapter {

	protected Context context;

	public BaseListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 填充第 position 行
	 */
	public abstract void setupViewItem(int position, ViewItem viewItem);

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每行的监听和显示状态各不相同，所以每次新建，不复用 convertView
		View view = LayoutInflater.from(context).inflate(R.layout.base_list_item, null);
		// ViewItem looks the views up once per row, so setupViewItem gets them without its own
		// findViewById calls.
		ViewItem viewItem = new ViewItem(view);
		// 头像图标默认隐藏，由需要的行打开
		viewItem.getRightIcon2().setVisibility(View.GONE);
		// Called last, so anything the subclass sets, including the head icon's visibility,
		// overrides the defaults above.
		setupViewItem(position, viewItem);
		return view;
	}

	/**
	 * 一行的控件
	 */
	public static class ViewItem {
		private final Button button;
		private final TextView leftTextView;
		private final TextView rightTextView;
		private final ImageView rightIcon;
		private final ImageView rightIcon2;

		public ViewItem(View view) {
			button = (Button) view.findViewById(R.id.itemButton);
			leftTextView = (TextView) view.findViewById(R.id.leftText);
			rightTextView = (TextView) view.findViewById(R.id.rightText);
			rightIcon = (ImageView) view.findViewById(R.id.rightIcon);
			rightIcon2 = (ImageView) view.findViewById(R.id.rightIcon2);
		}

		public Button getButton() {
			return button;
		}

		public TextView getLeftTextView() {
			return leftTextView;
		}

		public TextView getRightTextView() {
			return rightTextView;
		}

		public ImageView getRightIcon() {
			return rightIcon;
		}

		public ImageView getRightIcon2() {
			return rightIcon2;
		}
	}
}
