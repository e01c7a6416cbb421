/*
 * Backs a list of message templates, with each row showing a template's content plus delete and
 * edit buttons. Delete first asks for confirmation in a two-button dialog. It then runs a
 * DeleteTemplateTask with the template id, the adapter's message type and the logged-in user; on
 * success it reports the row position to the owner's Callback2, while a failure only shows the
 * returned message. Edit starts ModifyTemplateActivity for a result with request code 11, passing
 * the template's content, message type, row position and id.
 */
package net.quatenex.szxy.nx.android.adapter.message;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.ModifyTemplateActivity;
import net.quatenex.szxy.nx.android.asynctask.template.DeleteTemplateTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.Template;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;

public class TemplateAdapter extends BaseAdapter {

    /**
     * Held by reference rather than copied, so changes the owner makes to this list show after
     * notifyDataSetChanged. A null list is replaced by an empty one, so getCount returns 0 instead
     * of throwing.
     */
    private final List<Template> list;
    private Activity context;
    /**
     * Message type forwarded both to the delete task and to the edit screen.
     */
    private int msgType;
    /**
     * Receives the position of a row whose delete succeeded; the adapter itself never removes the
     * item, so the owner must update the list.
     */
    private Callback2 callback;
    private LoginedUser loginedUser;

    public TemplateAdapter(Activity context, List<Template> list, int msgType,LoginedUser loginedUser,Callback2 callback) {
        this.list = (list == null ? new ArrayList<Template>() : list);
        this.context = context;
        this.msgType = msgType;
        this.loginedUser = loginedUser;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.listview_template_item, null);
        TextView t1 = (TextView) view.findViewById(R.id.t1);
        Button btnDetele = (Button) view.findViewById(R.id.btnDetele);
        Button btnEdit = (Button) view.findViewById(R.id.btnEdit);
        final Template temp = list.get(position);
        btnDetele.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new CommonTwoBtnDialog(context, R.style.dialog, "确定要删除这条模版吗？",
                        "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Runs only after the user confirms; the cancel button just closes the
                        // dialog.
                        DeleteTemplateTask deleteTask = new DeleteTemplateTask(context,temp.getId(),msgType);
                        deleteTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                            @Override
                            public void successCallback(Result result) {
                                ToastUtils.displayTextShort(context,result.getMessage());
                                // Called after the toast so the owner can drop the item at this
                                // position and refresh.
                                callback.callback(position);
                            }
                        });
                        deleteTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback(){
                            @Override
                            public void failCallback(Result result) {
                                ToastUtils.displayTextShort(context,result.getMessage());
                            }
                        });
                        // The logged-in user travels as the task's Params; the template id and
                        // message type went in through the constructor.
                        deleteTask.execute(new Params(loginedUser));
                    }
                }, "取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }).show();

            }
        });
        btnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(context, ModifyTemplateActivity.class);
                it.putExtra("content", temp.getContent());
                it.putExtra("msgType", msgType);
                it.putExtra("position", position);
                it.putExtra("id", temp.getId());
                // Request code 11 lets the owning activity's onActivityResult recognise this edit;
                // the position and id extras say which row and template were edited.
                context.startActivityForResult(it,11);
                context.overridePendingTransition(R.anim.pull_in_right,
                        R.anim.push_out_left);
            }
        });
        t1.setText(temp.getContent());
        return view;
    }
}
