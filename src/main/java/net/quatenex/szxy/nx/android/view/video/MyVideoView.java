/*
 * Takes the size its layout offers in each direction and ignores the video's own size.
 * getDefaultSize with 0 yields the spec size for EXACTLY and AT_MOST, and 0 for UNSPECIFIED.
 */
package net.quatenex.szxy.nx.android.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 视频播放控件：铺满布局给出的大小，不按视频比例缩放
 */
public class MyVideoView extends VideoView {

	public MyVideoView(Context context) {
		super(context);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
