/*
 * Lists hot apps (Column items), each with a logo, name, introduction, school stage, user count,
 * and a price that only parents see. Tapping a row opens AppDetailActivity with that column. The
 * buttons depend on the column's state: an ordered or trial app gets a single "use" button; an app
 * with isHasTy gets a single order button; any other app gets both a trial button and an order
 * button. Ordering klxt or ymf opens a month-or-year dialog; any other app asks for confirmation
 * and then runs AddCpUserApplyTask. A confirmed trial runs AddTYCpApplyTask. For isNxHejy0Service
 * users the order button only shows a toast. notifyDataSetChanged(List) swaps in a new list.
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.AppDetailActivity;
import net.quatenex.szxy.nx.android.asynctask.cp.AddCpUserApplyTask;
import net.quatenex.szxy.nx.android.asynctask.cp.AddTYCpApplyTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.listener.impl.AppClickListener;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.szxy.nx.android.view.MonthOrYearDialog;

public class HotAppListViewAdapter extends BaseAdapter {

    private Activity context;
    /**
     * Replaced as a whole by notifyDataSetChanged(List); it must be non-null because getCount
     * reads its size.
     */
    private List<Column> hotAppColumnList;
    private LoginedUser loginedUser;

    public HotAppListViewAdapter(Activity context, List<Column> hotAppColumns, LoginedUser loginedUser) {
        this.context = context;
        this.hotAppColumnList = hotAppColumns;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        return hotAppColumnList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so every button starts
        // without a listener and each branch below sets its own.
        View itemView = LayoutInflater.from(context).inflate(R.layout.listview_application_item, null);

        ImageView appLogo = (ImageView) itemView.findViewById(R.id.appLogo);//logo
        TextView appName = (TextView) itemView.findViewById(R.id.appName);//名称
        TextView appIntroduce = (TextView) itemView.findViewById(R.id.appIntroduce);//介绍
        TextView xueduanTextView = (TextView) itemView.findViewById(R.id.xueduanTextView);//学段
        TextView peopleNumTextView = (TextView) itemView.findViewById(R.id.peopleNumTextView);//使用人数
        TextView price = (TextView) itemView.findViewById(R.id.price);//价格

        Button lefBtn = (Button) itemView.findViewById(R.id.lefBtn);
        Button rigBtn = (Button) itemView.findViewById(R.id.rigBtn);
        final Column appColumn = hotAppColumnList.get(position);
        // The source field serves as the display name here and in every dialog text below.
        String appItemText = appColumn.getSource();
        ImageLoader.getInstance().displayImage(appColumn.getPictureUrl(), appLogo);
        appName.setText(appItemText);
        String priceText;
        //klxt、ymf显示可包年
        if (appColumn.getContent().equals("klxt") || appColumn.getContent().equals("ymf")) {
            priceText = appColumn.getPrice() + "元/月(可包年)";
        } else {
            priceText = appColumn.getPrice() + "元/月";
        }
        //家长才能看到价格
        if (loginedUser.isParent()) {
            price.setVisibility(View.VISIBLE);//显示
        } else {
            price.setVisibility(View.GONE);//隐藏
        }
        price.setText(priceText);
        appIntroduce.setText(appColumn.getTitle());
        String xueduanText = appColumn.getRemark();
        // getRemark() must be non-null. A remark holding exactly the full list of school stages is
        // shortened to the single "all" label; any other remark is shown as it is.
        if (xueduanText.equals("幼儿园、小学、初中、高中、高校、其他")) {
            xueduanText = "全部";
        }
        xueduanTextView.setText(xueduanText);
        // The click count is shown as the number of users, e.g. 35 becomes "35人使用".
        peopleNumTextView.setText(appColumn.getClickedCount() + "人使用");
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(262144);
                intent.setClass(context, AppDetailActivity.class);
                intent.putExtra(AppDetailActivity.APP_DETAIL, appColumn);
                context.startActivity(intent);
            }
        });

        //已订购或体验中：显示使用按钮
        if (appColumn.isOrdering() || appColumn.isExp()) {
            rigBtn.setVisibility(View.INVISIBLE);

            lefBtn.setVisibility(View.VISIBLE);
            lefBtn.setText("使用");
            lefBtn.setBackgroundResource(R.drawable.btn_blue39);
            //点击事件
            lefBtn.setTag(appColumn);
            lefBtn.setOnClickListener(new AppClickListener(context, loginedUser));
        } else {
            //hasTy时只显示订购按钮
            if (appColumn.isHasTy()) {
                rigBtn.setVisibility(View.INVISIBLE);
                //订购
                lefBtn.setVisibility(View.VISIBLE);
                lefBtn.setText("订购");
                lefBtn.setBackgroundResource(R.drawable.btn_blue39);
                //isNxHejy0Service的用户提示登录主账号订购
                if (loginedUser.isNxHejy0Service()) {
                    lefBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.displayTextShort(context, "请登录主账号订购业务");
                        }
                    });
                } else {
                    lefBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //klxt、ymf可按月或按年订购
                            if (appColumn.getContent().equals("klxt") || appColumn.getContent().equals("ymf")) {
                                String content1 = "和教育." + appColumn.getSource() + "    " + appColumn.getPrice() + "元/月";
                                String content2 = "和教育." + appColumn.getSource() + "    " + "120元/年";
                                // This writes a yearly service id into the shared column object in
                                // the list before the dialog opens: one fixed id for klxt and
                                // another for ymf.
                                if (appColumn.getContent().equals("klxt")) {
                                    appColumn.setYearServiceId("6469");
                                } else {
                                    appColumn.setYearServiceId("6468");
                                }
                                // The dialog is given the column, which now carries the yearly id,
                                // together with the user.
                                MonthOrYearDialog dialog = new MonthOrYearDialog(context, R.style.dialog, content1, content2, "确定", "取消", appColumn, loginedUser);
                                dialog.show();
                            } else {

                                // Only the confirm button has a listener; cancel passes null, so
                                // it just dismisses without sending anything.
                                final CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(context, R.style.dialog, "是否确认订购和教育." + appColumn.getSource() + "，"
                                        + appColumn.getPrice() + "元/月套餐？", "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The request uses the column's service id. Params is
                                        // built from the logged-in user when the task executes.
                                        AddCpUserApplyTask addCpUserApplyTask = new AddCpUserApplyTask(context, false, appColumn.getServiceId());
                                        addCpUserApplyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                            @Override
                                            public void successCallback(Result result) {
                                                // After success a second dialog asks the user to
                                                // reply to the confirmation SMS; both of its buttons
                                                // have null listeners.
                                                final CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(context, R.style.dialog, "您的请求已提交，请回复二次确认短信", "确定",
                                                        null, "取消", null);
                                                commonTwoBtnDialog.show();
                                            }
                                        });

                                        addCpUserApplyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                                            @Override
                                            public void failCallback(Result result) {
                                                // Failures are shown as the message from the result.
                                                ToastUtils.displayTextShort(context, result.getMessage());
                                            }
                                        });

                                        addCpUserApplyTask.execute(new Params(loginedUser));
                                    }
                                }, "取消", null);
                                commonTwoBtnDialog.show();
                            }

                        }
                    });
                }

            } else {
                // The column is neither ordered, nor in trial, nor marked isHasTy, so both the
                // trial and order buttons are shown.
                lefBtn.setVisibility(View.VISIBLE);
                lefBtn.setText("体验");
                lefBtn.setBackgroundResource(R.drawable.btn_yellow39);

                rigBtn.setVisibility(View.VISIBLE);
                rigBtn.setText("订购");
                rigBtn.setBackgroundResource(R.drawable.btn_blue39);

                //isNxHejy0Service的用户提示登录主账号订购
                if (loginedUser.isNxHejy0Service()) {
                    rigBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.displayTextShort(context, "请登录主账号订购业务");
                        }
                    });
                } else {
                    //点击进入体验
                    lefBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The trial confirmation quotes the monthly price, with cancel again
                            // passing a null listener.
                            final CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(context, R.style.dialog, "是否确认体验和教育." + appColumn.getSource() + "，"
                                    + appColumn.getPrice() + "元/月套餐？", "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AddTYCpApplyTask task = new AddTYCpApplyTask(context, false, appColumn.getServiceId());
                                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                        @Override
                                        public void successCallback(Result result) {
                                            // Marks the column in the list as in trial, so it gets
                                            // the "use" button the next time this row is built,
                                            // for example after notifyDataSetChanged. This
                                            // callback does not refresh the list itself.
                                            appColumn.setExp(true);
                                            ToastUtils.displayTextShort(context, result.getMessage() + "请重新登陆后查看");
                                        }
                                    });

                                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                                        @Override
                                        public void failCallback(Result result) {
                                            ToastUtils.displayTextShort(context, result.getMessage());
                                        }
                                    });

                                    task.execute(new Params(loginedUser));
                                }
                            }, "取消", null);
                            commonTwoBtnDialog.show();
                        }
                    });
                    // The same order flow as in the isHasTy branch: month-or-year for klxt and
                    // ymf, and a confirmed AddCpUserApplyTask for any other app.
                    rigBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //klxt、ymf可按月或按年订购
                            if (appColumn.getContent().equals("klxt") || appColumn.getContent().equals("ymf")) {
                                String content1 = "和教育." + appColumn.getSource() + "    " + appColumn.getPrice() + "元/月";
                                String content2 = "和教育." + appColumn.getSource() + "    " + "120元/年";
                                // As above, the yearly id written to the column depends only on
                                // whether the content is klxt or ymf.
                                if (appColumn.getContent().equals("klxt")) {
                                    appColumn.setYearServiceId("6469");
                                } else {
                                    appColumn.setYearServiceId("6468");
                                }
                                MonthOrYearDialog dialog = new MonthOrYearDialog(context, R.style.dialog, content1, content2, "确定", "取消", appColumn, loginedUser);
                                dialog.show();
                            } else {

                                // Confirming sends the order request; the user is then told to
                                // reply to the SMS, or shown the failure message.
                                final CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(context, R.style.dialog, "是否确认订购和教育." + appColumn.getSource() + "，"
                                        + appColumn.getPrice() + "元/月套餐？", "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AddCpUserApplyTask addCpUserApplyTask = new AddCpUserApplyTask(context, false, appColumn.getServiceId());
                                        addCpUserApplyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                            @Override
                                            public void successCallback(Result result) {
                                                final CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(context, R.style.dialog, "您的请求已提交，请回复二次确认短信", "确定",
                                                        null, "取消", null);
                                                commonTwoBtnDialog.show();
                                            }
                                        });

                                        addCpUserApplyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                                            @Override
                                            public void failCallback(Result result) {
                                                ToastUtils.displayTextShort(context, result.getMessage());
                                            }
                                        });

                                        addCpUserApplyTask.execute(new Params(loginedUser));
                                    }
                                }, "取消", null);
                                commonTwoBtnDialog.show();
                            }
                        }
                    });
                }
            }
        }
        return itemView;
    }

    public void notifyDataSetChanged(List<Column> hots) {
        // The reference is swapped before the base notify so the redraw reads the new list;
        // passing null would break getCount.
        this.hotAppColumnList = hots;
        super.notifyDataSetChanged();
    }
}
