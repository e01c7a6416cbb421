/*
 * Runs the introduction pager. It fills a ViewPage with four full-screen images, and only the last
 * page shows a button that opens FrameMainActivity with fromWelcome set and closes this screen.
 * Setup also asks for permission to write external storage. The result callback, matched by
 * request code 9, saves a bundled icon image under Constants.IMAGE_PATH and may start an
 * UpgradeThread, while a denial either asks again or sends the user to the app's settings page.
 */
package net.quatenex.szxy.nx.android.activity.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dazzle.bigappleui.viewpage.ViewPage;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ToastUtils;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.nx.android.model.SystemConfigModel;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ImageUtils;
import net.quatenex.szxy.nx.android.util.PermissionUtils;
import net.quatenex.szxy.nx.android.util.UpgradeThread;

public class WelcomeActivity extends BaseActivity {

    @InjectView(R.id.viewPage)
    private ViewPage viewPage;

    /**
     * Kept for the UpgradeThread started once the storage permission is granted.
     */
    private SystemConfigModel systemConfig;

    private WebsiteConfigDaoAdapter websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        systemConfig = SystemConfigModel.instance(this);
        initWight();
    }

    /**
     * 初始化视图
     */
    private void initWight() {
        // Clears existing pages and resets the offset and current screen to the first page before
        // adding, so repeating the setup does not stack duplicate pages.
        viewPage.removeAllViews();
        viewPage.setOffset(0);
        viewPage.setToScreen(0);
        // 图片组
        int[] imgIds = new int[] { R.drawable.img_introductory_pages1, R.drawable.img_introductory_pages2,
                R.drawable.img_introductory_pages3, R.drawable.img_introductory_pages4 };
        for (int i = 0; i < imgIds.length; i++) {
            View layout = LayoutInflater.from(this).inflate(R.layout.welcome_viewpage_imagelayout, null);
            ImageView img = (ImageView) layout.findViewById(R.id.welComeImg);
            // Each image goes into a freshly inflated welcome_viewpage_imagelayout; inflating with
            // a null parent leaves sizing to the pager.
            img.setImageBitmap(BitmapUtils.readBitMap(this, imgIds[i]));

            // Only the final index, 3 for this four-image array, reveals the jump button; earlier
            // pages leave it as their layout defines it.
            if (i == imgIds.length - 1) {
                ImageView jumpWelcomeText = (ImageView) layout.findViewById(R.id.jumpText);
                jumpWelcomeText.setVisibility(View.VISIBLE);
                jumpWelcomeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from counting as the user
                        // leaving, so onUserLeaveHint is not fired for this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(WelcomeActivity.this, FrameMainActivity.class);
                        intent.putExtra("fromWelcome", true);
                        startActivity(intent);
                        // Finishing removes the intro from the back stack, so pressing back from
                        // the main frame does not return to it.
                        WelcomeActivity.this.finish();
                    }
                });
            }
            viewPage.addView(layout);
        }

        // Request code 9 is what onRequestPermissionsResult checks for. When the permission is
        // already held, nothing is requested, and neither the icon save nor the update check runs
        // from here.
        if (!PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    9);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array means the request was interrupted, so it is ignored rather
        // than read at index 0.
        if (requestCode == 9 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String path = Constants.IMAGE_PATH + "icon_jxhl.jpg";

                ImageUtils.saveImage(this, BitmapFactory.decodeResource(
                        this.getResources(), R.drawable.icon_jxhl), path);
                // The update check runs when the cache has no update entry or holds false: null
                // gives true, Boolean.FALSE gives !false = true, and Boolean.TRUE gives false and
                // skips the thread.
                if (CacheUtils.getObjectFromCache("update") != null ?
                        !(Boolean) CacheUtils.getObjectFromCache("update") : true) {
                    // 检测更新
                    new Thread(new UpgradeThread(this, websiteConfigDaoAdapter, systemConfig)).start();
                }
            } else {
                // After a denial, a false rationale answer means the user chose not to be asked
                // again, so the only path left is the app details settings screen for this
                // package.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    ToastUtils.displayTextShort(this, "该权限为必要权限,您选择了不再询问，请手动在设置界面允许权限");
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    ToastUtils.displayTextShort(this, "该权限为必要权限，请允许");
                    // Asking again with the same code returns to this callback, which repeats
                    // until the user grants or permanently denies the permission.
                    ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            9);
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also drops the page views after the base teardown.
        viewPage.removeAllViews();
    }

}
