package net.quatenex.szxy.nx.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.image.viewPage.ViewImageActivity;
import net.quatenex.szxy.nx.android.entity.ElecGrow;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.enums.ElecGrowEnum;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.LocalImageLoaderFace;
import net.quatenex.szxy.nx.android.util.TextViewHtmlUtil;

import org.apache.commons.lang.StringUtils;

/**
 * The growth entries of one day (ElecPhotoDetailListAdapter's inner list): a text entry shows its
 * words, a picture or video entry its first picture (the phone's copy when it is still there, else
 * the server's file); tapping a picture opens the big image viewer on all of the entry's pictures.
 */
public class ElecGrowContentListAdapter extends BaseAdapter {
	private final Context context;
	private final List<ElecGrow> elecGrowList;
	private final LoginedUser loginedUser;

	public ElecGrowContentListAdapter(Context context, List<ElecGrow> elecGrowList, LoginedUser loginedUser) {
		this.context = context;
		this.elecGrowList = elecGrowList;
		this.loginedUser = loginedUser;
	}

	@Override
	public int getCount() {
		return elecGrowList.size();
	}

	@Override
	public Object getItem(int i) {
		return elecGrowList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		view = LayoutInflater.from(context).inflate(R.layout.elec_grow_content_item, null);
		ElecGrow elecGrow = elecGrowList.get(position);
		((TextView) view.findViewById(R.id.elecGrowTime)).setText(DateUtils.getTimeIgnoreSecond(elecGrow.getCreationTime()));
		TextView text = (TextView) view.findViewById(R.id.elecGrowText);
		ImageView image = (ImageView) view.findViewById(R.id.elecGrowImage);
		if (elecGrow.getType() == ElecGrowEnum.TEXT.getValue()) {
			TextViewHtmlUtil.setTextByBqImg(context, text, elecGrow.getContent(), 30, 30);
			return view;
		}
		// content and the local paths are comma-separated in the same order (a video: thumbnail first).
		String[] names = StringUtils.split(elecGrow.getContent(), ",");
		String[] locals = StringUtils.split(StringUtils.defaultString(elecGrow.getLocalImageUrl()), ",");
		final String[] urls = new String[elecGrow.getType() == ElecGrowEnum.VIDEO.getValue() ? Math.min(1, names.length) : names.length];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = i < locals.length && FileUtils.isFileExists(locals[i]) ? locals[i] : loginedUser.getFileUrlPrefix() + "/" + names[i];
		}
		if (urls.length == 0) {
			return view;
		}
		image.setVisibility(View.VISIBLE);
		if (urls[0].startsWith("http")) {
			ImageLoader.getInstance().displayImage(urls[0], image);
		} else {
			LocalImageLoaderFace.display80(image, urls[0]);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ViewImageActivity.class);
				intent.putExtra(ViewImageActivity.EXTRA_IMAGE_URLS, urls);
				intent.putExtra(ViewImageActivity.EXTRA_IMAGE_INDEX, 0);
				intent.putExtra(ViewImageActivity.PARAM_LOGINED_USER, loginedUser);
				intent.putExtra(ViewImageActivity.PARAM_LOADTYPE, ViewImageActivity.LOADTYPE_ELECGROW_SELECTED_IMAGE);
				context.startActivity(intent);
			}
		});
		return view;
	}
}
