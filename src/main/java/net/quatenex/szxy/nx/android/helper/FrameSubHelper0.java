package net.quatenex.szxy.nx.android.helper;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class FrameSubHelper0 {

    /**
     * Same as FrameHelper.showSoftInput: true shows the keyboard for et, while false hides it
     * through the window token and ignores et.
     */
    public static void showSoftInput(Activity context, EditText et, boolean flag) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (flag) {
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
