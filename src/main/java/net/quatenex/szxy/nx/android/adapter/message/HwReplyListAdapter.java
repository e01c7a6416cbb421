/*
 * Shows a list of reply messages, one row per entry of messageList, with its title, a friendly
 * send time and an icon telling whether the reply has any comments. Tapping a row opens
 * HwReplyDetailActivity with the reply's message id and the receiveType given at construction. For
 * a teacher, a long press shows a one-entry delete dialog. Choosing it removes the item from
 * messageList, starts a RemoveReplyTask for that id and redraws the list. Callers can swap in a
 * new list with notifyDataSetChanged(List).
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.message.HwReplyDetailActivity;
import net.quatenex.szxy.nx.android.asynctask.message.RemoveReplyTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MessageDto;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.FriendlyTimeUtils;
import net.quatenex.szxy.nx.android.view.ChooseDialog;

public class HwReplyListAdapter extends BaseAdapter {

    private Activity context;
    private List<MessageDto> messageList;
    /**
     * Not read by the adapter itself; it is passed unchanged to the detail screen as the
     * "homework_receive_type" extra.
     */
    private int receiveType;
    private LoginedUser loginedUser;

    public HwReplyListAdapter(Activity context, List<MessageDto> messageList, int receiveType, LoginedUser loginedUser) {
        this.context = context;
        this.messageList = messageList;
        this.receiveType = receiveType;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        // The row count follows messageList directly, so items removed by the delete dialog drop
        // out at the next redraw.
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads rows straight from messageList by position rather than through getItem or
        // getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is safe to reuse because every call below resets the texts, the icon and
        // the click listener.
        View view = getViewMayCache(convertView, R.layout.hw_reply_list_item);

        TextView stuNameText = (TextView) view.findViewById(R.id.stuNameText);
        TextView timeText = (TextView) view.findViewById(R.id.timeText);
        ImageView commentImage = (ImageView) view.findViewById(R.id.commentImage);

        final MessageDto msg = messageList.get(position);

        stuNameText.setText(msg.getTitle());
        timeText.setText(FriendlyTimeUtils.friendlyTimeForMsg(msg.getSendTime()));
        // A comment count of one or more shows the "yes" icon; 0, or any lower value, shows the
        // "no" icon.
        if (msg.getCommentNum() >= 1) {
            commentImage.setBackgroundResource(R.drawable.img_lss_comment_yes);
        } else {
            commentImage.setBackgroundResource(R.drawable.img_lss_comment_no);
        }

        // Each bind replaces the previous listener, so the click always opens the msg bound last
        // to this row.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(context, HwReplyDetailActivity.class);
                intent.putExtra("reply_id", msg.getMessageId());
                intent.putExtra("homework_receive_type", receiveType);
                context.startActivity(intent);
                // This must run right after startActivity so that the new screen slides in from
                // the right and this one slides out to the left.
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

            }
        });

        // The long-press delete is attached only for teachers. loginedUser is fixed for the
        // adapter's lifetime, so a recycled row never carries a teacher listener into a
        // non-teacher list.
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
                            // which is the index in items; 0 is the only entry, the delete choice.
                            if (which == 0) {
                                // The item leaves the local list before the background task runs,
                                // so the row disappears at once rather than after the task
                                // finishes.
                                MessageDto msg = messageList.remove(position);
                                // The task gets two Params in order: first the logged-in user,
                                // then the id of the removed message.
                                new RemoveReplyTask(context, false).execute(new Params(loginedUser), new Params(msg.getMessageId()));
                                notifyDataSetChanged();
                            }
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();

                    // The width can only be changed on the dialog's window after show(). The
                    // window attributes are read, their width is set to
                    // DisplayUtils.getRealPx(context, 600) and then written back.
                    WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                    p.width = DisplayUtils.getRealPx(context, 600);
                    dialog.getWindow().setAttributes(p);
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire and open the detail screen.
                    return true;
                }
            });
        }

        return view;
    }

    /**
     * Inflating with a null parent means the layout's root layout_ attributes are not applied. The
     * ListView gives the row default parameters instead.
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
     * This overload replaces the backing list and then triggers the normal BaseAdapter refresh, so
     * later counts and rows come from the new list.
     */
    public void notifyDataSetChanged(List<MessageDto> messageList) {
        this.messageList = messageList;
        super.notifyDataSetChanged();
    }
}
