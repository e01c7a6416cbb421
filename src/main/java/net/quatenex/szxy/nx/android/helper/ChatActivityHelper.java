/*
 * Sizes a chat voice bubble by clip duration and sends one outgoing chat message. Sending first
 * records the message locally as in progress and updates the conversation's modification time. It
 * then builds a protocol message whose payload and extension depend on the message type, splits
 * it, and sends it through the shared client. On success it marks the stored record as sent. If
 * building or sending fails, it returns false and the record stays flagged as sending.
 */
package net.quatenex.szxy.nx.android.helper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.nx.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MsgDetail;
import net.quatenex.szxy.nx.android.socket.MsgClient;
import net.quatenex.szxy.nx.android.socket.OnProgressListener;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.StringUtil;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.FromClientMsgExtMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;

import org.apache.commons.lang.StringUtils;

public abstract class ChatActivityHelper {
    
    /**
     * Maps the duration to one of ten dimension resources. 0 and 1 share the shortest width, 2 to
     * 9 map one to one, and anything else, including negative values and 10 or more, uses
     * voice_length_10.
     */
    public static void fixVoiceLayoutWidth(Context context, View layout, int duration) {
        // The layout must contain a RelativeLayout with id r1 whose params are
        // RelativeLayout.LayoutParams, otherwise a cast fails.
        RelativeLayout voiceLayout = (RelativeLayout) layout.findViewById(R.id.r1);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voiceLayout.getLayoutParams();
        int width;
        switch (duration) {
            case 0:
            case 1:
                width = R.dimen.voice_length_1;
                break;
            case 2:
                width = R.dimen.voice_length_2;
                break;
            case 3:
                width = R.dimen.voice_length_3;
                break;
            case 4:
                width = R.dimen.voice_length_4;
                break;
            case 5:
                width = R.dimen.voice_length_5;
                break;
            case 6:
                width = R.dimen.voice_length_6;
                break;
            case 7:
                width = R.dimen.voice_length_7;
                break;
            case 8:
                width = R.dimen.voice_length_8;
                break;
            case 9:
                width = R.dimen.voice_length_9;
                break;
            default:
                width = R.dimen.voice_length_10;
                break;
        }

        // The width variable holds a resource id, not pixels; getDimension converts it to pixels
        // for the current display and the cast truncates the fraction.
        layoutParams.width = (int) context.getResources().getDimension(width);

        // Setting the params again is what makes the view pick up the new width on its next
        // layout.
        voiceLayout.setLayoutParams(layoutParams);
    }

    /**
     * Returns true only when the network send reports success. The user and both adapters are used
     * before any null check, so they must be non-null.
     */
    public static boolean sendMessage(MsgDetail detail, final MsgDetailDaoAdapter msgDetailDaoAdapter, LoginedUser user, final MsgListDaoAdapter msgListDaoAdapter) {
        // The pending state is written to memory and the store before anything is sent, so it
        // stays visible if the send later fails.
        detail.setSending(true);
        msgDetailDaoAdapter.modifyMsgSending(detail.getId(), true);
        msgDetailDaoAdapter.addDetails(detail);

        // The message's receive time becomes the conversation's new modification time, keyed by
        // target id, target type and account.
        msgListDaoAdapter.modifyModifyTime(detail.getToId(), detail.getToType(), user.getAccountId(), detail.getReceiveTime());

        try {
            AbstractMessage msg = null;

            String ext = "", data = "";
            // Only homework uses the ext message class, which also carries the message id; every
            // other type goes through FromClientMsgMessage without it.
            if (detail.getMsgType() == MsgType.HOMEWORK.getValue()) {
                data = detail.getContent();
                byte[] dataBytes = StringUtil.getBytes(data, "utf-8");
                msg = new FromClientMsgExtMessage(detail.getId(), user.getAccountId(), ToType.valueOf(detail.getToType()), detail.getToId(), MsgType.valueOf(detail.getMsgType()),
                        dataBytes, ext);
            } else {
                byte[] dataBytes = null;
                // Text and the two muzzle control types send their content as UTF-8 bytes with an
                // empty extension.
                if (detail.getMsgType() == MsgType.TEXT.getValue() || detail.getMsgType() == MsgType.OPENMUZZLE.getValue() || detail.getMsgType() == MsgType.CLOSEMUZZLE.getValue()) {
                    data = detail.getContent();
                    dataBytes = StringUtil.getBytes(data, "utf-8");
                } else if (detail.getMsgType() == MsgType.IMAGE.getValue()) {
                    ext = "jpg";
                    data = detail.getContent();
                    dataBytes = FileUtils.getDrawableBytes(data);
                } else if (detail.getMsgType() == MsgType.VOICE.getValue()) {
                    ext = "amr";

                    // Voice takes its path from the content object rather than the content string,
                    // so that object must be a String.
                    data = (String) detail.getContentObj();
                    dataBytes = FileUtils.getVoiceBytes(data);
                } else if (detail.getMsgType() == MsgType.VIDEO.getValue()) {
                    data = detail.getContent();
                    // If the video file is missing, the payload stays null and the extension
                    // empty, but the message is still built and sent.
                    if (FileUtils.isFileExists(data)) {
                        // The extension joins the message id with the file's own suffix, so id 42
                        // with a content path ending in clip.mp4 gives "42.mp4".
                        ext = detail.getId() + "." + StringUtils.substringAfterLast(data, ".");

                        // The payload is the bitmap held in the content object, not the bytes of
                        // the video file.
                        BitmapDrawable bd = (BitmapDrawable) detail.getContentObj();
                        dataBytes = FileUtils.getBitmapBytes(bd.getBitmap());
                    }
                } else if (detail.getMsgType() == MsgType.FILE.getValue()) {
                    data = detail.getContent();
                    ext = detail.getId() + "." + StringUtils.substringAfterLast(data, ".");
                    // For files the payload is the path string itself encoded as UTF-8, not the
                    // file's contents.
                    dataBytes = StringUtil.getBytes(data, "utf-8");
                }

                // Types matched by none of the branches above reach here with a null payload and
                // an empty extension.
                msg = new FromClientMsgMessage(user.getAccountId(), ToType.valueOf(detail.getToType()), detail.getToId(), MsgType.valueOf(detail.getMsgType()),
                        dataBytes, ext);
            }

            AbstractMessage[] splitMsgs = AbstractMessage.splitBigMessage(msg);

            // All split parts go out in order in this one call; the progress listener ignores
            // updates.
            boolean sentFlag = MsgClient.getInstance().sendSplitedMessagesPercent(null, null, new OnProgressListener() {
                @Override
                public void onProgressChanged(int encodeds) {

                }
            }, splitMsgs);

            // On success both the in-memory flags and the stored record are updated, so the stored
            // record stops showing as sending.
            if (sentFlag) {
                detail.setSent(true);
                detail.setSending(false);
                if (msgDetailDaoAdapter != null) {
                    // 发送状态
                    msgDetailDaoAdapter.modifyMsgSending(detail.getId(), false);
                    // 发送之后
                    msgDetailDaoAdapter.modifyMsgSent(detail.getId());
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any failure after local storage ends here and returns false, leaving the stored
            // sending flag set.
            LogUtils.error(e);

            return false;
        }
    }

}
