/*
 * Builds a swipeable grid of the modules loaded for the last logged-in user, eight per page in
 * four columns, with one indicator dot per page. All setup happens once in the constructor through
 * initData. initData inflates the slideshow layout into this view, creates one grid per page and
 * hands them to a pager adapter that shows those same grid objects. A page change listener keeps
 * the highlighted dot and currentItem in step with the pager and wraps around at either end. When
 * no modules are loaded nothing is inflated, and the page and dot lists stay null.
 */
package net.quatenex.szxy.nx.android.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.frame.EtohJxhdGridViewAdapter;
import net.quatenex.szxy.nx.android.entity.EtohShowModule;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.listener.impl.EtohListViewItemClickListener;
import net.quatenex.szxy.nx.android.resourse.EtohShowModuleResource;

/**
 * 教学活动ItemView
 *
 */
public class JxhdItemView extends FrameLayout {

    private EtohJxhdGridViewAdapter etohJxhdGridViewAdapter;

    private ViewPager viewPager; // android-support-v4中的滑动组件   
    private List<MyGridView> gridViewsList; // 所有的GridViewList  
    private List<View> dotViewsList; // 圆点view列表  

    private Context context;
    private LoginedUser loginedUser;
    List<EtohShowModule> jxhdItemList;

    private ScheduledExecutorService scheduledExecutorService;

    // 当前页卡编号  
    private int currentItem = 0;

    // Handler：跳转至当前页卡  
    private Handler handler = new Handler() {
        // Moves the pager to currentItem, which onPageSelected keeps equal to the last selected
        // page.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(currentItem);
        }

        ;
    };

    public JxhdItemView(Context context) {
        this(context, null);
    }

    public JxhdItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors all end here, so data loading happens during construction; with a
     * non-empty module list the click listeners cast the context to Activity, so it must be one.
     */
    public JxhdItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initData();
    }

    private void initData() {
        this.loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo(this.context);
        jxhdItemList = EtohShowModuleResource.getAllEtohJxhdList(context, loginedUser);
        etohJxhdGridViewAdapter = new EtohJxhdGridViewAdapter(context, jxhdItemList);

        // 判断是否有可展示的应用，为空直接返回，不为空则新建轮播图
        if (Validators.isEmpty(jxhdItemList)) return;

        gridViewsList = new ArrayList<MyGridView>();
        dotViewsList = new ArrayList<View>();

        LayoutInflater inflater = LayoutInflater.from(this.context);
        // With attachToRoot true, inflate returns this FrameLayout itself, so the lookups below
        // search the freshly attached children.
        View view = inflater.inflate(R.layout.layout_slideshow, this, true);
        LinearLayout dotLayout = (LinearLayout) view.findViewById(R.id.dotLayout);
        dotLayout.removeAllViews();

        // 热点个数与页数一致   
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 4;
        params.rightMargin = 4;

        // 每页展示八个图标
        int step = 8;
        // Integer division: 7 modules give 0 and the single-page branch, while 20 give 2 and the
        // loop below.
        int pageno = jxhdItemList.size() / step;

        // With fewer than eight modules one grid shows the whole list; its dot gets no background
        // here and is highlighted at the end of initData.
        if (pageno < 1) {
            MyGridView myGridView = new MyGridView(context);
            myGridView.setNumColumns(4);
            myGridView.setVerticalSpacing(0);
            myGridView.setSelector(R.color.color_transparent);
            gridViewsList.add(myGridView);

            ImageView imageView = new ImageView(context);
            dotLayout.addView(imageView, params);
            dotViewsList.add(imageView);

            EtohJxhdGridViewAdapter etohJxhdGridViewAdapter1 = new EtohJxhdGridViewAdapter(context, jxhdItemList);
            myGridView.setAdapter(etohJxhdGridViewAdapter1);
            myGridView.setOnItemClickListener(new EtohListViewItemClickListener((Activity) context, loginedUser));
        } else {

            // 按每页八个图标分页，空页跳过
            for (int i = 1; i <= pageno + 1; i++) {
                int index1 = (i - 1) * step;
                int index2 = i * step;
                if (index2 > jxhdItemList.size()) index2 = jxhdItemList.size();
                // subList is a view backed by jxhdItemList, so each page's adapter reads a range
                // of the shared list rather than a copy.
                List<EtohShowModule> modules = jxhdItemList.subList(index1, index2);
                if (modules.size() == 0) continue;

                MyGridView myGridView = new MyGridView(context);
                myGridView.setNumColumns(4);
                myGridView.setVerticalSpacing(0);
                myGridView.setSelector(R.color.color_transparent);
                gridViewsList.add(myGridView);

                ImageView imageView = new ImageView(context);
                dotLayout.addView(imageView, params);
                dotViewsList.add(imageView);
                imageView.setBackgroundResource(R.drawable.icon_lunbo);

                EtohJxhdGridViewAdapter etohJxhdGridViewAdapter1 = new EtohJxhdGridViewAdapter(context, modules);
                myGridView.setAdapter(etohJxhdGridViewAdapter1);
                myGridView.setOnItemClickListener(new EtohListViewItemClickListener((Activity) context, loginedUser));
            }
        }

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        viewPager.setFocusable(true);
        viewPager.setAdapter(new MyPagerAdapter());
        // setOnPageChangeListener replaces any earlier listener rather than adding another one.
        viewPager.setOnPageChangeListener(new MyPageChangeListener());

        // 设置第一个圆点获取焦点   
        dotViewsList.get(0).setBackgroundResource(R.drawable.icon_lunbo_sel);
    }

    /**
     * 把未读消息个数（键为消息类型值）交给各页宫格
     */
    public void notifyDataSetChanged(Map<String, Integer> countInfo) {
        // gridViewsList is null only when initData returned early for an empty module list; every
        // grid it holds was given an EtohJxhdGridViewAdapter, so the cast below holds.
        if (gridViewsList == null) return;
        for (MyGridView gridView : gridViewsList) {
            ((EtohJxhdGridViewAdapter) gridView.getAdapter()).notifyDataSetChanged(countInfo);
        }
    }

    /**
     * 填充ViewPager页面的适配器
     */
    private class MyPagerAdapter extends PagerAdapter {
        /**
         * Pages are the prebuilt grids, so destroying only detaches the grid at that position.
         * instantiateItem re-adds the same object and returns it as the key, which is why
         * isViewFromObject compares by identity.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(gridViewsList.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return gridViewsList.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            MyGridView gv = gridViewsList.get(arg1);
            ((ViewPager) arg0).addView(gv);
            return gridViewsList.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps no saved state of its own; pages always come
            // back from gridViewsList.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /**
     * ViewPager的监听器
     * 当ViewPager中页面的状态发生改变时调用
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Set while the pager is settling and cleared when the user starts dragging; it decides
         * whether reaching idle should wrap around.
         */
        boolean isAutoPlay = false;

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // States 1, 2 and 0 are ViewPager's dragging, settling and idle. Wrap-around happens
            // only when idle follows a drag with no settling in between. With a single page, both
            // checks match index 0 and the pager stays where it is.
            switch (arg0) {
                case 1:// 手势滑动中  
                    isAutoPlay = false;
                    break;
                case 2:// 界面切换中  
                    isAutoPlay = true;
                    break;
                case 0:// 滑动结束，即切换完毕或者加载完毕  
                    // 当前为最后一张，此时从右向左滑，则切换到第一张  
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
                        viewPager.setCurrentItem(0);
                    }
                    // 当前为第一张，此时从左向右滑，则切换到最后一张  
                    else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // 当新的页面被选中时调用  
        @Override
        public void onPageSelected(int arg0) {
            // 切换页卡时的操作
            currentItem = arg0;
            // Only the dot at the selected position gets the highlighted background and every
            // other dot the plain one, so exactly one dot is marked after each change.
            for (int i = 0; i < dotViewsList.size(); i++) {
                if (i == arg0) {
                    dotViewsList.get(arg0).setBackgroundResource(R.drawable.icon_lunbo_sel);
                } else {
                    dotViewsList.get(i).setBackgroundResource(R.drawable.icon_lunbo);
                }
            }
        }

    }

}
