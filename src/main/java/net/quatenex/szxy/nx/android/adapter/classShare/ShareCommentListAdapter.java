/*
 * Builds the comment rows under a class post, each row a single line of HTML text naming the
 * commenter and, for a reply, the person replied to. A tap on someone else's comment opens a reply
 * dialog, and the new comment it returns is appended to the list. A tap or long press on one's own
 * comment, or a long press on another's, opens a choice dialog that offers copy and, for one's own
 * comments only, delete. Deletion runs DeletePersonalShareTask and, on success, removes the
 * comment from the list and from ClassShareModel. Both paths refresh through the adapter found on
 * commentList, using the list-taking notifyDataSetChanged.
 */
package net.quatenex.szxy.nx.android.adapter.classShare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.asynctask.classShare.DeletePersonalShareTask;
import net.quatenex.szxy.nx.android.dialog.CommentDialog;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.nx.android.enums.ShareTypeEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.model.classCircle.ClassShareModel;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.TextViewHtmlUtil;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.ChooseDialog;
import net.quatenex.szxy.nx.android.view.MyListView;

/**
 * 班级说课回复的list adapter
 *
 */

public class ShareCommentListAdapter extends BaseAdapter {

    private final Context context;

    private List<ClassComment> classCommentList;

    /**
     * The list view hosting these rows. Rows make it visible, and callbacks fetch the adapter back
     * from it to refresh.
     */
    private final MyListView commentList;

    private final LoginedUser loginedUser;

    /**
     * When true, each row's clickable layout centres its contents.
     */
    private final boolean isDetail;


    public ShareCommentListAdapter(Context context, List<ClassComment> classCommentList,
                                   MyListView commentList, LoginedUser loginedUser, boolean isDetail){
        this.context = context;

        this.classCommentList = classCommentList;
        this.commentList = commentList;
        this.loginedUser = loginedUser;
        this.isDetail = isDetail;

    }


    @Override
    public int getCount() {
        // A null list counts as no rows.
        if(classCommentList != null){
            return classCommentList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; rows read classCommentList directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return drawItem(position, convertView, parent);
    }

    private View drawItem(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated every time and convertView is ignored, so the listeners are
        // always bound to this position's comment.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_share_comment_item, null);

        LinearLayout clickLayout = (LinearLayout)view.findViewById(R.id.clickLayout);

        // Drawing any row makes the host list visible, so it shows as soon as there is at least
        // one comment.
        commentList.setVisibility(View.VISIBLE);

        TextView wordsText = (TextView)view.findViewById(R.id.wordsText);

        if(isDetail){
            clickLayout.setGravity(Gravity.CENTER);
        }

        final ClassComment comment = classCommentList.get(position);

        // Commenter name wrapped in a blue font tag, then rendered together with the words by
        // TextViewHtmlUtil.
        String replyUserNameStr = "<font color='#00a0e9'>" + comment.getRealName() + "</font>";


        // With no reply target the text reads name, colon, words. Otherwise it reads name, 回复,
        // replied-to name, colon, words, as in A回复B ：hi.
        if (Validators.isEmpty(comment.getReplyUserId())) {
            wordsText.setVisibility(View.VISIBLE);
            TextViewHtmlUtil.setTextByBqImg(context, wordsText, replyUserNameStr + "：" + " " + comment.getWords(), 30, 30);
        } else {
            wordsText.setVisibility(View.VISIBLE);

            String replyUserName = "<font color='#00a0e9'>" + comment.getReplyName() + "</font>";

            TextViewHtmlUtil.setTextByBqImg(context, wordsText, replyUserNameStr + "回复" + replyUserName + " ：" + comment.getWords(), 30, 30);
        }

        // True when the logged-in user did not write this comment. It chooses between the reply
        // dialog and the copy/delete menu, and it hides delete in that menu.
        final boolean isReply = !loginedUser.getUserId().equals(comment.getUserId());

        clickLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // 弹出 复制 和 删除 选择框
                copyOrDelete(comment, isReply);

                return true;
            }
        });

        clickLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 回复
                if (isReply) {
                    // 显示回复弹出框
                    new CommentDialog(context, R.style.dialog, comment.getTopId(), comment.getUserId(), isReply, comment.getRealName(), new Callback2() {

                        @Override
                        public void callback(Object... results) {
                            ClassComment classComment = (ClassComment) results[0];
                            // Appends the reply at the end of the same list this adapter reads,
                            // then refreshes through the adapter on commentList. That adapter must
                            // be a ShareCommentListAdapter for the cast to hold.
                            classCommentList.add(classComment);
                            ShareCommentListAdapter commentListAdapter = (ShareCommentListAdapter)commentList.getAdapter();

                            commentListAdapter.notifyDataSetChanged(classCommentList);
                        }
                    }).show();
                } else {
                    // For one's own comment, a plain tap gives the same copy and delete menu as a
                    // long press.
                    copyOrDelete(comment, false);
                }
            }
        });
        return view;
    }

    private void copyOrDelete(final ClassComment comment, boolean isReply){
        // Item order carries meaning: index 0 is copy and index 1 is delete. The delete item is
        // added only when isReply is false, so case 1 can only be chosen for one's own comment.
        List<String> items = new ArrayList<String>();
        items.add("复制");
        if (!isReply) {
            items.add("删除");
        }

        ChooseDialog.Builder builder = new ChooseDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        //复制
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies only the comment words, without the names shown in the row.
                        clipboard.setText(comment.getWords());
                        ToastUtils.displayTextShort(context ,"复制成功");
                        break;
                    case 1:
                        // Hands the comment id and the logged-in user to the delete task as a
                        // COMMENT deletion. The true flag goes to the task unexplained here.
                        Params params = new Params(comment.getId(), loginedUser);
                        DeletePersonalShareTask personalShareTask = new DeletePersonalShareTask(context, true, ShareTypeEnum.COMMENT);
                        personalShareTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                            @Override
                            public void successCallback(Result result) {
                                // On success the comment leaves both the in-memory list and the
                                // ClassShareModel store, then the list refreshes. On failure only
                                // a toast is shown and nothing is removed.
                                classCommentList.remove(comment);
                                ClassShareModel.instance(context).deleteComment(comment.getId());

                                ShareCommentListAdapter commentAdapter = (ShareCommentListAdapter)commentList.getAdapter();
                                commentAdapter.notifyDataSetChanged(classCommentList);

                                ToastUtils.displayTextShort(context, "删除成功");
                            }
                        });
                        personalShareTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                            @Override
                            public void failCallback(Result result) {
                                ToastUtils.displayTextShort(context, "删除失败");
                            }
                        });

                        personalShareTask.execute(params);
                        break;
                    default:
                        break;
                }
            }
        });


        Dialog dialog = builder.create();
        dialog.show();

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Casts context to Activity, so this adapter must be constructed with an Activity for the
        // delete and copy menu to open. The width comes from getRealPx of 600 and is applied after
        // show().
        lp.width = DisplayUtils.getRealPx((Activity)context, 600);
        dialog.getWindow().setAttributes(lp);

    }




    /**
     * Swaps in the given list reference before refreshing. The callbacks pass the same list they
     * just changed.
     */
    public void notifyDataSetChanged(List<ClassComment> classCommentList) {
        this.classCommentList = classCommentList;
        super.notifyDataSetChanged();
    }



}
