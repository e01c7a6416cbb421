/*
 * Feeds a list showing one user's class posts grouped by day, under a header row with an avatar
 * and a name. Position 0 is always the header, and each later position p shows the day at index p
 * - 1 of the list, so getCount adds one and getItemViewType separates the two layouts. The header
 * shows the author of the passed share when there is one, otherwise the logged-in user. Each day
 * row hands that day's posts to a nested DayMsgListAdapter. Callers replace the data through the
 * list-taking notifyDataSetChanged.
 */
package net.quatenex.szxy.nx.android.adapter.classShare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.winupon.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.winupon.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.nx.android.entity.classCircle.MyDayClassShare;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.view.MyListView;

/**
 * 我发布的班级说列表adapter
 *
 */

public class PersonalClassShareAdapter extends BaseAdapter {

    private final Activity context;

    private final LoginedUser loginedUser;

    /**
     * When non-null, the header shows this share's avatar and real name instead of the logged-in
     * user's.
     */
    private final ClassShare share;

    private List<MyDayClassShare> allPersonalClassShareList;

    public PersonalClassShareAdapter(Activity context, LoginedUser loginedUser,
            List<MyDayClassShare> allPersonalClassShareList, ClassShare share){
        this.context = context;
        this.loginedUser = loginedUser;
        this.share = share;
        this.allPersonalClassShareList = allPersonalClassShareList;
    }

    @Override
    public int getCount() {
        // One extra slot for the header row at position 0, so an empty list still yields the
        // header alone.
        return allPersonalClassShareList.size() + 1;
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null for every position; getView reads its rows straight from the list.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        if(itemViewType == 0){
            View view = getViewMayCache(convertView, R.layout.class_circle_top);

            ImageView profilePhoto = (ImageView) view.findViewById(R.id.profilePhoto);
            TextView userName = (TextView)view.findViewById(R.id.usernameTextView);
            TextView newsNumText = (TextView)view.findViewById(R.id.newsNumText);

            if(share != null){
                setHeadIcon(share.getHeadIconUrl(), profilePhoto);
            }else{
                String headIconUrl = loginedUser.getHeadIcon();
                // Without a share, the avatar URL cached under the account id plus "*headIcon"
                // wins over the one on loginedUser whenever it is non-empty. An empty or missing
                // cache entry keeps loginedUser.getHeadIcon().
                Object headIconObj = CacheUtils.getObjectFromCache(loginedUser.getAccountId() + "*headIcon");
                String headIcon = (String)headIconObj;
                headIconUrl = Validators.isEmpty(headIcon) ? headIconUrl : headIcon;

                setHeadIcon(headIconUrl, profilePhoto);
            }
            userName.setText(share == null ? loginedUser.getName() : share.getRealName());
            newsNumText.setVisibility(View.GONE);
            return view;
        }

        View view = getViewMayCache(convertView, R.layout.my_day_classmsg_list);

        TextView timeText = (TextView)view.findViewById(R.id.timeText);
        TextView regionText = (TextView)view.findViewById(R.id.regionText);
        MyListView dayMsgList = (MyListView)view.findViewById(R.id.dayMsgList);

        // Shifted by one because position 0 is the header, so position 1 reads the first day.
        MyDayClassShare personalClassShare = allPersonalClassShareList.get(position - 1);

        timeText.setText(personalClassShare.getDateStr());

        // A new nested adapter is built on every call, so a recycled row always shows the current
        // day's posts.
        DayMsgListAdapter adapter = new DayMsgListAdapter(context, personalClassShare.getClassShareList());
        dayMsgList.setAdapter(adapter);

        return view;
    }

    private void setHeadIcon(String headIconUrl, final ImageView profilePhoto){
        // An empty URL falls back to the bundled default avatar and loads nothing.
        if(Validators.isEmpty(headIconUrl)){
            profilePhoto.setImageResource(R.drawable.img_photo);
        }else{
            // Swaps the 60 size suffix for 160, so "u_60.jpg" becomes "u_160.jpg". Other URLs pass
            // unchanged.
            if(headIconUrl.endsWith("_60.jpg")){
                headIconUrl = headIconUrl.replace("_60.jpg", "_160.jpg");
            }

            profilePhoto.setTag(1000);

            final Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_photo);
            // A final copy of the possibly rewritten URL, because the listener's anonymous class
            // can only capture final locals.
            final String realIcon = headIconUrl;

            // 清空缓存以后从新显示图片
            AnBitmapUtilsFace.clearCache(headIconUrl, new AfterClearCacheListener() {
                @Override
                public void afterClearCache(int index) {
                    // Runs only after the cache entry for this URL is cleared, so the round image
                    // is loaded again and not taken from the cache. The decoded default image is
                    // passed for both image arguments.
                    AnBitmapUtilsFace.displayRound(profilePhoto, realIcon, bmp, bmp, true);
                }
            });
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two row kinds, matched by getItemViewType, so the ListView only hands getView a
        // convertView inflated from the same layout. That is what lets getViewMayCache reuse it
        // without checking.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    // 效果是用convertView减少内存分配，用传入来的int resourse 进行布局赋值
    private View getViewMayCache(View convertView, int resource) {
        if (convertView != null) {
            return convertView;
        }
        return LayoutInflater.from(context).inflate(resource, null);
    }

    /**
     * Swaps in the new list reference before refreshing, so getCount and getView read the new
     * days. The list is not copied.
     */
    public void notifyDataSetChanged(List<MyDayClassShare> allPersonalClassShareList) {
        this.allPersonalClassShareList = allPersonalClassShareList;
        super.notifyDataSetChanged();
    }

}
