package net.quatenex.szxy.nx.android.activity.frame.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.quatenex.szxy.nx.android.R;

/**
 * 首页：家校互动模块宫格（view/JxhdItemView）
 */
public class Fragment4Etoh extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_4_etoh, container, false);
	}
}
