/*
 * Shows a festival promotion picture in a dialog and turns a tap on it into navigation, using the
 * app edition and the column's token flag to choose the target. The picture comes from the
 * column's picture URL. In the logged-in edition a tap opens a web page and notifies the caller
 * through the callback. Otherwise a tap opens the login screen. One special remark value makes the
 * dialog first fetch the page URL with an async task.
 */
package net.quatenex.szxy.nx.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.nx.android.asynctask.extend.GetHejyActUrlTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.BitmapUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 节假日活动页面
 *
 **/
public class FestivalDialog extends Dialog {
    /**
     * The context given to either constructor is cast here, so it must be an Activity or
     * construction throws ClassCastException.
     */
    private final Activity activity;

    private ImageView bgImg;
    private ImageView closeBtn;
    private Button gotoBtn;
    /**
     * Set only by the five-argument constructor and stays null otherwise; it is the only user
     * passed to the URL-fetching task.
     */
    private LoginedUser loginedUser;
    private Column column;
    /**
     * Called with true each time the picture is tapped in the logged-in edition, whichever page is
     * then opened.
     */
    private Callback2 callback;

    public FestivalDialog(Context context, int theme, Column column, Callback2 callback){
        super(context, theme);
        activity = (Activity)context;
        this.column = column;
        this.callback = callback;
    }

    public FestivalDialog(Context context, int theme, Column column, Callback2 callback, LoginedUser loginedUser){
        super(context, theme);
        activity = (Activity)context;
        this.column = column;
        this.callback = callback;
        this.loginedUser = loginedUser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.festival_dialog);
        initWidgets();
    }

    /**
     * The tap handler is chosen once, here, so a change of edition or column after onCreate does
     * not change what a tap does.
     */
    private void initWidgets(){
        closeBtn = (ImageView)findViewById(R.id.closeBtn);
        gotoBtn = (Button)findViewById(R.id.gotoBtn);
        bgImg = (ImageView)findViewById(R.id.bgImg);
        gotoBtn.setVisibility(View.GONE);

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The same stub bitmap is passed for both image slots of the display call, so the stub
        // shows whenever the remote picture is not shown.
        Bitmap defaultImg = BitmapUtils.readBitMap(activity, R.drawable.tank_icon_stub);
        AnBitmapUtilsFace.display(bgImg, column.getPictureUrl(),
                defaultImg, defaultImg, false);
        // 非登录版且不需要token时，点击跳转登录
        if(!(ApplicationConfigHelper.isLoginedEdition(activity)) && column.getNeedToken() == 0){
            // Three cases reach a listener: not the logged-in edition with needToken 0 (login,
            // with FLAG_ACTIVITY_NO_USER_ACTION), the logged-in edition (web page), and not the
            // logged-in edition with any other needToken (login, without that flag).
            bgImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    // 从右到左动画效果
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        }else {
            // 登录版
            if (ApplicationConfigHelper.isLoginedEdition(activity)) {
                bgImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only this remark value triggers the fetch; for every other value the
                        // remark itself is passed to WebViewActivity as the page address.
                        if("sjdpt".equals(column.getRemark())){  // sjdpt 需先获取活动页面url
                            getHejyActUrl("7", "640000", "http://edu.10086.cn/summertrain/index/02000", column);
                        }else{
                            // The web view starts 1000 ms after the tap, while the callback below
                            // runs at once, so the caller is notified before the page opens.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    WebViewActivity.actionStart(activity, column.getTitle(), column.getRemark(), 1 == column.getNeedToken());
                                }
                            }, 1000);
                        }
                        callback.callback(true);

                    }
                });
            }else{
                bgImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        // 从右到左动画效果
                        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });
            }
        }
    }
    /**
     * 获取和教育活动页面url
     * @param typeCode
     * @param regionCode
     * @param url
     * @param column
     */
    private void getHejyActUrl(String typeCode, String regionCode, String url, final Column column){
        // The result object is cast to String, and the web view opens only when it is non-empty;
        // no fail callback is registered here. The needToken flag becomes true only when it equals
        // 1.
        GetHejyActUrlTask getHejyActUrlTask = new GetHejyActUrlTask(activity, false, typeCode, regionCode, url);
        getHejyActUrlTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Result result) {
                String actUrl = (String)result.getObject();
                if(!StringUtils.isEmpty(actUrl)){
                    WebViewActivity.actionStart(activity, column.getTitle(),
                            actUrl, 1 == column.getNeedToken());
                }
            }
        });
        // The task receives one Params wrapping loginedUser, which holds whatever the chosen
        // constructor left there.
        getHejyActUrlTask.execute(new Params(loginedUser));

    }
}
