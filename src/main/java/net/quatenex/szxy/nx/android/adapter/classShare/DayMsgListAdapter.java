/*
 * Lists one user's shares and picks a layout per row from which fields the share has. A share with
 * a video shows one thumbnail with a play mark and its words on the right. A share with pictures
 * shows up to four in a grid, the total picture count, its words and a voice mark if it has
 * sounds. Any other share shows just its voice mark, link row and words, each only when present.
 * Tapping a row opens the detail screen for that share and expects a result back.
 */
package net.quatenex.szxy.nx.android.adapter.classShare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.classShare.ClassMsgDetailActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.nx.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.nx.android.util.TextViewHtmlUtil;
import net.quatenex.szxy.nx.android.view.MyGridView;

public class DayMsgListAdapter extends BaseAdapter {

	private final Activity context;
	private final List<ShareContentDto> classShareList;

	public DayMsgListAdapter(Activity context, List<ShareContentDto> classShareList) {
		this.context = context;
		this.classShareList = classShareList;
	}

	@Override
	public int getCount() {
		return classShareList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns no item and id 0; row data is only ever read from classShareList by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// There is no view holder, so each child is looked up again here and every branch below
		// sets visibility itself, because a recycled view still carries the previous row's state.
		View contentView = getViewMayCache(convertView, R.layout.day_msg_item);
		// 语音消息文本
		TextView voiceText1 = (TextView) contentView.findViewById(R.id.voiceText1);
		// 纯文本消息
		TextView dayMsgText = (TextView) contentView.findViewById(R.id.dayMsgText);
		// 九宫格显示+文字消息
		RelativeLayout albumTextLayout = (RelativeLayout) contentView
				.findViewById(R.id.albumTextLayout);
		MyGridView albumGridView = (MyGridView) contentView.findViewById(R.id.albumGridView);
		// 九宫格右侧消息
		TextView rightMsgText = (TextView) contentView.findViewById(R.id.rightMsgText);
		// 文字右侧语音消息
		TextView voiceText2 = (TextView) contentView.findViewById(R.id.voiceText2);
		TextView albumNumText = (TextView) contentView.findViewById(R.id.albumNumText);

		ImageView singleImage = (ImageView) contentView.findViewById(R.id.singleImage);
		ImageView playImg = (ImageView) contentView.findViewById(R.id.playImg);
		RelativeLayout linksLayout = (RelativeLayout) contentView.findViewById(R.id.linksLayout);
		TextView linksText = (TextView) contentView.findViewById(R.id.linksText);
		// Hidden up front because only the text-only branch shows the link row.
		linksLayout.setVisibility(View.GONE);

		final ShareContentDto shareContentDto = classShareList.get(position);

		String pics = shareContentDto.getPics();
		String words = shareContentDto.getWords();
		String sounds = shareContentDto.getSounds();
		String videos = shareContentDto.getVideos();
		final String links = shareContentDto.getLinks();

		// A video share uses pics as its single cover image and puts its words beside it; the grid
		// and the plain text view stay hidden.
		if (!Validators.isEmpty(videos)) {
			voiceText1.setVisibility(View.GONE);
			albumGridView.setVisibility(View.GONE);

			albumNumText.setVisibility(View.GONE);
			singleImage.setVisibility(View.VISIBLE);
			playImg.setVisibility(View.VISIBLE);
			dayMsgText.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(pics, singleImage);

			rightMsgText.setVisibility(View.VISIBLE);
			TextViewHtmlUtil.setTextByBqImg(context, rightMsgText, words, 35, 35);
		} else {
			voiceText1.setVisibility(View.VISIBLE);
			singleImage.setVisibility(View.GONE);
			albumNumText.setVisibility(View.VISIBLE);
			albumGridView.setVisibility(View.VISIBLE);
			rightMsgText.setVisibility(View.GONE);
			playImg.setVisibility(View.GONE);

			// The length check is needed: a value made only of commas, such as ",", splits into an
			// empty array and falls through to the text-only layout.
			if (!Validators.isEmpty(pics) && pics.split(",").length > 0) {
				voiceText1.setVisibility(View.GONE);
				dayMsgText.setVisibility(View.GONE);
				albumTextLayout.setVisibility(View.VISIBLE);
				int withp = (int) context.getResources().getDimension(R.dimen.personalShareImages);

				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) albumGridView
						.getLayoutParams();
				// The grid is made square, two picture sizes plus 10 pixels on each side, so a
				// 100-pixel dimension gives a 210 by 210 grid.
				param.height = param.width = withp * 2 + 10;
				albumGridView.setLayoutParams(param);

				String[] strPics = pics.split(",");
				String[] picStrings = null;
				// At most four pictures reach the grid. One or two let the right-hand words take
				// one line; three show all three with four lines; five or more keep only the first
				// four with four lines.
				if (strPics.length <= 2) {
					rightMsgText.setMaxLines(1);
					picStrings = strPics;
				} else if (strPics.length >= 4) {
					picStrings = new String[4];
					rightMsgText.setMaxLines(4);
					picStrings[0] = strPics[0];
					picStrings[1] = strPics[1];
					picStrings[2] = strPics[2];
					picStrings[3] = strPics[3];
				} else {
					rightMsgText.setMaxLines(4);
					picStrings = strPics;
				}
				albumGridView.setAdapter(new PersonalMsgGridImageAdapter(context, picStrings,
						shareContentDto));

				// Shows the full count, not the number drawn, so seven pictures read as 7 even
				// though only four appear.
				albumNumText.setText("共" + strPics.length + "张");

				rightMsgText.setVisibility(View.VISIBLE);
				TextViewHtmlUtil.setTextByBqImg(context, rightMsgText,
						Validators.isEmpty(words) ? "" : words, 35, 35);
				if (!Validators.isEmpty(sounds)) {
					voiceText2.setVisibility(View.VISIBLE);
				} else {
					voiceText2.setVisibility(View.GONE);
				}
			} else {
				voiceText2.setVisibility(View.GONE);
				albumNumText.setVisibility(View.GONE);
				rightMsgText.setVisibility(View.GONE);
				albumGridView.setVisibility(View.GONE);
				singleImage.setVisibility(View.GONE);
				if (!Validators.isEmpty(sounds)) {
					voiceText1.setVisibility(View.VISIBLE);
				} else {
					voiceText1.setVisibility(View.GONE);
				}

				if (!Validators.isEmpty(links)) {
					linksLayout.setVisibility(View.VISIBLE);
					linksText.setText(shareContentDto.getLinkTexts());
					linksText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens the link in the in-app web view, with an empty title.
							WebViewActivity.actionStart(context, "", links, false);
						}
					});
				}

				if (!Validators.isEmpty(words)) {
					dayMsgText.setVisibility(View.VISIBLE);
					TextViewHtmlUtil.setTextByBqImg(context, dayMsgText,
							Validators.isEmpty(words) ? "" : words, 35, 35);
				} else {
					dayMsgText.setVisibility(View.GONE);
				}

			}
		}

		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setViewOnclick(shareContentDto);
			}
		});
		return contentView;
	}

	/**
	 * Sends the whole share to the detail screen as a serializable extra, with a fromWhere tag
	 * naming this list as the source. It starts the screen with request code 100, so the hosting
	 * activity's onActivityResult receives the reply, and then slides the new screen in from the
	 * right.
	 */
	protected void setViewOnclick(ShareContentDto shareContentDto2) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		Bundle bundle = new Bundle();
		bundle.putSerializable("shareContentDto", shareContentDto2);
		intent.putExtra("fromWhere", "from_personal_share");
		intent.putExtras(bundle);
		intent.setClass(context, ClassMsgDetailActivity.class);
		context.startActivityForResult(intent, 100);
		context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}

	/**
	 * Reuses the recycled row when given one and only inflates the layout when the list has none
	 * to offer.
	 */
	private View getViewMayCache(View convertView, int resId) {
		if (convertView != null) {
			return convertView;
		}
		return LayoutInflater.from(context).inflate(resId, null);
	}

}
