/*
 * Lists paper titles from a list of columns. When the list is empty it still shows three blank
 * rows, which have no click handling, in place of an empty list. Tapping a filled row opens
 * NewsContentActivity with that column when a user was given at construction; otherwise it opens
 * LoginActivity. Both paths use the same slide transition. notifyDataSetChanged(List) swaps in new
 * data and redraws.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.activity.webview.NewsContentActivity;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class QZpaperListAdapter extends BaseAdapter {

    private final Activity context;
    private List<Column> columnList;
    /**
     * Fixed at construction and never reassigned, so the logged-in check at click time uses this
     * value even after a later login.
     */
    private LoginedUser loginedUser;


    public QZpaperListAdapter(Activity context, List<Column> columnList, LoginedUser loginedUser) {
        this.context = context;
        this.columnList = columnList;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        // With data the count is the list size; with none it is 3, so positions 0 to 2 reach
        // getView with an empty list.
        if(columnList.size() != 0) {
            return columnList.size();
        } else {
            // 无数据时仍显示三个空行
            return 3;
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row may still carry an earlier column's title and listener, which is why both
        // are reset on every path below.
        view = getViewMayCache(view, R.layout.layout_qzpaper_item);

        TextView jrgzText = (TextView) view.findViewById(R.id.jrgzText);
        // Returning early here keeps the blank placeholder rows from indexing into the empty list.
        if(columnList.size() == 0) {
            ToastUtils.displayTextShort(context, "暂无消息");
            jrgzText.setText("");
            // Clears any listener left from a recycled row, so tapping a placeholder does nothing.
            view.setOnClickListener(null);
            return view;
        }

        // Final so the listener opens the column this row showed when it was bound.
        final Column column = columnList.get(i);
        jrgzText.setText(column.getTitle());
        
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                if(loginedUser != null) { // 已经登录
                    intent.setClass(context, NewsContentActivity.class);
                    Bundle bundle = new Bundle();
                    // Stored as a Serializable under "eduNews", so Column must be Serializable for
                    // putSerializable to accept it.
                    bundle.putSerializable("eduNews", column);
                    intent.putExtras(bundle);
                } else { // 未登录
                    intent.setClass(context, LoginActivity.class);
                }
                context.startActivity(intent);
                // Called right after startActivity so the slide animation applies to this
                // transition.
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        return view;
    }

    private View getViewMayCache(View qzpaperView, int resourceId) {
        if (qzpaperView != null) {
            return qzpaperView;
        }

        return LayoutInflater.from(context).inflate(resourceId, null);
    }

    /**
     * Replaces the list before the base notify. A switch from empty to filled data moves the count
     * from the three placeholders to the real size.
     */
    public void notifyDataSetChanged(List<Column> columnList) {
        this.columnList = columnList;
        super.notifyDataSetChanged();
    }
}
