/*
 * Moves a cursor image sideways under a three-page ViewPager. Each page selection builds a 300 ms
 * TranslateAnimation from the slot of the previous page to the slot of the new one. The stored
 * currIndex carries the previous page from one call to the next.
 */
package net.quatenex.szxy.nx.android.listener.impl;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private ImageView cursor;// 动画图片

	private int one ;// 页卡1 -> 页卡2 偏移量
	private int two ;// 页卡1 -> 页卡3 偏移量

	/**
	 * 初始化changeListener
	 * 
	 * @param offset
	 *            动画图片偏移量
	 * @param currIndex
	 *            当前页卡编号
	 * @param bmpW
	 *            动画图片宽度
	 * @param cursor
	 *            动画图片
	 */
	public MyOnPageChangeListener(int offset, int currIndex, int bmpW,
			ImageView cursor) {
		super();
		this.offset = offset;
		this.currIndex = currIndex;
		this.bmpW = bmpW;
		this.cursor = cursor;
	}

	@Override
	public void onPageSelected(int position) {
		// Page slots are offset*2+bmpW apart. For example, offset 10 and bmpW 100 give one = 120
		// and two = 240, so page 2's slot starts at x=240.
		one = offset * 2 + bmpW;
		two = one * 2;
		Animation animation = null;
		switch (position) {
		case 0:
			if (currIndex == 1) {
				animation = new TranslateAnimation(one, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, 0, 0, 0);
			}
			break;
		case 1:
			if (currIndex == 0) {
				// Leaving page 0 starts from offset rather than 0, while moving back to page 0
				// ends at 0.
				animation = new TranslateAnimation(offset, one, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, one, 0, 0);
			}
			break;
		case 2:
			if (currIndex == 0) {
				animation = new TranslateAnimation(offset, two, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(one, two, 0, 0);
			}
			break;
		}
		// Stored before the animation runs so that the next selection starts from this page.
		currIndex = position;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);
	}

	public int getCurrIndex() {
		return currIndex;
	}

	public void setCurrIndex(int currIndex) {
		this.currIndex = currIndex;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
