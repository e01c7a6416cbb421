/*
 * Base for the frame's fragments. It holds one static logged-in user shared by every fragment and
 * loaded lazily from saved config. It links a fragment and its host both ways: callActivity calls
 * up to the host, and CallFragmentActivity.callFragment calls down into the overridable
 * callByActivity.
 */
package net.quatenex.szxy.nx.android.activity.frame.fragment;

import android.support.v4.app.Fragment;

import net.quatenex.szxy.nx.android.activity.frame.mcall.CallFragmentActivity;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;

/**
 * 主框架中各Fragment的基类，管理登录用户，与所在Activity互相调用
 */
public abstract class BaseFragment extends Fragment {

	/** 当前登录用户 */
	protected volatile static LoginedUser loginedUser;

	public static void setLoginedUser(LoginedUser loginedUser) {
		BaseFragment.loginedUser = loginedUser;
	}

	protected LoginedUser getLoginedUser() {
		if (loginedUser == null) {
			// The saved user is loaded only when none was set, so setLoginedUser takes priority;
			// the loaded user is then cached for every fragment.
			loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo(getActivity());
		}
		return loginedUser;
	}

	/**
	 * 调用所在的Activity
	 */
	protected void callActivity(int messageCode, Object... args) {
		// A host that is not a CallFragmentActivity drops the call silently, as does a detached
		// fragment, where getActivity is null.
		if (getActivity() instanceof CallFragmentActivity) {
			((CallFragmentActivity) getActivity()).callByFragment(messageCode, args);
		}
	}

	/**
	 * 被所在的Activity调用
	 */
	public void callByActivity(int command, Object... data) {
	}
}
