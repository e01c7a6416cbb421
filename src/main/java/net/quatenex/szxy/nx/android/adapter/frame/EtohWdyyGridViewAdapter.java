/*
 * Fills one grid cell per Column with an icon and the column's source text, and attaches a click
 * handler that depends on the app edition. In the logged-in edition the cell carries its Column as
 * the view tag and gets an AppClickListener built from the stored user. Otherwise a click opens
 * LoginActivity with a slide animation. Cells are recycled through convertView, so every bind
 * resets the image, the text and the listener.
 */
package net.quatenex.szxy.nx.android.adapter.frame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.listener.impl.AppClickListener;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;

public class EtohWdyyGridViewAdapter extends BaseAdapter {

	/**
	 * Used to inflate layouts, decode resources, check the edition and start activities.
	 */
	private Activity context;
	private List<Column> wdyyShowColumns;
	private LoginedUser loginedUser;
	
	public EtohWdyyGridViewAdapter(Activity context, List<Column> wdyyShowColumns,
			LoginedUser loginedUser) {
		this.context = context;
		this.wdyyShowColumns = wdyyShowColumns;
		this.loginedUser = loginedUser;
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
	public int getCount() {
		// The list must be non-null. Its size is the number of cells.
		return wdyyShowColumns.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps its earlier image and listener until the steps below overwrite
		// them.
		View view = getViewMayCache(convertView, R.layout.gridview_wdyy_item);
		ImageView imageView = (ImageView)view.findViewById(R.id.itemImage);
		TextView textView = (TextView)view.findViewById(R.id.itemText);
		
		// The "hbb" and "zx" contents use bundled icons. Any other column loads its picture URL,
		// or shows the default icon when that URL is empty.
		if("hbb".equals(wdyyShowColumns.get(position).getContent())) {
			imageView.setImageResource(R.drawable.img_hbb);
		} else if ("zx".equals(wdyyShowColumns.get(position).getContent())) {
			imageView.setImageResource(R.drawable.img_zx);
		} else if (!Validators.isEmpty(wdyyShowColumns.get(position).getPictureUrl())) {
			// The default bitmap is decoded again on each bind and passed as both bitmap arguments
			// of display.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_app108_default);
			AnBitmapUtilsFace.display(imageView, wdyyShowColumns.get(position).getPictureUrl(), bitmap, bitmap, true);
		} else {
			imageView.setImageResource(R.drawable.img_app108_default);
		}
		
		textView.setText(wdyyShowColumns.get(position).getSource());
		
		
		// The edition is checked on every bind, and setOnClickListener replaces any listener a
		// recycled view still had.
		if (ApplicationConfigHelper.isLoginedEdition(context)) {
			// The tag is set before the listener is created, so the clicked view carries this
			// position's Column.
			view.setTag(wdyyShowColumns.get(position));
			view.setOnClickListener(new AppClickListener(context, loginedUser));
		} else {
				
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent();
					// 设置flag值
					intent.setFlags(262144);
					// 跳转到登陆页
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_left,
							R.anim.push_out_right);
				}
			});
		}
		
		return view;
	}
	
	/**
	 * A non-null convertView is returned as is. Otherwise the layout is inflated with a null root,
	 * so layout parameters that depend on the parent are not applied.
	 */
	private View getViewMayCache(View convertView, int resource) {
		if (convertView != null) {
			return convertView;
		}
		return LayoutInflater.from(context).inflate(resource, null);
	}

}
