/*
 * Base for frame activities. After each setContentView it injects annotated view fields. It passes
 * commands to a fragment found by tag, and fragments call back through callByFragment, which
 * subclasses override.
 */
package net.quatenex.szxy.nx.android.activity.frame.mcall;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.winupon.andframe.bigapple.ioc.ViewUtils;

import net.quatenex.szxy.nx.android.activity.frame.fragment.BaseFragment;

/**
 * FragmentActivity的基类：注入视图，并与各Fragment互相调用
 */
public abstract class CallFragmentActivity extends FragmentActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection scans the decor view, so fields annotated in a subclass are set as soon as the
		// layout is in place; reading them before setContentView gives null.
		ViewUtils.inject(this, getWindow().getDecorView());
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		ViewUtils.inject(this, getWindow().getDecorView());
	}

	/**
	 * 调用标签为tag的Fragment
	 */
	protected void callFragment(String tag, int flag, Object... params) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		// An unknown tag gives null, which fails the instanceof test, so the call is dropped.
		if (fragment instanceof BaseFragment) {
			((BaseFragment) fragment).callByActivity(flag, params);
		}
	}

	/**
	 * 被Fragment调用
	 */
	public void callByFragment(int flag, Object... params) {
	}
}
