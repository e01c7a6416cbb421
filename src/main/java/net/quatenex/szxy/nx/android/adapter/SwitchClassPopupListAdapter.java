/*
 * Lists classes in a popup for switching the current class, and highlights the row at the selected
 * index. Tapping a row closes the popup, records that row as selected and starts
 * GetStudentAndParentTask for the class id. On success the callback receives a two-element array:
 * the new selected index and the loaded student and parent list. On failure only a toast with the
 * task's message is shown. The class list can be swapped later with notifyDataSetChanged(List).
 */
package net.quatenex.szxy.nx.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.asynctask.user.GetStudentAndParentTask;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.StudentAndParent;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.util.ToastUtils;

/**
 * 切换班级
 */
public class SwitchClassPopupListAdapter extends BaseAdapter {
    private final Activity context;
    private List<Clazz> listClazz;
    /**
     * Holds the list from the latest successful load; it is written only from the task's success
     * callback.
     */
    private List<StudentAndParent> studentAndParentList;
    private Callback2 classBack;
    /**
     * Index of the highlighted row. It changes on each tap, but the list is not refreshed here, so
     * existing rows keep their background until they are redrawn.
     */
    private int selected;
    private PopupWindow morePopupWindow;
    private final LoginedUser loginedUser;

    public SwitchClassPopupListAdapter(Activity context, LoginedUser loginedUser, PopupWindow morePopupWindow, List<Clazz> listClazz, Callback2 classBack, int selected) {
        this.context = context;
        this.loginedUser = loginedUser;
        this.morePopupWindow = morePopupWindow;
        this.listClazz = listClazz;
        this.classBack = classBack;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return listClazz.size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final Clazz c = listClazz.get(position);
        // Because a new row is inflated on every call, a highlight never carries over to another
        // position.
        final View v = LayoutInflater.from(context).inflate(R.layout.listview_switch_class_item, null);

        RelativeLayout contentLayout = (RelativeLayout) v.findViewById(R.id.contentLayout);
        TextView classText = (TextView) v.findViewById(R.id.classText);
        classText.setText(c.getName());
        if (position == selected) {
            contentLayout.setBackgroundColor(context.getResources().getColor(R.color.color_history_bg_sel));
        }
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before the load starts, so it closes even if the task
                // later fails.
                if (morePopupWindow.isShowing()) {
                    morePopupWindow.dismiss();
                }
                // os[0] gets the boxed selected index now, and os[1] is filled only when the task
                // succeeds, so the callback always sees both slots set.
                final Object[] os = new Object[2];
                selected = position;
                os[0] = selected;
                Params param = new Params(c.getId());
                GetStudentAndParentTask getStudentAndParentTask = new GetStudentAndParentTask(context, loginedUser, false);
                getStudentAndParentTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Result result) {
                        studentAndParentList = (List<StudentAndParent>) result.getObject();
                        os[1] = studentAndParentList;
                        classBack.callback(os);
                    }
                });
                getStudentAndParentTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Result result) {
                        // classBack is not called on failure, so the caller keeps its previous
                        // class data.
                        ToastUtils.displayTextShort(context, result.getMessage());
                    }
                });
                getStudentAndParentTask.execute(param);
            }
        });

        return v;
    }

    /**
     * The list is replaced before the base refresh so that getCount and getView read the new
     * classes.
     */
    public void notifyDataSetChanged(List<Clazz> listClazz) {
        this.listClazz = listClazz;
        super.notifyDataSetChanged();
    }
}
