/*
 * Shows one class-circle share in full: the sharer's avatar, name and time, its text, a video
 * thumbnail or one or more pictures, a voice clip, a link, the names of users who praised it and
 * its comments. The intent's "fromWhere" extra decides which serializable extra holds the
 * ShareContentDto. initWidgets then binds every view from that DTO and wires click handlers that
 * start background tasks for delete, praise, comment, point awards and voice download. Praise and
 * comment results are written back into the DTO's own lists and into ClassShareModel's local
 * store. Voice playback uses one MediaPlayer together with the isPlaying and lastPlayVoiceImage
 * fields, and onDestroy releases that player.
 */
package net.quatenex.szxy.nx.android.activity.classShare;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.image.viewPage.ViewImageActivity;
import net.quatenex.szxy.nx.android.activity.message.TitleBaseActivity;
import net.quatenex.szxy.nx.android.activity.webview.VideoActivity;
import net.quatenex.szxy.nx.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.nx.android.adapter.classShare.GridImageAdapter;
import net.quatenex.szxy.nx.android.adapter.classShare.ShareCommentListAdapter;
import net.quatenex.szxy.nx.android.asynctask.classShare.AddClassPraiseTask;
import net.quatenex.szxy.nx.android.asynctask.classShare.DeletePersonalShareTask;
import net.quatenex.szxy.nx.android.asynctask.classShare.DownLoadFiles;
import net.quatenex.szxy.nx.android.asynctask.score.AddScoreForAllTeacherTask;
import net.quatenex.szxy.nx.android.dialog.CommentDialog;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.nx.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.nx.android.enums.IntegralActivityEnum;
import net.quatenex.szxy.nx.android.enums.ShareTypeEnum;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.model.classCircle.ClassShareModel;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.ContextUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.ImageUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.TextViewHtmlUtil;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.ChooseDialog;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.szxy.nx.android.view.MyGridView;
import net.quatenex.szxy.nx.android.view.MyListView;
import net.quatenex.szxy.nx.android.view.imageview.AdaptImageView;

/**
 * Detail screen for one share; loginedUser and getLoginedUser() are not declared here and come
 * from the superclass chain, which also builds the title bar from initTitle.
 */
public class ClassMsgDetailActivity extends TitleBaseActivity {

    @InjectView(R.id.beforeImageView)
    private ImageView beforeImageView;//分享者头像
    @InjectView(R.id.beforeNameText)
    private TextView beforeNameText;//分享者姓名
    @InjectView(R.id.beforeTimeText)
    private TextView beforeTimeText;//分享时间
    @InjectView(R.id.conterContentText)
    private TextView conterContentText;//分享内容
    @InjectView(R.id.deleteText)
    private TextView deleteText;//删除按钮
    @InjectView(R.id.imageGridView)
    private MyGridView imageGridView;//图片显示区

    @InjectView(R.id.btnComment)
    private ImageButton btnComment;//评论
    @InjectView(R.id.btnPraise)
    private ImageButton btnPraise;//点赞
    @InjectView(R.id.commentList)
    private MyListView commentList;//评论列表
    @InjectView(R.id.praiseLayout)
    private LinearLayout praiseLayout;//赞布局
    @InjectView(R.id.praiseImageView)
    private ImageView praiseImageView;//赞图标
    @InjectView(R.id.praiseTextView)
    private TextView praiseTextView;//点赞人姓名

    /**
     * Used both as the video thumbnail and as the single-picture view, so whichever media branch
     * runs last decides what it shows.
     */
    @InjectView(R.id.singleImage)
    private AdaptImageView singleImageView;//单个图片显示区



    //语音播放部分
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * True from the moment playback is started until it completes, a second tap stops it, or
     * loading fails; playVoice reads it to choose between stopping and starting.
     */
    private boolean isPlaying;
    /**
     * The icon whose animation was last started; playVoice only checks it for null before
     * restoring the static voice icon.
     */
    private ImageView lastPlayVoiceImage;


    /**
     * Shown only when the share has a sound URL and a non-zero length, and hidden again later if
     * the share also carries a link.
     */
    @InjectView(R.id.r1)
    private RelativeLayout existVoiceLayout;//语音显示区
    @InjectView(R.id.palyImg)
    private ImageView palyImg;//播放语音按钮
    @InjectView(R.id.voiceTimeText)
    private TextView voiceTimeText;//语音长度

    //链接部分
    @InjectView(R.id.linksLayout)
    private RelativeLayout linksLayout;
    /**
     * Displays getLinkTexts(); a tap opens getLinks() in WebViewActivity.
     */
    @InjectView(R.id.linksText)
    private TextView linksText;

    /**
     * Play overlay that is made visible only when the share has a video.
     */
    @InjectView(R.id.videoPlayImg)
    private ImageView videoPlayImg; //视频播放按钮

    /**
     * The layout has to be set before initWidgets, because every injected view it touches belongs
     * to class_msg_detail.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.class_msg_detail);
        initWidgets();
    }

    /**
     * The flag is cleared before release so no later state check treats the player as running;
     * after release this MediaPlayer cannot be used again.
     */
    @Override
    protected void onDestroy() {
        isPlaying = false;
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * The back button finishes the screen, and calling overridePendingTransition right after
     * finish applies the slide-out animation to that exit.
     */
    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("详情", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
    }

    /**
     * Reads the share from the intent and binds it top to bottom: header, text, media, voice,
     * link, praise, comments, delete, then the praise and comment buttons. Later blocks change
     * visibilities that earlier blocks set, so their order decides what is finally shown.
     */
    private void initWidgets() {
        Intent intent = getIntent();
        final ShareContentDto shareContent;
        // "from_new_nums" reads the DTO from "clickShare" and "from_personal_share" reads it from
        // "shareContentDto"; any other value leaves shareContent null.
        if(intent.getStringExtra("fromWhere").equals("from_new_nums")){
            shareContent = (ShareContentDto)intent.getSerializableExtra("clickShare");
        }else if(intent.getStringExtra("fromWhere").equals("from_personal_share")){
            shareContent = (ShareContentDto)intent.getSerializableExtra("shareContentDto");
        }else{
            shareContent = null;
        }
        // Owner check on trimmed user ids; it picks the avatar source and whether the long-press
        // menu offers delete.
        final boolean isSelf = getLoginedUser().getUserId().trim().equals(shareContent.getUserId().trim());//是否本人
        beforeImageView.setTag(1000);
        // The same default bitmap is passed as both the loading image and the failure image.
        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_photo);
        // The owner's avatar comes from the logged-in user's head icon rather than from the DTO's
        // URL.
        if(isSelf){
            AnBitmapUtilsFace.displayRound(beforeImageView,getLoginedUser().getHeadIcon(),defaultBitmap,defaultBitmap,true);
        }else{
            String headIcon = shareContent.getHeadIconUrl();
            if(Validators.isEmpty(headIcon)){
                beforeImageView.setImageResource(R.drawable.img_photo);
            }else{
                // Swaps the small thumbnail suffix for the larger one, e.g. "x/a_60.jpg" becomes
                // "x/a_160.jpg"; URLs not ending in "_60.jpg" are used as they are.
                headIcon = headIcon.endsWith("_60.jpg") ?
                        headIcon.replace("_60.jpg", "_160.jpg") : headIcon;
                AnBitmapUtilsFace.displayRound(beforeImageView, headIcon, defaultBitmap, defaultBitmap, true);
            }
        }
        beforeNameText.setText(shareContent.getRealName());//设置名字
        beforeTimeText.setText(DateUtils.getClassShareTime(shareContent.getCreationTime()));//设置分享时间
        if(!Validators.isEmpty(shareContent.getWords())){//处理文字信息
            conterContentText.setVisibility(View.VISIBLE);
            TextViewHtmlUtil.setTextByBqImg(this, conterContentText, shareContent.getWords(), 35, 35);
            // A long press opens the copy menu, which also offers delete when isSelf is true;
            // returning true consumes the press.
            conterContentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    copyOrDelete(shareContent, isSelf);
                    return true;
                }
            });
        } else {
            conterContentText.setVisibility(View.GONE);
        }
        // A video takes precedence over pictures; in this branch the pics field is used as the
        // thumbnail URL. deleteText shown here is set again by the owner check further down.
        if(!Validators.isEmpty(shareContent.getVideos())){//处理视频显示
            singleImageView.setVisibility(View.VISIBLE);
            imageGridView.setVisibility(View.GONE);
            deleteText.setVisibility(View.VISIBLE);
            videoPlayImg.setVisibility(View.VISIBLE);
            final String videoPath = shareContent.getVideos();
            ImageLoader.getInstance().displayImage(shareContent.getPics(), singleImageView);
            singleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from triggering
                    // onUserLeaveHint on the current activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.putExtra("vedio.url", videoPath);
                    intent.setClass(ClassMsgDetailActivity.this, VideoActivity.class);
                    startActivity(intent);
                }
            });
        }else if(!Validators.isEmpty(shareContent.getPics())){ //处理图片显示
            imageGridView.setVisibility(View.VISIBLE);
            // Pictures come as one comma-separated string, e.g. "a.jpg,b.jpg" gives two paths and
            // the grid branch, while "a.jpg" gives one path and the single-image view.
            final String [] imagePath = shareContent.getPics().split(",");
            if(imagePath.length==1){//一张图片
                singleImageView.setVisibility(View.VISIBLE);
                imageGridView.setVisibility(View.GONE);
                AnBitmapUtilsFace.displayLimit100dp(singleImageView, ImageUtils.getImageForType(imagePath[0], "0"));
                singleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(ClassMsgDetailActivity.this, ViewImageActivity.class);
                        intent.putExtra("image_urls", new String[]{imagePath[0]});
                        intent.putExtra("image_index", 1);
                        intent.putExtra("param.loadtype", 3);
                        intent.putExtra("param.logined_user", loginedUser);
                        startActivity(intent);
                    }
                });
            } else{//多张图片
                singleImageView.setVisibility(View.GONE);
                imageGridView.setVisibility(View.VISIBLE);
                GridImageAdapter imageAdapter = new GridImageAdapter(this,imagePath,getLoginedUser());
                imageGridView.setAdapter(imageAdapter);
                int imageViewWidth = (int)getResources().getDimension(R.dimen.classShareImages);
                // Four pictures go in a 2x2 square and other counts in a 3-column square. With a
                // dimension of 100 px the grid is 2*100+10 = 210 px for four pictures and 3*100+15
                // = 315 px otherwise, adding 5 px per column.
                if(imagePath.length==4){
                    imageGridView.setNumColumns(2);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageGridView.getLayoutParams();
                    params.height = params.width =  imageViewWidth*2 + 10;  //定义宽高
                    imageGridView.setLayoutParams(params);
                }else{
                    imageGridView.setNumColumns(3);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageGridView.getLayoutParams();
                    params.height = params.width =  imageViewWidth*3 + 15;  //定义宽高
                    imageGridView.setLayoutParams(params);
                }
            }
        }else{
            singleImageView.setVisibility(View.GONE);
            imageGridView.setVisibility(View.GONE);
        }

        // The voice row appears only when a sound URL exists and the length is non-zero; a tap
        // goes through playVoice with the row's play icon.
        if(!Validators.isEmpty(shareContent.getSounds())&&shareContent.getTimeLength() != 0 ){//音频文件
            existVoiceLayout.setVisibility(View.VISIBLE);
            // Starts from the static last frame so the icon looks idle until playback begins.
            palyImg.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
            existVoiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoice(shareContent,palyImg);
                }
            });
            voiceTimeText.setVisibility(View.VISIBLE);
            if (shareContent.getTimeLength() != 0) {
                int voiceTime = shareContent.getTimeLength();
                // The length is shown with a trailing double quote, e.g. 12 displays as 12".
                voiceTimeText.setText(voiceTime + "\"");
            }
        }

        // A link share hides the voice, picture and grid views even if earlier blocks showed them,
        // so this block has to stay after them.
        if(!Validators.isEmpty(shareContent.getLinks())){
            existVoiceLayout.setVisibility(View.GONE);
            singleImageView.setVisibility(View.GONE);
            imageGridView.setVisibility(View.GONE);
            linksLayout.setVisibility(View.VISIBLE);
            linksText.setText(shareContent.getLinkTexts());
            linksText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.actionStart(ClassMsgDetailActivity.this,"和教育-资讯",shareContent.getLinks(),false);
                }
            });
        }

//        赞功能模块
        List<ClassSharePraise> praiseList = shareContent.getPraiseList();
        // The praise button starts selected when the current user's id is among the trimmed
        // praiser ids, and unselected otherwise.
        if(!Validators.isEmpty(praiseList)){
            praiseLayout.setVisibility(View.VISIBLE);//点赞布局显示
            List<String> userIdList = new ArrayList<String>();
            userIdList.clear();
            for(ClassSharePraise praise : praiseList){
                userIdList.add(praise.getUserId().trim());
            }
            if(userIdList.contains(loginedUser.getUserId())){
                btnPraise.setBackgroundResource(R.drawable.btn_class_zan_sel);
            }else{
                btnPraise.setBackgroundResource(R.drawable.btn_class_zan_normal);
            }
            //点赞列表
            int length = praiseList.size();
            // Names are joined with a full-width comma and no trailing separator, e.g. three
            // praisers A, B, C give "A，B，C".
            StringBuffer str = new StringBuffer();
            for (int i = 0; i < length; i++) {
                str.append(praiseList.get(i).getRealName());
                if (length-1 != i) {
                    str.append("，");
                }
            }
            praiseTextView.setText(str);
        } else {//点赞列表为空,不显示列表
            btnPraise.setBackgroundResource(R.drawable.btn_class_zan_normal);
            praiseLayout.setVisibility(View.GONE);//点赞布局隐藏
        }

        // The adapter is attached even when there are no comments, so the comment callback can
        // later add one and refresh the same adapter; only the list's visibility differs.
        final ShareCommentListAdapter commentAdapter = new ShareCommentListAdapter(this,shareContent.getCommentList(),commentList,loginedUser,true);
        if(!Validators.isEmpty(shareContent.getCommentList())){
            commentList.setVisibility(View.VISIBLE);
            commentList.setDividerHeight(0);
            commentList.setAdapter(commentAdapter);
        }else{
            commentList.setVisibility(View.GONE);
            commentList.setDividerHeight(0);
            commentList.setAdapter(commentAdapter);
        }
        // Only the share's owner sees the delete button; this also decides the visibility that the
        // video branch set earlier.
        if (getLoginedUser().getUserId().trim().equals(shareContent.getUserId().trim())) {
            deleteText.setVisibility(View.VISIBLE);
            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After confirmation the delete task runs. On success it removes the local
                    // copy, stores isDelete "true" on the intent, returns result code 20 with that
                    // intent when opened from the personal share list, and closes the screen.
                    new CommonTwoBtnDialog(ClassMsgDetailActivity.this, R.style.dialog, "确定删除此条分享？",
                            "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Params param = new Params(shareContent.getId(), loginedUser);
                            DeletePersonalShareTask dpst = new DeletePersonalShareTask(ClassMsgDetailActivity.this, false, ShareTypeEnum.SHARE);
                            dpst.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                @Override
                                public void successCallback(Result result) {
                                    //删除本地数据
                                    ClassShareModel.instance(ClassMsgDetailActivity.this).deleteClassShareById(shareContent.getId());
                                    getIntent().putExtra("isDelete", "true");
                                    if(getIntent().getStringExtra("fromWhere").equals("from_personal_share")){
                                        setResult(20,getIntent());
                                    }
                                    finish();
                                }
                            });
                            dpst.execute(param);
                        }
                    }, "取消", null).show();
                }
            });
        } else {
            deleteText.setVisibility(View.GONE);
        }

        //点赞功能
        btnPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v1) {
                if(!ContextUtils.hasNetwork(ClassMsgDetailActivity.this)){
                    ToastUtils.displayTextShort(ClassMsgDetailActivity.this, "请先连接Wifi或蜂窝网络");
                    return;
                }
                // Drawables loaded from the same resource normally share one ConstantState, so ==
                // tells whether the button still shows the unpraised image.
                Drawable.ConstantState state1 = v1.getBackground().getConstantState();
                Drawable.ConstantState state2 = getResources().getDrawable(R.drawable.btn_class_zan_normal).getConstantState();
                if(state1==state2){
                    v1.setBackgroundResource(R.drawable.btn_class_zan_sel);
                }else{
                    v1.setBackgroundResource(R.drawable.btn_class_zan_normal);
                }

                AddClassPraiseTask task = new AddClassPraiseTask(ClassMsgDetailActivity.this, false);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Result result) {
                        // The result object is a space-separated string of praiser names; an empty
                        // string means nobody praises the share any more.
                        String showName = (String) result.getObject();
                        if(showName.length() != 0){
                            praiseLayout.setVisibility(View.VISIBLE);//点赞布局显示
                        }
                        // Spaces become full-width commas, e.g. "A B" is shown as "A，B".
                        String[] names = showName.trim().split(" ");
                        int length = names.length;
                        StringBuffer str = new StringBuffer();
                        for (int i = 0; i < length; i++) {
                            str.append(names[i]);
                            if (length-1 != i) {
                                str.append("，");
                            }
                        }
                        praiseTextView.setText(str);
                        //显示
                        if(showName.indexOf(loginedUser.getName())!=-1){
                            praiseImageView.setImageResource(R.drawable.icon_class_zan);
                            List<ClassSharePraise> newDataList = shareContent.getPraiseList();
                            if( newDataList== null ){
                                newDataList = new ArrayList<ClassSharePraise>();
                            }
                            ClassSharePraise temp = new ClassSharePraise();
                            temp.setUserId(loginedUser.getUserId());
                            temp.setRealName(loginedUser.getName());
                            temp.setClassId(shareContent.getClassId());
                            temp.setTopId(shareContent.getId());
                            temp.setTopUserId(shareContent.getUserId());
                            temp.setIsNew(1);
                            temp.setCreationTime(new Date().getTime());
                            temp.setLoginedUserId(loginedUser.getUserId());
                            newDataList.add(temp);
                            ClassShareModel.instance(ClassMsgDetailActivity.this).addPraise(loginedUser, temp);
                            //赠送积分
                            new AddScoreForAllTeacherTask(ClassMsgDetailActivity.this, false).execute(new Params(loginedUser), new Params(IntegralActivityEnum.CLIENT_CLASS_GROUP_PRAISE.getValue()),
                                    new Params(shareContent.getClassId()));
                        }else{
                            // Otherwise the layout is hidden if no names remain, and the user's
                            // record is removed from the DTO list and cancelled in the model. The
                            // break right after remove stops the loop over the list it just
                            // changed.
                            if(showName.length() == 0){
                                praiseLayout.setVisibility(View.GONE);//点赞布局隐藏
                            }
                            List<ClassSharePraise> newDataList = shareContent.getPraiseList();
                            if(newDataList!=null){
                                for(ClassSharePraise tempPraise:newDataList){
                                    if(loginedUser.getUserId().equals(tempPraise.getUserId().trim())){//移除当前用户的赞
                                        newDataList.remove(tempPraise);
                                        ClassShareModel.instance(ClassMsgDetailActivity.this).cancelPraise(loginedUser,tempPraise.getTopId());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });

                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Result result) {
                        ToastUtils.displayTextShort(ClassMsgDetailActivity.this, "发送失败：" + result.getMessage());
                    }
                });

                // The request carries only the share id and praise type 0; the same request is
                // sent whether the user is adding or taking back a praise.
                ClassSharePraise lsp = new ClassSharePraise();
                lsp.setTopId(shareContent.getId());
                lsp.setPraiseType(0);
                task.execute(new Params(lsp));
            }
        });

        //评论功能
        final List<ClassComment> classCommentList = shareContent.getCommentList();
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommentDialog(ClassMsgDetailActivity.this, R.style.dialog,
                        shareContent.getId(), null, false, shareContent.getUserId(),
                        new Callback2() {
                            @Override
                            public void callback(Object... params) {
                                ClassComment newComment = (ClassComment)params[0];
                                classCommentList.add(0,newComment);
                                commentList.setVisibility(View.VISIBLE);
                                commentAdapter.notifyDataSetChanged(classCommentList);
                                ToastUtils.displayTextLong(ClassMsgDetailActivity.this, "评论成功");
                                //赠送积分
                                AddScoreForAllTeacherTask addScoreTask = new AddScoreForAllTeacherTask(ClassMsgDetailActivity.this, false);
                                addScoreTask.execute(new Params(loginedUser), new Params(IntegralActivityEnum.CLIENT_CLASS_GROUP_COMMENT.getValue()), new Params(shareContent.getClassId()));
                            }
                        }).show();
            }
        });
    }

    /**
     * Builds a menu with "copy" at index 0 and, only for the owner, "delete" at index 1, so the
     * which value in the handler maps directly to those positions.
     */
    private void copyOrDelete(final ShareContentDto share, final boolean isSelf){
        List<String> list = new ArrayList<String>();
        list.add("复制");
        if(isSelf){
            list.add("删除");
        }
        ChooseDialog.Builder builder = new ChooseDialog.Builder(this);
        builder.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which){
                    case 0:
                        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // Puts the share's words on the system clipboard, replacing what was
                        // there.
                        cmb.setText(share.getWords());
                        ToastUtils.displayTextShort(ClassMsgDetailActivity.this,"复制成功");
                        break;
                    case 1:
                        // The same delete flow as the delete button, but without a confirmation
                        // dialog.
                        Params param = new Params(share.getId(), loginedUser);
                        DeletePersonalShareTask dpst = new DeletePersonalShareTask(ClassMsgDetailActivity.this, false, ShareTypeEnum.SHARE);
                        dpst.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                            @Override
                            public void successCallback(Result result) {
                                // 删除本地数据
                                ClassShareModel.instance(ClassMsgDetailActivity.this).deleteClassShareById(share.getId());
                                getIntent().putExtra("isDelete", "true");
                                if(getIntent().getStringExtra("fromWhere").equals("from_personal_share")){
                                    setResult(20,getIntent());
                                }
                                finish();
                            }
                        });
                        dpst.execute(param);
                        break;
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        // The window width is set after show(), using DisplayUtils.getRealPx(this, 600), so it
        // applies to the dialog that is already displayed.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DisplayUtils.getRealPx(this, 600);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Toggles voice playback for one share. If audio is playing it stops; otherwise it plays the
     * cached file named from the share id, or downloads it to that file first and then plays.
     */
    private void playVoice(final ShareContentDto school ,final ImageView imagess){

        // The animated background is set on every call, so anim always refers to this icon's
        // animation, including when the call only stops playback.
        imagess.setBackgroundResource(R.drawable.from_voice_playing);
        final AnimationDrawable anim = (AnimationDrawable) imagess.getBackground();

        // The local file name comes from FileUtils.getVoiceFileName2 with the share id, so each
        // share has its own cached clip.
        final File viceFile = new File(FileUtils.getVoiceFileName2(school.getId()));
        //判断是否正在播放，正在播放则停止
        if(isPlaying){
            mediaPlayer.stop();
            mediaPlayer.reset();
            isPlaying = false;
            if(lastPlayVoiceImage!=null){
                anim.stop();
                lastPlayVoiceImage.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
            }
            return;
        }

        if(isPlaying){
            mediaPlayer.start();
            mediaPlayer.stop();
            mediaPlayer.reset();
            isPlaying = false;
            if(lastPlayVoiceImage!=null){
                anim.stop();
                lastPlayVoiceImage.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
            }
        } else if (viceFile.exists()) {// 判断语音文件是否存在
            try {
                // reset is needed before setDataSource, because MediaPlayer accepts a data source
                // only while idle.
                mediaPlayer.reset();
                FileInputStream inputFile = new FileInputStream(viceFile);
                mediaPlayer.setDataSource(inputFile.getFD());
                // The stream can be closed once setDataSource returns, because the player does not
                // need it to stay open.
                inputFile.close();
                // Preparation runs asynchronously, and playback starts only in onPrepared.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            anim.start();
            lastPlayVoiceImage = imagess;
            isPlaying = true;
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the player is reset to idle, the animation stops, the state
                    // fields are cleared and the static icon comes back.
                    mp.reset();
                    anim.stop();
                    isPlaying = false;
                    lastPlayVoiceImage = null;
                    imagess.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
                }
            });

        } else {// 文件不存在

            Params param = new Params();
            // Fetches the share's sound URL into viceFile; on success it plays the file as the
            // cached branch does, and on failure it restores the icon and shows a toast.
            DownLoadFiles tf = new DownLoadFiles(this, school.getSounds(), viceFile, false);
            tf.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Result result) {
                    try {
                        FileInputStream inputFile = new FileInputStream(viceFile);
                        mediaPlayer.setDataSource(inputFile.getFD());
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mediaPlayer.start();
                            }
                        });
                        imagess.setBackgroundResource(R.drawable.from_voice_playing);
                        anim.start();
                        lastPlayVoiceImage = imagess;
                        isPlaying = true;
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.reset();
                                isPlaying = false;
                                anim.stop();
                                imagess.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
                            }
                        });
                    } catch (Exception e) {
                        // Any error while setting up playback leaves isPlaying false, so the next
                        // tap tries to play again.
                        isPlaying = false;
                        LogUtils.error("", e);
                    }
                }
            });
            tf.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Result result) {
                    // On a failed download the icon goes back to the static frame and the flag
                    // stays false.
                    isPlaying = false;
                    imagess.setBackgroundResource(R.drawable.bjq_voice_playing_f3);
                    ToastUtils.displayTextShort(ClassMsgDetailActivity.this, "没有找到语音文件，请稍后再试！");
                }
            });
            tf.execute(param);
        }
    }
}
