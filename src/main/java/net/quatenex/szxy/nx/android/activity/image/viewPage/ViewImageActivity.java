/*
 * Shows a swipeable full-screen gallery of images passed in the launching intent, one
 * ViewImageFragment per page, with a text counter of the current page and the total. onCreate
 * copies the extras into fields, picks the image array by load type and installs an inner adapter
 * that reads those same fields whenever it builds a page. The start page comes from the intent
 * index, from saved state, or, for chat, from where the clicked message id sits in its list.
 * onSaveInstanceState stores the current page for the next restore.
 */
package net.quatenex.szxy.nx.android.activity.image.viewPage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.view.HackyViewPager;

public class ViewImageActivity extends FragmentActivity
{

	/**
	 * The start index defaults to 0 when the extra is absent; the URL array feeds every mode
	 * except chat.
	 */
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";

	/**
	 * Any other value, including 0 when the extra is missing, takes the final else branches, which
	 * also use imageUrls.
	 */
	public static final int LOADTYPE_SHARE_SELECTED_IMAGE = 1; // 查看圈子点击的图片
	public static final int LOADTYPE_CHAT_SELECTED_IMAGE = 2; // 查看聊天点击的图片
	public static final int LOADTYPE_ELECGROW_SELECTED_IMAGE = 3; // 查看电子成长册点击的图片
	public static final int LOADTYPE_EPENTRY_SELECTED_IMAGE = 4; // 入园申请界面，点击查看图片
	public static final int LOADTYPE_HOMEWORK_SELECTED_IMAGE = 5; // 交互家庭作业界面，点击查看的图片
	public static final int LOADTYPE_PROFILE_SELECTED_IMAGE = 6; // 查看个人头像图片
	public static final int LOADTYPE_WEBVIEW_SELECTED_IMAGE = 7; // 查看WEBVIEW页面点击的图片
	public static final String PARAM_LOADTYPE = "param.loadtype";
	public static final String PARAM_MSG_ID = "param.msg.id";
	public static final String PARAM_MSG_ID_LIST = "param.msg.id.list";
	public static final String PARAM_MSG_IS_OUT = "param.msg.is.out";
	public static final String PARAM_TO_TYPE = "param.toType";
	public static final String PARAM_LOGINED_USER = "param.logined_user";
	public static final String PARAM_MSG_CONTENT_LIST = "param.msg.content.list";
	private static final String STATE_POSITION = "STATE_POSITION";

	private TextView indicator;

	private int pagerPosition;
	private HackyViewPager viewPager;

	private int loadType;
	private String msgId;
	private int toTypeId;
	private boolean msgIsOut;
	/**
	 * In chat mode these lists are read in parallel: page i shows msgContentList[i] and gets
	 * msgIdList[i] as its message id, so both need the same order and length.
	 */
	private List<String> msgIdList;
	private List<String> msgContentList;
	private LoginedUser loginedUser;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);

		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		String[] imageUrls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		loadType = getIntent().getIntExtra(PARAM_LOADTYPE, 0);
		msgId = getIntent().getStringExtra(PARAM_MSG_ID);
		loginedUser = (LoginedUser) getIntent().getSerializableExtra(PARAM_LOGINED_USER);
		toTypeId = getIntent().getIntExtra(PARAM_TO_TYPE, 0);
		msgIsOut = getIntent().getBooleanExtra(PARAM_MSG_IS_OUT, false);
		msgIdList = (List<String>) getIntent().getSerializableExtra(PARAM_MSG_ID_LIST);
		msgContentList = (List<String>) getIntent().getSerializableExtra(PARAM_MSG_CONTENT_LIST);

		viewPager = (HackyViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);

		// Chat takes its pages from msgContentList and ignores imageUrls; every other branch
		// passes imageUrls unchanged.
		if (loadType == LOADTYPE_SHARE_SELECTED_IMAGE)
		{
			// 查看圈子点击的图片
			viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), imageUrls));
		}
		else if (loadType == LOADTYPE_CHAT_SELECTED_IMAGE)
		{
			// 查看聊天点击的图片
			viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), msgContentList.toArray(new String[msgContentList.size()])));
		}
		else if (loadType == LOADTYPE_ELECGROW_SELECTED_IMAGE)
		{
			// 查看电子成长册点击的图片
			viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), imageUrls));
		}
		else if (loadType == LOADTYPE_EPENTRY_SELECTED_IMAGE)
		{
			// 入园申请界面，点击查看的图片
			viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), imageUrls));
		}
		else if (loadType == LOADTYPE_HOMEWORK_SELECTED_IMAGE)
		{
			// 交互家庭作业界面，点击查看的图片
			viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), imageUrls));
		}
		else if (loadType == LOADTYPE_PROFILE_SELECTED_IMAGE)
		{
			// 查看个人头像图片
			viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), imageUrls));
		}
		else if (loadType == LOADTYPE_WEBVIEW_SELECTED_IMAGE)
		{
			// 查看WEBVIEW界面，点击查看的图片
			viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), imageUrls));
		}
		else
		{
			viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), imageUrls));
		}
		if (loadType == LOADTYPE_PROFILE_SELECTED_IMAGE)
		{
			// A later page change still writes a counter through the listener below.
			indicator.setText("");
		}
		else
		{
			// The first argument is fixed at 1 here; with five URLs the format string gets 1 and
			// 5.
			indicator.setText(getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount()));
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// Turns the zero-based position into a one-based count: selecting the third of
				// five pages formats with 3 and 5.
				indicator.setText(getString(R.string.viewpager_indicator, position + 1, viewPager.getAdapter().getCount()));
			}
		});
		// A restored index replaces the intent's index, so recreation keeps the page the user had
		// reached.
		if (savedInstanceState != null)
		{
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		// For chat, the clicked message's index overrides both earlier sources; the loop does not
		// stop at a match, so a repeated id ends on its last occurrence, and no match keeps the
		// earlier position.
		if (loadType == LOADTYPE_CHAT_SELECTED_IMAGE)
		{
			for (int i = 0; i < msgIdList.size(); i++)
			{
				if (msgId.equals(msgIdList.get(i)))
				{
					pagerPosition = i;
				}
			}
		}
		viewPager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Read back in onCreate under the same key.
		outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
	}

	/**
	 * The state adapter creates a page only when the pager asks and may drop and rebuild it later,
	 * so getItem must rebuild the same fragment for a position from the activity's fields each
	 * time.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter
	{

		public String[] fileList;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList)
		{
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount()
		{
			// A null array counts as an empty gallery.
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position)
		{
			// Each chat page receives its own id from msgIdList at the same position. Growth-album
			// pages also receive loginedUser.
			if (loadType == LOADTYPE_SHARE_SELECTED_IMAGE)
			{
				// 查看圈子点击的图片
				return ViewImageFragment.newInstance(fileList[position], loadType);
			}
			else if (loadType == LOADTYPE_CHAT_SELECTED_IMAGE)
			{
				// 查看聊天点击的图片
				return ViewImageFragment.newInstance(fileList[position], loadType, toTypeId, msgIdList.get(position), msgIsOut, loginedUser);
			}
			else if (loadType == LOADTYPE_ELECGROW_SELECTED_IMAGE)
			{
				// 查看电子成长册点击的图片
				return ViewImageFragment.newInstance(fileList[position], loadType, loginedUser);
			}
			else if (loadType == LOADTYPE_EPENTRY_SELECTED_IMAGE)
			{
				// 入园申请界面，点击查看的图片
				return ViewImageFragment.newInstance(fileList[position], loadType);
			}
			else if (loadType == LOADTYPE_HOMEWORK_SELECTED_IMAGE)
			{
				// 交互家庭作业界面，点击查看的图片
				return ViewImageFragment.newInstance(fileList[position], loadType);
			}
			else if (loadType == LOADTYPE_PROFILE_SELECTED_IMAGE)
			{
				// 查看个人头像图片
				return ViewImageFragment.newInstance(fileList[position], loadType);
			}
			else if (loadType == LOADTYPE_WEBVIEW_SELECTED_IMAGE)
			{
				// 查看WEBVIEW界面，点击查看的图片
				return ViewImageFragment.newInstance(fileList[position], loadType);
			}
			// Reached for load types outside 1 to 7, using the same two-argument call as five of
			// the named branches.
			return ViewImageFragment.newInstance(fileList[position], loadType);
		}

	}
}
