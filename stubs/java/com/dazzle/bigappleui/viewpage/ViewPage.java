/*
 * Replacement for the dazzle bigappleui ViewPage, written from this app's callers.
 * A horizontal paging ViewGroup: each child is one screen, side by side; a drag moves between
 * them and a release (or fling) settles on one screen. setOffset(px) makes each screen that many
 * pixels narrower than the view, so the next one shows at the right edge (0: full screens).
 */
package com.dazzle.bigappleui.viewpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ViewPage extends ViewGroup {

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;

	private int offset;
	private int curScreen;
	private float downX;
	private float lastX;
	private boolean dragging;

	public ViewPage(Context context) {
		super(context);
		init(context);
	}

	public ViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	public void setOffset(int offset) {
		this.offset = offset;
		requestLayout();
	}

	/** Shows the given screen at once. */
	public void setToScreen(int screen) {
		curScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scroller.forceFinished(true);
		scrollTo(curScreen * screenWidth(), 0);
	}

	private int screenWidth() {
		return Math.max(0, getWidth() - offset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - offset), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = screenWidth();
		int h = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * w, 0, (i + 1) * w, h);
		}
		if (scroller.isFinished() && !dragging) {
			scrollTo(curScreen * w, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			int maxX = Math.max(0, (getChildCount() - 1) * screenWidth());
			int x = (int) (getScrollX() + lastX - ev.getX());
			scrollTo(Math.max(0, Math.min(x, maxX)), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			int w = screenWidth();
			if (velocity > minFlingVelocity) {
				snapToScreen(curScreen - 1);
			} else if (velocity < -minFlingVelocity) {
				snapToScreen(curScreen + 1);
			} else {
				snapToScreen(w == 0 ? curScreen : (getScrollX() + w / 2) / w);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		curScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = curScreen * screenWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

}
