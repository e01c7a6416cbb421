/*
 * Shows modal alert dialogs for an Activity context. Two methods build a single-button AlertDialog
 * here, and the rest hand their arguments unchanged to the library class of the same name. The
 * dialogs built here cannot be cancelled by the back key or an outside touch, so a null click
 * listener is replaced by one that only dismisses, which leaves the button as the only way to
 * close them.
 */
package net.quatenex.szxy.nx.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * 提示消息提示框工具类
 */
public class AlertDialogUtils {

    public static void displayAlert(Context context, String title, String message, String positiveButton,
            DialogInterface.OnClickListener onPositiveListener) {

        // Only an Activity context is handled; for any other context, or for null, the method
        // returns without showing anything.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;

            if (onPositiveListener == null) {
                onPositiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
            }
            AlertDialog dialog = new AlertDialog.Builder(context).setPositiveButton(positiveButton, onPositiveListener)
                    .setTitle(title).setMessage(message).setCancelable(false).create();
            // Showing a dialog over an Activity that is finishing can fail because its window is
            // going away, so in that case the dialog is built but never shown.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }
    
    /**
     * Same flow as displayAlert, but the title and positive-button text are fixed, so callers pass
     * only the message.
     */
    public static void showAlert(Context context, String message, DialogInterface.OnClickListener onPositiveListener) {

        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;

            if (onPositiveListener == null) {
                onPositiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
            }
            AlertDialog dialog = new AlertDialog.Builder(context).setPositiveButton("确定", onPositiveListener)
                    .setTitle("提示").setMessage(message).setCancelable(false).create();
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }
    
    /**
     * Delegates unchanged; how the Handler is used is decided by the library method.
     */
    public static void displayAlert2Handler(Context context, String title, String message, String positiveButton,
            final Handler handler) {
    	com.winupon.andframe.bigapple.utils.AlertDialogUtils.displayAlert2Handler(context, title, message, positiveButton, handler);
    }

    public static void displayAlert4Choice(Context context, String title, String message, String positiveButton,
            DialogInterface.OnClickListener onPositiveClick, String negativeButton, DialogInterface.OnClickListener onNegativeClick) {
    	com.winupon.andframe.bigapple.utils.AlertDialogUtils.displayAlert4Choice(context, title, message, positiveButton, onPositiveClick, negativeButton, onNegativeClick);
    }

    public static void displayAlert4SingleChoice(Context context, String title, boolean cancelable, String[] items,
            DialogInterface.OnClickListener onClickListener) {
    	com.winupon.andframe.bigapple.utils.AlertDialogUtils.displayAlert4SingleChoice(context, title, cancelable, items, onClickListener);
    }


    public static void displayAlert4SingleChoice2(Context context, String title, boolean cancelable, String[] items,
            DialogInterface.OnClickListener onClickListener2) {
        com.winupon.andframe.bigapple.utils.AlertDialogUtils.displayAlert4SingleChoice2(context, title, cancelable, items, onClickListener2);
    }
}
