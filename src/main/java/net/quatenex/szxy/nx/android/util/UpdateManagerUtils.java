/*
 * Starts an APK download through an UpdateManagerBigApple built for the given context, registering
 * a cancel listener before doUpdate runs so that cancellation can be reported back to the user.
 */
package net.quatenex.szxy.nx.android.util;

import android.content.Context;

import com.winupon.andframe.bigapple.utils.update.CancelEvent;
import com.winupon.andframe.bigapple.utils.update.UpdateCancelListener;

import net.quatenex.szxy.nx.android.common.Constants;

/**
 * 下载apk工具
 */
public abstract class UpdateManagerUtils {
    /**
     * 下载APK
     *
     * @param downloadUrl
     * @param apkName
     */
    public static void downloadAndInstallApk(final Context context, final String downloadUrl,
            final String apkName) {
        // A fresh manager is created on every call, so no state is shared between downloads.
        UpdateManagerBigApple updateManager = new UpdateManagerBigApple(context);
        updateManager.setUpdateCancelListener(new UpdateCancelListener() {
            @Override
            public void updateCancel(CancelEvent cancelEvent) {
                switch (cancelEvent.getEvent()) {
                    // Only event code 4 shows a short toast; every other cancel event is ignored.
                    case 4:
                        com.winupon.andframe.bigapple.utils.ToastUtils.displayTextShort(context, "您已取消下载");
                        break;
                    default:
                        break;
                }

            }
        });

        // The save path is a plain concatenation of the constant prefix and apkName, with no
        // separator added.
        updateManager.doUpdate(downloadUrl, Constants.UPDATE_APK_PATH + apkName, "是否下载组件？");
    }
}
