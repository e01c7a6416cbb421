/*
 * Checks a remote properties document for newer versions and acts on it from a background thread
 * that runs its own Looper. run() fetches the check URL, parses versionCode, secondaryVersionCode
 * and related keys, and compares them with the local SystemConfigModel. A higher secondary code
 * triggers updateDatabaseConfig, which replaces all website configs from a second URL and sets
 * dbConfigUpdated. Only after that succeeds is the new secondary code saved to preferences. A
 * higher main code shows a non-cancelable download dialog whose positive button starts
 * UpdateService with the download URL.
 */
package net.quatenex.szxy.nx.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.winupon.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.winupon.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.model.SystemConfigModel;
import net.quatenex.szxy.nx.android.service.UpdateService;
import net.quatenex.szxy.nx.android.view.DownloadApkDialog;

import org.apache.commons.lang.StringUtils;

public class UpgradeThread implements Runnable {
    private SystemConfigModel systemConfig;
    private Context context;
    private PreferenceModel preferenceModel;
    private boolean dbConfigUpdated = false;
    /**
     * Created while the object is constructed, so it posts to the constructing thread's Looper
     * rather than to the one prepared in run(); the failure toast in updateDatabaseConfig is shown
     * there.
     */
    private final Handler handler = new Handler();
    private WebsiteConfigDaoAdapter websiteConfigDaoAdapter;

    public UpgradeThread(Context context, WebsiteConfigDaoAdapter websiteConfigDaoAdapter, SystemConfigModel systemConfig) {
        this.context = context;
        this.systemConfig = systemConfig;
        this.websiteConfigDaoAdapter = websiteConfigDaoAdapter;
        this.preferenceModel = PreferenceModel.instance(context);
    }

    @Override
    public void run() {
        // Gives this worker thread a Looper so the dialog built in upgradeApplication can be
        // created here and receive its click events.
        Looper.prepare();
        
        String result = null;

        try {
            // Both timeouts are 5000 ms; on any failure result stays null and the whole check is
            // skipped.
            result = HttpUtils.requestURLGet(ApplicationConfigHelper.getUpGradeCheckUrl(), 5000, 5000);
        } catch (Exception e) {
            LogUtils.info("获取版本更新信息失败");
        } 

        if(!StringUtils.isEmpty(result)) {
            // getBytes uses the platform charset while Properties.load reads ISO-8859-1, which is
            // why the text values are later passed through encodeToUTF8.
            ByteArrayInputStream bis = new ByteArrayInputStream(result.getBytes());
            Properties properties = new Properties();
            try {
                properties.load(bis);
            } catch (IOException e1) {
                LogUtils.error(e1);
            }
            
            int versionCode = -1;
            String versionName = "";
            String updateDate = "";
            try {
                // A missing or non-numeric versionCode makes Integer.valueOf throw
                // NumberFormatException, leaving -1; versionName and updateDate then stay empty
                // because the throw happens before they are read.
                versionCode = Integer.valueOf(properties.getProperty("versionCode"));
                versionName = properties.getProperty("versionName");
                updateDate = properties.getProperty("updateTime");
            } catch (NumberFormatException e) {
                LogUtils.error(e);
            }
            
            int secVersionCode = -1;
            try {
                secVersionCode = Integer.valueOf(properties.getProperty("secondaryVersionCode"));
            } catch (NumberFormatException e) {
                LogUtils.error(e);
            }
            
            LogUtils.debug("服务器上取得主版本号：" + versionCode + "，次版本号:" + secVersionCode);
            LogUtils.debug("本地主版号：" + systemConfig.getVersionCode() + "，次版本号:" + systemConfig.getSecondaryVersionCode());

            // dbConfigUpdated is read after the call because updateDatabaseConfig returns early
            // when nothing was downloaded, and then the secondary code is not saved. Example:
            // server 3, local 2 and a successful download stores 3 under
            // szxy.secondaryVersionCode.
            if (secVersionCode > systemConfig.getSecondaryVersionCode()) {
                String urlDbConfig = context.getText(R.string.dbconfig_update_url).toString();
                updateDatabaseConfig(urlDbConfig);
                if (dbConfigUpdated) {
                    preferenceModel.saveSystemProperties("szxy.secondaryVersionCode", secVersionCode, Types.INTEGER);
                }
            }

            if (versionCode > systemConfig.getVersionCode()) {
                String downloadUrl = encodeToUTF8(properties.getProperty("downloadUrl"));
                String updateText = encodeToUTF8(properties.getProperty("updateText"));
                upgradeApplication(versionName, versionCode, downloadUrl, updateText, updateDate);
            }
        }
        
        // Blocks here, dispatching this thread's messages, such as the dialog's click events, for
        // as long as the Looper runs.
        Looper.loop();
    }

    private void updateDatabaseConfig(String updateUrl) {
        LogUtils.debug("开始从服务器更新数据库配置");
        String result = null;
        try {
            result = HttpUtils.requestURLGet(updateUrl, 8000, 10000);
        } catch (Exception e) {
            LogUtils.info("获取配置更新信息失败");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    com.winupon.andframe.bigapple.utils.ToastUtils.displayTextShort(context, "获取配置更新信息失败");
                }
            });
        } 

        // StringUtils.split returns null for a null result, so a failed request returns before
        // touching the table; an empty but non-null body gives an empty array, which clears every
        // stored config and still sets dbConfigUpdated.
        String[] ss = StringUtils.split(result, "\n");
        if (ss == null) {
            return;
        }
        List<WebsiteConfig> list = new ArrayList<WebsiteConfig>();
        for (String s : ss) {
            if (StringUtils.isEmpty(s) || s.startsWith("#")) {
                continue;
            }

            // Each remaining line, such as "a,b,c", becomes one WebsiteConfig built from its
            // comma-separated fields.
            WebsiteConfig e = new WebsiteConfig(s.split(","));
            list.add(e);
        }

        // Removing before adding makes the table an exact copy of the response rather than a
        // merge.
        websiteConfigDaoAdapter.removeAllWebsiteConfigs();
        websiteConfigDaoAdapter.addWebsiteConfigs(list.toArray(new WebsiteConfig[list.size()]));
        dbConfigUpdated = true;
    }

    /**
     * Both buttons set the "update" cache flag to true and dismiss the dialog; only the positive
     * one starts UpdateService, passing the URL under the "Key_Down_Url" extra.
     */
    private void upgradeApplication(String versionName, int versionCode, final String downloadUrl, final String updateText, String updateDate) {
        LogUtils.info("检查到新版本，提示升级");
        final DownloadApkDialog downloadApkDialog = new DownloadApkDialog(context, R.style.DownloadApkDialog, "和教育", versionName, updateDate, updateText);

        final Window dialogWindow = downloadApkDialog.getWindow();
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setGravity(Gravity.CENTER);
        downloadApkDialog.setOnPositiveClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CacheUtils.setObjectToCache("update", true);
                downloadApkDialog.dismiss();

                Intent intent = new Intent(context, UpdateService.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);   
                intent.putExtra("Key_Down_Url", downloadUrl);
                context.startService(intent);
            }
        });
        // With cancelable off, the back key can't close the dialog, so it ends only through one of
        // its two buttons.
        downloadApkDialog.setCancelable(false);
        downloadApkDialog.setOnCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CacheUtils.setObjectToCache("update", true);

                downloadApkDialog.dismiss();
            }
        });
        downloadApkDialog.show();
    }

    /**
     * Properties.load decodes bytes as ISO-8859-1, so UTF-8 text arrives as one char per byte;
     * turning those chars back into ISO-8859-1 bytes and decoding them as UTF-8 restores the text.
     * Null or empty input is returned unchanged.
     */
    private String encodeToUTF8(String s) {
        if (StringUtils.isEmpty(s)) {
            return s;
        }

        return StringUtil.newString(StringUtil.getBytes(s, "iso8859-1"), "utf-8");
    }

}
