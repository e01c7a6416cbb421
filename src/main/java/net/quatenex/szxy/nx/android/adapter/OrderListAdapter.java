/*
 * Shows one row per fee column with its service name, its end date cut to the day, and a renewal
 * button that appears only when the column's isLimit is true. Tapping the button runs
 * GetPayColumnTask for that row's service id with the logged-in user. On success it opens
 * PayActivity with the returned column, marked as a continued payment, and finishes the hosting
 * activity. On failure it toasts the task's message. notifyDataSetChanged(List) swaps in a new
 * list and then redraws.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.pay.PayActivity;
import net.quatenex.szxy.nx.android.asynctask.column.GetPayColumnTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class OrderListAdapter extends BaseAdapter {

    /**
     * An Activity, not a plain Context, because the click path calls overridePendingTransition and
     * finish on it.
     */
    private final Activity context;
    private List<Column> columnList;
    /**
     * Handed unchanged to the task's Params on every button click.
     */
    private LoginedUser loginedUser;


    public OrderListAdapter(Activity context, List<Column> columnList, LoginedUser loginedUser) {
        this.context = context;
        this.columnList = columnList;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        // The row count follows the list exactly, so an empty list yields no rows.
        return columnList.size();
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
        // Reuses the row ListView recycles and inflates only when none is given. This works
        // because every per-row value, including the button's visibility and listener, is set
        // again below.
        view = getViewMayCache(view, R.layout.layout_order_item);

        TextView feeName = (TextView) view.findViewById(R.id.feeName);
        TextView feetTime = (TextView) view.findViewById(R.id.feetTime);
        Button orderBtn = (Button) view.findViewById(R.id.orderBtn);
        if(columnList.size() == 0) {
            ToastUtils.displayTextShort(context, "暂无消息");
        }

        // Final so the click listener captures this row's column and not whichever row the view
        // shows later.
        final Column column = columnList.get(i);

        feeName.setText(column.getLimitServiceName());
        // The end-time string is parsed into a Date and then formatted at day precision for
        // display.
        Date date = DateUtils.string2Date(column.getEndTime());
        String strDate = DateUtils.date2StringByDay(date);
        feetTime.setText(strDate);

        // Visibility is set in both branches so a recycled row never keeps a button shown for an
        // earlier column.
        if(column.isLimit()) {
            orderBtn.setVisibility(View.VISIBLE);
        } else {
            orderBtn.setVisibility(View.GONE);
        }

        orderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取旧的资费信息
                GetPayColumnTask getPayColumnTask = new GetPayColumnTask(context, true, ColumnTypeEnum.NEW_CP.getStringValue(), column.getServiceId());
                // Both callbacks are attached before execute runs the task.
                getPayColumnTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Result result) {
                        // The result object is cast to Column, and the PayActivity extras code and
                        // column come from this fetched column.
                        Column oldPayColumn = (Column)result.getObject();

                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(context, PayActivity.class);
                        intent.putExtra("code", oldPayColumn.getCpCode());
                        intent.putExtra("column", oldPayColumn);
                        intent.putExtra("fromType", "2");
                        // The old ware id is the tapped row's service id, not the id of the
                        // fetched column.
                        intent.putExtra("oldWareId", column.getServiceId());
                        intent.putExtra("isWxContinuePay", true); // 续费
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        // Finishing after the transition closes this list screen, so going back
                        // from PayActivity does not land here.
                        context.finish();
                    }
                });
                getPayColumnTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(final Result result) {
                        ToastUtils.displayTextShort(context, result.getMessage());
                    }
                });
                getPayColumnTask.execute(new Params(loginedUser));
            }
        });
        return view;
    }

    private View getViewMayCache(View orderView, int resourceId) {
        if (orderView != null) {
            return orderView;
        }

        return LayoutInflater.from(context).inflate(resourceId, null);
    }

    /**
     * Replaces the backing list before calling the base notify, so the next getCount and getView
     * read the new list.
     */
    public void notifyDataSetChanged(List<Column> columnList) {
        this.columnList = columnList;
        super.notifyDataSetChanged();
    }
}
