/*
 * Lists the new-activity notices on shares, one row per comment or praise. Each row shows the
 * sender's name and avatar, how long ago it happened, and either the comment text (with emoticons)
 * or a praise icon. The right side previews the share's piece according to its type: text for a
 * link, a word or a voice piece, and an image for a picture or video piece. Tapping a row looks up
 * the full share by its id in shareId2ShareMap and opens the detail screen with it.
 */
package net.quatenex.szxy.nx.android.adapter.classShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.classShare.ClassMsgDetailActivity;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassShareNewNums;
import net.quatenex.szxy.nx.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.nx.android.enums.SharePieceEnum;
import net.quatenex.szxy.nx.android.enums.ShareTypeEnum;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.TextViewHtmlUtil;

public class NewClassMsgListAdapter extends BaseAdapter {

	private final Activity context;
	private final List<ClassShareNewNums> classShareNewNums;
	private final Map<String, ShareContentDto> shareId2ShareMap;

	public NewClassMsgListAdapter(Context context, List<ClassShareNewNums> classShareNewNums,
			Map<String, ShareContentDto> shareId2ShareMap) {
		// The cast requires an Activity and throws ClassCastException for any other Context; the
		// click handler needs it to start the screen and set the transition.
		this.context = (Activity) context;
		this.classShareNewNums = classShareNewNums;
		this.shareId2ShareMap = shareId2ShareMap;
	}

	@Override
	public int getCount() {
		return classShareNewNums.size();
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
		// Recycled rows are reused without a holder, so each child is looked up again on every
		// bind.
		View contentView = getViewMayCache(convertView, R.layout.new_classmsg_list_item);

		// 左侧头像
		ImageView leftImageView = (ImageView) contentView.findViewById(R.id.leftImageView);
		// 左侧名字
		TextView nameText = (TextView) contentView.findViewById(R.id.nameText);
		// 文本
		TextView contentText = (TextView) contentView.findViewById(R.id.contentText);
		// 赞
		ImageView praiseImageView = (ImageView) contentView.findViewById(R.id.praiseImageView);
		// 左侧时间
		TextView beforeTimeText = (TextView) contentView.findViewById(R.id.beforeTimeText);
		// 右侧图片信息
		ImageView rightImageView = (ImageView) contentView.findViewById(R.id.rightImageView);
		// 右侧文字信息
		TextView rightContentText = (TextView) contentView.findViewById(R.id.rightContetText);

		ImageView msgPlay = (ImageView) contentView.findViewById(R.id.msgPlay);

		ClassShareNewNums classShareNewNum = classShareNewNums.get(position);

		nameText.setText(classShareNewNum.getUserName());

		// INVISIBLE rather than GONE keeps the text's space in the layout, so the praise icon and
		// a comment take the same spot.
		if (ShareTypeEnum.PARISE.getValue() == classShareNewNum.getShareType()) {
			contentText.setVisibility(View.INVISIBLE);
			praiseImageView.setVisibility(View.VISIBLE);
		} else {
			contentText.setVisibility(View.VISIBLE);
			// 添加表情
			TextViewHtmlUtil.setTextByBqImg(context, contentText,
					classShareNewNum.getCommentContent(), 30, 30);
			praiseImageView.setVisibility(View.INVISIBLE);
		}

		beforeTimeText.setText(DateUtils.getClassShareTime(classShareNewNum.getCreationTime()));

		String headIconUrl = classShareNewNum.getHeadIconUrl();
		// A missing avatar URL shows the default picture without a network load.
		if (Validators.isEmpty(headIconUrl)) {
			leftImageView.setImageResource(R.drawable.img_photo01);
		} else {
			// The larger avatar size is requested: a URL ending in abc_60.jpg becomes abc_160.jpg.
			// Other URLs are loaded as given.
			if (headIconUrl.endsWith("_60.jpg")) {
				headIconUrl = headIconUrl.replace("_60.jpg", "_160.jpg");
			}
			BitmapUtils.loadImg4Url(context, leftImageView, headIconUrl, R.drawable.img_photo01);
		}

		// The piece type selects the right-hand preview. Link and voice pieces show a fixed
		// centred label; word pieces show the text with emoticons.
		if (SharePieceEnum.LINK.getValue() == classShareNewNum.getSharePieceType()) {
			rightImageView.setVisibility(View.INVISIBLE);
			rightContentText.setVisibility(View.VISIBLE);
			rightContentText.setGravity(Gravity.CENTER);
			msgPlay.setVisibility(View.INVISIBLE);
			rightContentText.setText("[链接]");
		} else if (SharePieceEnum.WORD.getValue() == classShareNewNum.getSharePieceType()) {
			rightImageView.setVisibility(View.INVISIBLE);
			rightContentText.setVisibility(View.VISIBLE);
			msgPlay.setVisibility(View.INVISIBLE);
			TextViewHtmlUtil.setTextByBqImg(context, rightContentText,
					classShareNewNum.getSharePiece(), 35, 35);
		} else if (SharePieceEnum.VIDEO.getValue() == classShareNewNum.getSharePieceType()) {
			// For a video piece the piece value is loaded as an image with the play mark on top;
			// an empty value shows the placeholder.
			rightImageView.setVisibility(View.VISIBLE);
			rightContentText.setVisibility(View.INVISIBLE);
			msgPlay.setVisibility(View.VISIBLE);
			String videoUlr = classShareNewNum.getSharePiece();
			if (Validators.isEmpty(videoUlr)) {
				rightImageView.setImageResource(R.drawable.img_photo00);
			} else {
				BitmapUtils.loadImg4Url(context, rightImageView, videoUlr, R.drawable.img_photo00);
			}
		} else if (SharePieceEnum.PIC.getValue() == classShareNewNum.getSharePieceType()) {
			rightImageView.setVisibility(View.VISIBLE);
			rightContentText.setVisibility(View.INVISIBLE);
			msgPlay.setVisibility(View.INVISIBLE);
			String url = classShareNewNum.getSharePiece();
			if (Validators.isEmpty(url)) {
				rightImageView.setImageResource(R.drawable.img_photo00);
			} else {
				BitmapUtils.loadImg4Url(context, rightImageView, url, R.drawable.img_photo00);
			}
		} else if (SharePieceEnum.VOICE.getValue() == classShareNewNum.getSharePieceType()) {
			rightImageView.setVisibility(View.INVISIBLE);
			rightContentText.setVisibility(View.VISIBLE);
			rightContentText.setGravity(Gravity.CENTER);
			msgPlay.setVisibility(View.INVISIBLE);
			rightContentText.setText("[语音]");
		}

		// The share is looked up when the row is bound, so a click opens the share the map held at
		// that moment.
		final ShareContentDto clickShare = shareId2ShareMap.get(classShareNewNum.getShareId());
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				Bundle bundle = new Bundle();
				bundle.putSerializable("clickShare", clickShare);
				intent.putExtra("fromWhere", "from_new_nums");
				intent.putExtras(bundle);
				intent.setClass(context, ClassMsgDetailActivity.class);
				context.startActivity(intent);
				// Runs right after startActivity so the detail screen slides in from the right as
				// the list slides out to the left.
				context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});

		return contentView;
	}

	private View getViewMayCache(View convertView, int resId) {
		if (convertView != null) {
			return convertView;
		}
		return LayoutInflater.from(context).inflate(resId, null);
	}

}
