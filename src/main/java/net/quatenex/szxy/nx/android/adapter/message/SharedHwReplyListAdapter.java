/*
 * Shows a list of shared homework entries from messageList, each row with its title and a friendly
 * send time. Tapping a row opens SharedHwDetailActivity with the message id as "shared_id". For a
 * teacher, a long press shows a one-entry delete dialog. Choosing it removes the item locally,
 * starts a RemoveShareTask for that id and redraws the list. notifyDataSetChanged(List) swaps in a
 * new backing list.
 */
package net.quatenex.szxy.nx.android.adapter.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.SharedHwDetailActivity;
import net.quatenex.szxy.nx.android.asynctask.message.RemoveShareTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.FriendlyTimeUtils;
import net.quatenex.szxy.nx.android.view.ChooseDialog;

public class SharedHwReplyListAdapter extends BaseAdapter {

    private Activity context;
    private List<MessageDto> messageList;
    private LoginedUser loginedUser;

    public SharedHwReplyListAdapter(Activity context, List<MessageDto> messageList, LoginedUser loginedUser) {
        this.context = context;
        this.messageList = messageList;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        // The count tracks messageList, so entries removed by the delete dialog vanish at the next
        // redraw.
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read from messageList by position in getView rather than through getItem or
        // getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reusing convertView is safe here because the texts and click listener are reset on every
        // call.
        View view = getViewMayCache(convertView, R.layout.hw_share_list_item);

        TextView stuNameText = (TextView) view.findViewById(R.id.stuNameText);
        TextView timeText = (TextView) view.findViewById(R.id.timeText);

        final MessageDto msg = messageList.get(position);

        stuNameText.setText(msg.getTitle());
        timeText.setText(FriendlyTimeUtils.friendlyTimeForMsg(msg.getSendTime()));

        // A new listener replaces the old one on each bind, so a recycled row opens the entry
        // bound to it last.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(context, SharedHwDetailActivity.class);
                intent.putExtra("shared_id", msg.getMessageId());
                context.startActivity(intent);
                // Called right after startActivity so that the new screen slides in from the
                // right.
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

            }
        });

        // Only teachers get the delete long press. loginedUser does not change, so every row in
        // one adapter is treated the same way.
        if (loginedUser.isTeacher()) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<String> items = new ArrayList<String>();
                    items.add("删除");
                    ChooseDialog.Builder builder = new ChooseDialog.Builder(context);
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 is the only item in the list, the delete choice.
                            if (which == 0) {
                                // The row is dropped from the list before the task runs, so it
                                // disappears without waiting for the server.
                                MessageDto msg = messageList.remove(position);
                                // Unlike the reply removal, the message id and an empty string go
                                // to the task's constructor, and only the user is passed to
                                // execute.
                                new RemoveShareTask(context, false, msg.getMessageId(), "").execute(new Params(loginedUser));
                                notifyDataSetChanged();
                            }
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();
                    // The width is set after show(), when the dialog's window exists. The
                    // attributes are read, changed and written back.
                    WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                    p.width = DisplayUtils.getRealPx(context, 600);
                    dialog.getWindow().setAttributes(p);
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }

            });
        }
        return view;
    }

    /**
     * A new row is inflated with a null parent, so the layout's root layout_ attributes are not
     * applied.
     */
    private View getViewMayCache(View convertView, int layout) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = LayoutInflater.from(context).inflate(layout, null);

        }
        return view;
    }

    /**
     * Replaces the backing list, then runs the standard refresh so counts and rows come from the
     * new list.
     */
    public void notifyDataSetChanged(List<MessageDto> messageList) {
        this.messageList = messageList;
        super.notifyDataSetChanged();
    }
}
