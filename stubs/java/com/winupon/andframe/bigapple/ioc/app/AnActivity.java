// Replacement for the bigapple framework's injecting Activity base, written from this app's callers.
package com.winupon.andframe.bigapple.ioc.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.winupon.andframe.bigapple.ioc.ViewUtils;

/**
 * Activity whose setContentView fills the @InjectView and @InjectParamThis fields of the subclasses.
 */
public class AnActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		ViewUtils.inject(this, getWindow().getDecorView());
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		ViewUtils.inject(this, getWindow().getDecorView());
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		ViewUtils.inject(this, getWindow().getDecorView());
	}
}
