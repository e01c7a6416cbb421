/*
 * Draws 27 index labels in equal vertical slots and maps touch positions back to those slots.
 * During a press, each move into a new slot calls OnLetterChange once with that label, and
 * lastIndex remembers the current slot so that staying inside it triggers nothing. Lifting or
 * cancelling resets lastIndex and calls DismissLetterShow, so the next press reports its first
 * letter even when it is the same letter as before.
 */
package net.quatenex.szxy.nx.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条：A-Z 和 #（与 FriendModel 的分组一致）。
 * 按下或滑过某个字母时回调 OnLetterChange，抬起时回调 DismissLetterShow。
 */
public class LetterSearchBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint paint = new Paint();
	private OnLetterChange onLetterChange;
	private DismissLetterShow dismissLetterShow;
	/**
	 * -1 means no slot has been picked in the current press.
	 */
	private int lastIndex = -1;

	public LetterSearchBar(Context context) {
		super(context);
		init();
	}

	public LetterSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LetterSearchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#666666"));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnLetterChange(OnLetterChange onLetterChange) {
		this.onLetterChange = onLetterChange;
	}

	public void setDismissLetterShow(DismissLetterShow dismissLetterShow) {
		this.dismissLetterShow = dismissLetterShow;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets a slot of height/27. The text size is 80% of the slot height or of the
		// width, whichever is smaller.
		float itemHeight = (float) getHeight() / LETTERS.length;
		paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline sits at the bottom of slot i, raised by half the gap between slot
			// height and text size. For slot height 30 and text size 24, the first baseline is 30
			// - 3 = 27.
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - (itemHeight - paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scales y to a slot index. On a 540-pixel bar, y 100 gives (int)(100/540*27) = 5, the
		// label F. Dragging far above or below yields indices outside 0..26, which the check below
		// skips, while a touch just above the top truncates to 0.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// 只在换到另一个字母时回调
			if (index >= 0 && index < LETTERS.length && index != lastIndex) {
				lastIndex = index;
				if (onLetterChange != null) {
					onLetterChange.letterChange(LETTERS[index]);
				}
			}
			// Returning true on ACTION_DOWN keeps the following move and up events coming to this
			// view.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastIndex = -1;
			if (dismissLetterShow != null) {
				dismissLetterShow.dismiss();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * 选中的字母改变
	 */
	public interface OnLetterChange {
		void letterChange(String letter);
	}

	/**
	 * 手指离开索引条，关闭字母提示
	 */
	public interface DismissLetterShow {
		void dismiss();
	}
}
