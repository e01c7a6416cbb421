/*
 * Shows a swipeable full-screen gallery of images passed in through the launching Intent, with one
 * ViewImageFragment per page. onCreate reads the extras, picks the page sources by loadType
 * (msgContentList for chat, imageUrls otherwise), installs an ImagePagerAdapter and keeps a
 * "current of total" indicator updated through a page-change listener. The starting page comes
 * from EXTRA_IMAGE_INDEX, is replaced by a saved position after recreation, and for chat is
 * replaced again by the index of msgId in msgIdList. The adapter's getItem reads the activity's
 * loadType, toTypeId, msgIsOut, loginedUser and msgIdList, all of which onCreate assigns before
 * setAdapter.
 */
package net.quatenex.szxy.nx.android.activity.classShare.viewPage;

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

public class ViewImageActivity extends FragmentActivity {

    /**
     * Keys for the Intent extras read in onCreate; a caller must put its values under these same
     * strings.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String PARAM_MSG_ID = "param.msg.id";
    public static final String PARAM_LOGINED_USER = "param.logined_user";
    public static final String PARAM_MSG_IS_OUT = "param.msg.is.out";
    public static final String PARAM_MSG_ID_LIST = "param.msg.id.list";
    public static final String PARAM_MSG_CONTENT_LIST = "param.msg.content.list";
    public static final String PARAM_LOADTYPE = "param.loadtype";
    public static final String PARAM_TO_TYPE = "param.toType";


    /**
     * Values for PARAM_LOADTYPE. Any other value, including the default 0 when the extra is
     * missing, takes the final else branch and the two-argument fragment.
     */
    public static final int LOADTYPE_SHARE_SELECTED_IMAGE = 1;//话题互动图片
    public static final int LOADTYPE_CHAT_SELECTED_IMAGE = 2;//最近联系人聊天图片
    public static final int LOADTYPE_ELECGROW_SELECTED_IMAGE = 3;//电子成长档案图片
    public static final int LOADTYPE_EPENTRY_SELECTED_IMAGE = 4;//学校公告
    public static final int LOADTYPE_HOMEWORK_SELECTED_IMAGE = 5;//作业查看图片

    private LoginedUser loginedUser;
    private String msgId;
    private List<String> msgIdList;
    private List<String> msgContentList;
    private int toTypeId;
    private boolean msgIsOut;


    /**
     * Bundle key under which onSaveInstanceState stores the current page index.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    private HackyViewPager viewPager;
    private int loadType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_pager);
        // Falls back to the first page when the caller gives no index.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        String[] imageUrls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        loadType = getIntent().getIntExtra(PARAM_LOADTYPE, 0);
        this.msgId = getIntent().getStringExtra(PARAM_MSG_ID);
        this.loginedUser = (LoginedUser) getIntent().getSerializableExtra(PARAM_LOGINED_USER);
        this.toTypeId = getIntent().getIntExtra(PARAM_TO_TYPE, 0);
        this.msgIsOut = getIntent().getBooleanExtra(PARAM_MSG_IS_OUT, false);
        // For chat, both lists are dereferenced without null checks (here in onCreate and in
        // getItem), so a chat caller must supply them.
        msgIdList = (List<String>) getIntent().getSerializableExtra(PARAM_MSG_ID_LIST);
        msgContentList = (List<String>) getIntent().getSerializableExtra(PARAM_MSG_CONTENT_LIST);
        viewPager = (HackyViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.indicator);
        if (loadType == LOADTYPE_SHARE_SELECTED_IMAGE) {
            ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
            viewPager.setAdapter(adapter);
        } else if (loadType == LOADTYPE_CHAT_SELECTED_IMAGE) {
            // Chat pages come from the message contents, not EXTRA_IMAGE_URLS. msgIdList must line
            // up index by index with this array, because getItem pairs position i with
            // msgIdList.get(i).
            ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), msgContentList.toArray(new String[msgContentList.size()]));
            viewPager.setAdapter(adapter);
        } else if (loadType == LOADTYPE_ELECGROW_SELECTED_IMAGE) {
            ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
            viewPager.setAdapter(adapter);
        } else if (loadType == LOADTYPE_EPENTRY_SELECTED_IMAGE) {
            ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
            viewPager.setAdapter(adapter);
        } else if (loadType == LOADTYPE_HOMEWORK_SELECTED_IMAGE) {
            ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
            viewPager.setAdapter(adapter);
        } else {
            viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), imageUrls));
        }

        // 更新下标
        indicator.setText(getString(R.string.viewpager_indicator, 1,
                viewPager.getAdapter().getCount()));
        // 更新下标
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // arg0 is zero-based, so adding 1 gives a one-based label; selecting index 2 of 5
                // pages passes 3 and 5 to the format string.
                indicator.setText(getString(R.string.viewpager_indicator, arg0 + 1,
                        viewPager.getAdapter().getCount()));
            }
        });

        // After recreation, such as a rotation, the saved page replaces the Intent index.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        // For chat, the position of msgId overrides both the Intent index and the saved page. The
        // loop does not break, so the last match wins if the id appears twice. If there is no
        // match, the earlier position stays. msgId must be non-null whenever msgIdList has
        // entries.
        if (loadType == LOADTYPE_CHAT_SELECTED_IMAGE) {
            for (int i = 0; i < msgIdList.size(); i++) {
                if (msgId.equals(msgIdList.get(i))) {
                    pagerPosition = i;
                }
            }
        }
        // Set only after the adapter is installed, so the index refers to its pages.
        viewPager.setCurrentItem(pagerPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Records the visible page so onCreate can restore it from STATE_POSITION.
        outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
    }

    /**
     * Assigned in onCreate and read by the page-change listener, so they are fields rather than
     * locals.
     */
    private int pagerPosition;
    private TextView indicator;

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public String[] fileList;

        /**
         * Keeps the given array as the page list; its length sets the page count.
         */
        public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {

            // A null array, such as a missing EXTRA_IMAGE_URLS extra, gives an empty pager instead
            // of an exception.
            return fileList == null ? 0 : fileList.length;
        }

        /**
         * The pager asks for positions from 0 to getCount() - 1, so fileList is non-null whenever
         * this runs.
         */
        @Override
        public Fragment getItem(int position) {
            // Each chat page receives its own id from msgIdList at the same position. An
            // unrecognised loadType gets the two-argument fragment.
            return loadType == LOADTYPE_SHARE_SELECTED_IMAGE ? ViewImageFragment.newInstance(fileList[position], loadType) :
                    loadType == LOADTYPE_CHAT_SELECTED_IMAGE ? ViewImageFragment.newInstance(fileList[position], loadType, toTypeId, msgIdList.get(position), msgIsOut, loginedUser) :
                            loadType == LOADTYPE_ELECGROW_SELECTED_IMAGE ? ViewImageFragment.newInstance(fileList[position], loadType, loginedUser) :
                                    loadType == LOADTYPE_EPENTRY_SELECTED_IMAGE ? ViewImageFragment.newInstance(fileList[position], loadType) :
                                            loadType == LOADTYPE_HOMEWORK_SELECTED_IMAGE ? ViewImageFragment.newInstance(fileList[position], loadType) :
                                                    ViewImageFragment.newInstance(fileList[position], loadType);
        }

    }
}
