/*
 * Replacement for the dazzle bigappleui pull-to-refresh list, written from this app's callers.
 * A ListView with a refresh header: a pull down past the top shows the header, a release once it is
 * pulled far enough calls OnRefreshListener.onRefresh(), and onRefreshComplete() hides it again.
 * Callers set their own OnScrollListener and pass onScroll/onScrollStateChanged on to this list.
 */
package com.dazzle.bigappleui.pull2refresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int IDLE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	/** Finger distance per pixel of header growth. */
	private static final float RATIO = 2f;

	private LinearLayout header;
	private TextView headerText;
	private TextView headerTime;
	/** Header growth, in pixels, at which a release starts the refresh. */
	private int threshold;

	private int state = IDLE;
	private float startY = -1;
	private int visibleItemCount;
	private OnRefreshListener onRefreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		threshold = (int) (60 * density);
		int pad = (int) (10 * density);

		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		headerText = new TextView(context);
		headerText.setPadding(0, pad, 0, 0);
		headerTime = new TextView(context);
		headerTime.setPadding(0, 0, 0, pad);
		header.addView(headerText);
		header.addView(headerTime);
		addHeaderView(header, null, false);
		showHeader(0);
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** Ends the refresh and hides the header. */
	public void onRefreshComplete() {
		state = IDLE;
		showHeader(0);
	}

	/** Ends the refresh; the text (e.g. the update time) is shown under the header next time. */
	public void onRefreshComplete(CharSequence lastUpdated) {
		headerTime.setText(lastUpdated);
		onRefreshComplete();
	}

	/** The visible row count last passed to onScroll. */
	public int getVisibleItemCount() {
		return visibleItemCount;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Nothing to do: the pull is followed in onTouchEvent.
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = atTop() && state != REFRESHING ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				break;
			}
			if (startY < 0 && atTop()) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				float dy = ev.getY() - startY;
				if (dy > 0) {
					int grow = (int) (dy / RATIO);
					state = grow >= threshold ? RELEASE : PULL;
					showHeader(grow);
					return true;
				}
				if (state != IDLE) {
					state = IDLE;
					showHeader(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == PULL || state == RELEASE) {
				boolean refresh = state == RELEASE;
				state = refresh ? REFRESHING : IDLE;
				showHeader(0);
				// The list saw no moves of this pull: end its gesture without a tap.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				if (refresh && onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	/** Shows the header for the current state, grown by the given pixels; hidden when idle. */
	private void showHeader(int grow) {
		if (state == IDLE) {
			headerText.setVisibility(View.GONE);
			headerTime.setVisibility(View.GONE);
			header.setPadding(0, 0, 0, 0);
			return;
		}
		headerText.setText(state == PULL ? "下拉刷新" : state == RELEASE ? "松开刷新" : "正在刷新...");
		headerText.setVisibility(View.VISIBLE);
		headerTime.setVisibility(TextUtils.isEmpty(headerTime.getText()) ? View.GONE : View.VISIBLE);
		header.setPadding(0, grow, 0, 0);
	}

}
