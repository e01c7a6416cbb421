/*
 * Handles taps on module tiles: it reads the Column stored as the tapped view's tag, records a
 * module-usage entry when a cache entry exists for the column's source, then routes by the
 * column's content id. "qzsjb" opens QzPaperListActivity and "hbb" starts an external app, which
 * is downloaded first if absent, while any other id opens WebViewActivity. In the logged-in
 * edition the external app is started only from GetTokenTask's success callback, after a token has
 * been fetched. The Activity and LoginedUser given to the constructor are shared by every branch
 * for starting screens, transitions and the userId extra.
 */
package net.quatenex.szxy.nx.android.listener.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.apps.QzPaperListActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.nx.android.asynctask.user.GetTokenTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.ModuleMiningModel;
import net.quatenex.szxy.nx.android.model.StartActivityModel;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.util.UpdateManagerUtils;

/**
 * 模块点击监听LISTENER
 *
 *
 */

public class AppClickListener implements View.OnClickListener {

    /**
     * Package and launch-activity class of the external hbb app, used together to build an
     * explicit ComponentName in both launch paths.
     */
    private static final String hbb_packageName = "com.hzty.app.sst.nx";
    private static final String hbb_className = "com.hzty.app.sst.ui.activity.AppStartAct";
    /**
     * Download source used only when the hbb package is not installed; the file is saved as
     * "hbb.apk".
     */
    private static final String hbb_url = "http://downloads.example/apks/hbb_release.apk";

    /**
     * Kept as an Activity rather than a plain Context because overridePendingTransition is called
     * on it after each start.
     */
    private final Activity context;
    private final LoginedUser loginedUser;

    public AppClickListener(Activity context, LoginedUser loginedUser) {
        this.loginedUser = loginedUser;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Views without a tag are ignored, and a tag that is not a Column would throw
        // ClassCastException here.
        Column column = (Column) view.getTag();
        if (column != null) {
            String id = column.getContent();
            String des = column.getSource();
            // Usage is recorded before routing, so every click on a cached module counts whichever
            // branch then opens it; the cached value must be an Integer.
            if (CacheUtils.hasModuleCache(des)) {
                ModuleMiningModel.instance(context).addMpModuleMining((Integer) CacheUtils.getModuleCache(des),
                        loginedUser);
            }

            // Comparing from the constant side lets a null content id fall through to the web view
            // branch.
            if ("qzsjb".equals(id)) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(context, QzPaperListActivity.class);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            } else if ("hbb".equals(id)) {
                if (StartActivityModel.getInstalledApps(hbb_packageName, context)) {
                    // Outside the logged-in edition only the userId is passed, with no token
                    // request.
                    if (!ApplicationConfigHelper.isLoginedEdition(context)) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        ComponentName comp = new ComponentName(hbb_packageName, hbb_className);
                        intent.setComponent(comp);
                        // NEW_TASK makes the external app start in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("userId", loginedUser.getUserId());
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    } else {// 先获取token再打开应用
                        Params params = new Params(loginedUser);
                        GetTokenTask task = new GetTokenTask(context, false);
                        // Both callbacks are attached before execute so the task has them when it
                        // finishes.
                        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                            @Override
                            public void successCallback(Result result) {
                                String token = (String) result.getObject();
                                // An empty token only shows a short toast; the intent below is
                                // still built and started.
                                if (Validators.isEmpty(token)) {
                                    ToastUtils.displayTextShort(context, "获取到的token为空");
                                }
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                ComponentName comp = new ComponentName(hbb_packageName, hbb_className);
                                intent.setComponent(comp);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("token", token);
                                intent.putExtra("userId", loginedUser.getUserId());
                                context.startActivity(intent);
                                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        });
                        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                            @Override
                            public void failCallback(Result result) {
                                // On failure only the task's message is shown and the app is not
                                // started.
                                ToastUtils.displayTextShort(context, result.getMessage());
                            }
                        });
                        task.execute(params);

                    }
                } else {
                    // Nothing is launched on this click; a later click finds the package
                    // installed.
                    UpdateManagerUtils.downloadAndInstallApk(context, hbb_url, "hbb.apk");
                }

            } else { // 正常打开应用
                // Every other id opens a web page, using the column's source and third-party URL.
                WebViewActivity.actionStart(context, column.getSource(), column.getThirdPartUrl(), true);
            }
        }
    }

}
