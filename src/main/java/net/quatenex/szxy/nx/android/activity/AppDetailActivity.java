/*
 * Shows the details of one app entry passed in through the launching Intent and wires its action
 * buttons to subscribe to, try, use or unsubscribe from it. onCreate sets the layout, reads the
 * Column, then calls initWidgets. initWidgets fills the name, type, intro, icon and screenshot
 * strip, then chooses the button layout from the Column flags in the order isHasTy, isExp,
 * isOrdering, then a fallback. Subscribe, trial and unsubscribe clicks first open a confirmation
 * dialog, whose confirm button starts an async task carrying the logged-in user; results come back
 * as a dialog or a toast. A final teacher check runs last and replaces whichever button setup the
 * flags produced.
 */
package net.quatenex.szxy.nx.android.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.asynctask.cp.AddCpUserApplyTask;
import net.quatenex.szxy.nx.android.asynctask.cp.AddTYCpApplyTask;
import net.quatenex.szxy.nx.android.asynctask.cp.CancelCpUserApplyTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.listener.impl.AppClickListener;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.szxy.nx.android.view.MonthOrYearDialog;

public class AppDetailActivity extends BaseActivity
{
    // 用于接收column对象的Intent键
    public static String APP_DETAIL = "app.detail";
    /**
     * The branches in initWidgets show oneBtn alone or show the leftBtn and righitBtn pair side by
     * side, setting the text, background and click handler of whichever is visible.
     */
    @InjectView(R.id.oneBtn)
    private Button oneBtn;
    @InjectView(R.id.leftBtn)
    private Button leftBtn;
    @InjectView(R.id.righitBtn)
    private Button righitBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.iconApp)
    private ImageView iconApp;
    @InjectView(R.id.appName)
    private TextView appName;
    @InjectView(R.id.appType)
    private TextView appType;
    @InjectView(R.id.userConunt)
    private TextView userConunt;
    @InjectView(R.id.appIntroduceContent)
    private TextView appIntroduceContent;
    @InjectView(R.id.imageLayout)
    private LinearLayout imageLayout;
    //应用详情对象
    private Column column;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manage);
        //获取传过来的Column对象
        column = (Column) getIntent().getSerializableExtra(APP_DETAIL);
        // initWidgets dereferences column with no null check, so the Intent must carry a Column
        // under APP_DETAIL before this activity starts.
        initWidgets();
    }

    @SuppressLint("InlinedApi")
    private void initWidgets() {
        title.setText("详情");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        //应用名称
        appName.setText(column.getSource());
        //图标
        ImageLoader.getInstance().displayImage(column.getPictureUrl(), iconApp);
        //应用类型
        appType.setText(column.getRemark());
        
        //介绍
        appIntroduceContent.setText(column.getDetailIntro());
        //使介绍能滚动
        appIntroduceContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // A single LayoutParams instance is shared by every screenshot view: 112 by 200 dp,
        // converted to pixels for the current screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width = (int) DisplayUtils.getPxByDp(this, 112);
        params.height = (int) DisplayUtils.getPxByDp(this, 200);
        //按顺序加载横向滚动的图片
        if (!Validators.isEmpty(column.getAppPictureUrl())) {
            String[] imageResource = column.getAppPictureUrl().split(",");
            for (int i = 0; i < imageResource.length; i++) {
                ImageView image = new ImageView(this);
                // displayImage loads each URL asynchronously into its own view, so each view is
                // placed in order even if its image arrives later.
                ImageLoader.getInstance().displayImage(imageResource[i], image);
                // Gives each screenshot a 4 dp gap on its left inside the horizontal strip.
                params.leftMargin = (int) DisplayUtils.getPxByDp(this, 4);
                imageLayout.addView(image, params);
            }
        }
        //判断有没有体验按钮
        if (column.isHasTy()) {
            leftBtn.setVisibility(View.GONE);
            righitBtn.setVisibility(View.GONE);
            oneBtn.setVisibility(View.VISIBLE);
            oneBtn.setBackgroundResource(R.drawable.btn_blue39);
            oneBtn.setTag(column);
            oneBtn.setText("订购");
            oneBtn.setTextColor(getResources().getColor(R.color.color_bg1));
            // Users for whom isNxHejy0Service is true only get a toast asking them to log in with
            // the main account, and no order task is started.
            if(getLoginedUser().isNxHejy0Service()){
                oneBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ToastUtils.displayTextShort(AppDetailActivity.this, "请登录主账号订购业务");
                    }
                });
            }else{
                oneBtn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        // Content "klxt" or "ymf" gets a month-or-year choice; any other content
                        // goes straight to a monthly confirmation. getContent() is dereferenced
                        // directly, so it must not be null here.
                        if(column.getContent().equals("klxt")||column.getContent().equals("ymf")){
                            //包月或包年订购的处理
                            String content1="和教育."+column.getSource()+"    "+column.getPrice()+"元/月";
                            // The monthly line uses the Column's price, while the yearly line
                            // always shows a fixed 120 per year. For example, a price of 10 gives
                            // a monthly line ending in "10元/月".
                            String content2="和教育."+column.getSource()+"    120元/年";
                            //设置包年业务的yearId值
                            if(column.getContent().equals("klxt")){
                                column.setYearServiceId("6469");
                            }else{
                                column.setYearServiceId("6468");
                            }
                            // The dialog receives column with its year service id already set,
                            // together with loginedUser.
                            MonthOrYearDialog dialog=new MonthOrYearDialog(AppDetailActivity.this, R.style.dialog,content1, content2, "确定", "取消", column, loginedUser);
                            dialog.show();
                        }else{
                            CommonTwoBtnDialog commonTwoBtnDialog =new CommonTwoBtnDialog(AppDetailActivity.this, R.style.dialog, "是否确认订购和教育."+column.getSource()+"，"+column.getPrice()+"元/月套餐？", "确定",new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A plain monthly order always sends column.getServiceId(),
                                    // never the year service id.
                                    AddCpUserApplyTask addCpUserApplyTask=new AddCpUserApplyTask(AppDetailActivity.this, false, column.getServiceId());
                                    addCpUserApplyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                        
                                        @Override
                                        public void successCallback(Result result) {
                                            // On success the user is told to reply to a
                                            // confirmation SMS; both buttons of this second dialog
                                            // get null listeners.
                                            CommonTwoBtnDialog commonTwoBtnDialog2=new CommonTwoBtnDialog(AppDetailActivity.this, R.style.dialog, "您的请求已提交，请回复二次确认短信", "确定",null, "取消", null);
                                            commonTwoBtnDialog2.show();
                                        }
                                    });
                                    addCpUserApplyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                                        
                                        @Override
                                        public void failCallback(Result result) {
                                            // On failure the message carried in the Result is
                                            // shown as is.
                                            ToastUtils.displayTextShort(AppDetailActivity.this, result.getMessage());
                                        }
                                    });
                                    // Both callbacks are attached before execute, so they are in
                                    // place whenever the task finishes; Params wraps the logged-in
                                    // user.
                                    addCpUserApplyTask.execute(new Params(loginedUser));
                                }
                            }, "取消", null);
                            commonTwoBtnDialog.show();
                        }
                    }
                });
            }
            
        }
        //有体验类型的应用的与订购的区分
        else if (column.isExp()) {
            // Trial apps get only a use button, handled by AppClickListener.
            leftBtn.setVisibility(View.GONE);
            righitBtn.setVisibility(View.GONE);
            oneBtn.setVisibility(View.VISIBLE);
            oneBtn.setBackgroundResource(R.drawable.btn_blue39);
            oneBtn.setText("使用");
            // AppClickListener is built without the column, and the column reaches the button only
            // as its tag.
            oneBtn.setTag(column);
            oneBtn.setTextColor(getResources().getColor(R.color.color_bg1));
            oneBtn.setOnClickListener(new AppClickListener(this, loginedUser));
        }
        //已订购的显示
        else if (column.isOrdering()) {
            // Subscribed apps show the pair: a use button on the left and an unsubscribe button on
            // the right.
            leftBtn.setVisibility(View.VISIBLE);
            righitBtn.setVisibility(View.VISIBLE);
            //订购的使用按钮
            leftBtn.setText("使用");
            leftBtn.setBackgroundResource(R.drawable.btn_blue39);
            leftBtn.setTag(column);
            leftBtn.setOnClickListener(new AppClickListener(this, loginedUser));
            //退订的按钮
            righitBtn.setText("退订");
            righitBtn.setTextColor(getResources().getColor(R.color.color_td));
            righitBtn.setBackgroundResource(R.drawable.btn_gray39);
            // The unsubscribe handler is attached only for parent users; for other users this
            // method gives righitBtn no listener.
            if(getLoginedUser().isParent()){
                if(getLoginedUser().isNxHejy0Service()){
                    righitBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ToastUtils.displayTextShort(AppDetailActivity.this, "请登录主账号退订业务");
                        }
                    });
                }else{
                    righitBtn.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View arg0) {
                            CommonTwoBtnDialog commonTwoBtnDialog =new CommonTwoBtnDialog(AppDetailActivity.this, R.style.dialog, "是否确认退订和教育."+column.getSource()+"？", "确定",new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A non-empty year service id on column replaces getServiceId
                                    // as the id sent to the cancel task.
                                    String serviceId=column.getServiceId();
                                    if(!Validators.isEmpty(column.getYearServiceId())){
                                       serviceId=column.getYearServiceId();
                                    }
                                    CancelCpUserApplyTask cancelCpUserApplyTask=new CancelCpUserApplyTask(AppDetailActivity.this, false, serviceId);
                                    cancelCpUserApplyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                        
                                        @Override
                                        public void successCallback(Result result) {
                                            // The success toast appends a hint to log in again
                                            // before checking the change.
                                            ToastUtils.displayTextShort(AppDetailActivity.this, result.getMessage()+" 请重新登陆后查看");
                                        }
                                    });
                                    cancelCpUserApplyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                                        
                                        @Override
                                        public void failCallback(Result result) {
                                            ToastUtils.displayTextShort(AppDetailActivity.this, result.getMessage());
                                        }
                                    });
                                    cancelCpUserApplyTask.execute(new Params(loginedUser));
                                }
                            }, "取消", null);
                            commonTwoBtnDialog.show();
                        }
                    });
                }
                
            }
        } else {
            // 体验与订购
            leftBtn.setVisibility(View.VISIBLE);
            // The fallback is for apps neither subscribed nor in trial: the left button starts a
            // trial and the right button subscribes.
            righitBtn.setVisibility(View.VISIBLE);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    CommonTwoBtnDialog commonTwoBtnDialog =new CommonTwoBtnDialog(AppDetailActivity.this, R.style.dialog, "是否确认体验和教育."+column.getSource()+"，"+column.getPrice()+"元/月套餐？", "确定",new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The trial request uses column.getServiceId() and ignores any year
                            // service id.
                            AddTYCpApplyTask addTYCpApplyTask=new AddTYCpApplyTask(AppDetailActivity.this, false, column.getServiceId());
                            addTYCpApplyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                
                                @Override
                                public void successCallback(Result result) {
                                    // Only the in-memory Column is marked as in trial. initWidgets
                                    // is not run again, so the buttons on screen stay as they are.
                                    column.setExp(true);
                                    ToastUtils.displayTextShort(AppDetailActivity.this, result.getMessage()+"请重新登陆后查看");
                                }
                            });
                            addTYCpApplyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                                
                                @Override
                                public void failCallback(Result result) {
                                    ToastUtils.displayTextShort(AppDetailActivity.this, result.getMessage());
                                }
                            });
                            addTYCpApplyTask.execute(new Params(loginedUser));
                        }
                    }, "取消", null);
                    commonTwoBtnDialog.show();
                }
            });
            // oneBtn is hidden because the pair of buttons is used in this layout.
            oneBtn.setVisibility(View.GONE);
            //订购按钮
            if(getLoginedUser().isNxHejy0Service()){
                righitBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ToastUtils.displayTextShort(AppDetailActivity.this, "请登录主账号订购业务");
                    }
                });
            }else{
                righitBtn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        if(column.getContent().equals("klxt")||column.getContent().equals("ymf")){
                            //包月或包年订购的处理
                            String content1="和教育."+column.getSource()+"    "+column.getPrice()+"元/月";
                            String content2="和教育."+column.getSource()+"    120元/年";
                            //设置包年业务的yearId值
                            if(column.getContent().equals("klxt")){
                                // Like the isHasTy branch, this mutates column before the dialog
                                // opens, so a later unsubscribe from this activity would send this
                                // year id.
                                column.setYearServiceId("6469");
                            }else{
                                column.setYearServiceId("6468");
                            }
                            MonthOrYearDialog dialog=new MonthOrYearDialog(AppDetailActivity.this, R.style.dialog,content1, content2, "确定", "取消", column, loginedUser);
                            dialog.show();
                        }else{
                            CommonTwoBtnDialog commonTwoBtnDialog =new CommonTwoBtnDialog(AppDetailActivity.this, R.style.dialog, "是否确认订购和教育."+column.getSource()+"，"+column.getPrice()+"元/月套餐？", "确定",new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AddCpUserApplyTask addCpUserApplyTask=new AddCpUserApplyTask(AppDetailActivity.this, false, column.getServiceId());
                                    addCpUserApplyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                        
                                        @Override
                                        public void successCallback(Result result) {
                                            CommonTwoBtnDialog commonTwoBtnDialog2=new CommonTwoBtnDialog(AppDetailActivity.this, R.style.dialog, "您的请求已提交，请回复二次确认短信", "确定",null, "取消", null);
                                            commonTwoBtnDialog2.show();
                                        }
                                    });
                                    addCpUserApplyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                                        
                                        @Override
                                        public void failCallback(Result result) {
                                            ToastUtils.displayTextShort(AppDetailActivity.this, result.getMessage());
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
        // 教师用户只显示使用按钮
        if (getLoginedUser().isTeacher()) {
            leftBtn.setVisibility(View.GONE);
            righitBtn.setVisibility(View.GONE);
            oneBtn.setVisibility(View.VISIBLE);
            oneBtn.setBackgroundResource(R.drawable.btn_blue39);
            oneBtn.setText("使用");
            oneBtn.setTag(column);
            oneBtn.setTextColor(getResources().getColor(R.color.color_bg1));
            oneBtn.setOnClickListener(new AppClickListener(this, loginedUser));
        }
        // The click count is shown for every branch, including the teacher override.
        userConunt.setText("点击量："+column.getClickedCount());
    }
    
}
