/*
 * Shows a bottom-anchored, full-width action sheet whose buttons are photo, video or text actions
 * supplied by the caller. A type code chosen at construction relabels or hides buttons, and a flag
 * can reveal the video button. Listeners must be set before the dialog is first shown, because
 * onCreate reads them once and wires only those that are non-null. Cancel dismisses the dialog
 * unless a custom cancel listener is set.
 */
package net.quatenex.szxy.nx.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.quatenex.szxy.nx.android.R;

/**
 * 拍照/相册选择
 */
public class SelectPhotoDialog extends Dialog {
    private final Activity activity;
    /**
     * Type 0, the default and the value left by the boolean constructor, matches no switch case,
     * so the layout's own visibility and labels stay as they are.
     */
    private int type = 0;
    /**
     * Set only by the boolean constructor; when true it makes the take-video button visible after
     * the type switch has run.
     */
    private boolean isShowTakeVieo;

    private Button chooseAlbumBtn;//相册
    private TextView chooseAlbumLine;
    /**
     * Each listener field is read by a wrapper when its button is clicked, but a wrapper exists
     * only if the field was non-null when initWidgits ran.
     */
    private View.OnClickListener chooseAlbumBtnListener;

    private Button takePhotoBtn;//拍照
    private TextView takePhotoLine;
    private View.OnClickListener takePhotoBtnListener;

    private Button takeVideoBtn;//拍摄视频
    private TextView takeVideoLine;
    private View.OnClickListener takeVideoBtnListener;

    private Button littleVideoBtn;//小视频
    private TextView littleVideoLine;
    private View.OnClickListener littleVideoBtnListener;

    private Button wenzyyBtn;//语音文字
    private View.OnClickListener wenzyyBtnListener;

    private Button cancelBtn;//取消
    private View.OnClickListener cancelBtnListener;


    /**
     * The two constructors are exclusive: this one leaves isShowTakeVieo false, and the other
     * leaves type at 0.
     */
    public SelectPhotoDialog(Context context, int type) {
        super(context, R.style.dialog);
        this.activity = (Activity) context;
        this.type = type;
    }

    public SelectPhotoDialog(Context context, boolean isShowTakeVieo) {
        super(context, R.style.dialog);
        this.activity = (Activity) context;
        this.isShowTakeVieo = isShowTakeVieo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_photo);
        this.initWidgits();
    }
    private void initWidgits(){
        chooseAlbumBtn = (Button)this.findViewById(R.id.chooseAlbumBtn);
        chooseAlbumLine = (TextView)this.findViewById(R.id.chooseAlbumLine);
        takePhotoBtn = (Button)this.findViewById(R.id.takePhotoBtn);
        takePhotoLine = (TextView)this.findViewById(R.id.takePhotoLine);
        takeVideoBtn= (Button)this.findViewById(R.id.takeVideoBtn);
        takeVideoLine= (TextView)this.findViewById(R.id.takeVideoLine);
        littleVideoBtn = (Button)this.findViewById(R.id.littleVideoBtn);
        littleVideoLine= (TextView) this.findViewById(R.id.littleVideoLine);
        wenzyyBtn = (Button)this.findViewById(R.id.wenzyyBtn);
        cancelBtn = (Button)this.findViewById(R.id.cancelBtn);
        // Cases 1, 2 and 4 make the album and photo buttons visible and relabel them. Case 3 shows
        // little-video and voice-to-text and hides the album, photo and video buttons with their
        // divider lines.
        switch (type) {
            case 1:  //班级相册
                chooseAlbumBtn.setVisibility(View.VISIBLE);
                takePhotoBtn.setVisibility(View.VISIBLE);
                chooseAlbumBtn.setText("保存图片");
                takePhotoBtn.setText("分享至班级群组");
                break;
            case 2:  //班级群组
                chooseAlbumBtn.setVisibility(View.VISIBLE);
                takePhotoBtn.setVisibility(View.VISIBLE);
                chooseAlbumBtn.setText("保存图片");
                takePhotoBtn.setText("分享至班级相册");
                break;
            case 3:  //只有小视频 , 语音转文字
                littleVideoBtn.setVisibility(View.VISIBLE);
                littleVideoLine.setVisibility(View.VISIBLE);
                wenzyyBtn.setVisibility(View.VISIBLE);
                chooseAlbumBtn.setVisibility(View.GONE);
                chooseAlbumLine.setVisibility(View.GONE);
                takePhotoBtn.setVisibility(View.GONE);
                takePhotoLine.setVisibility(View.GONE);
                takeVideoBtn.setVisibility(View.GONE);
                takeVideoLine.setVisibility(View.GONE);
                break;
            case 4:  //上传作文
            	chooseAlbumBtn.setVisibility(View.VISIBLE);
                takePhotoBtn.setVisibility(View.VISIBLE);
                chooseAlbumBtn.setText("同步到我的分享");
                takePhotoBtn.setText("同步到我的分享和群聊");
                break;

        }
        // This can only show the video button, never hide it, so type 3 with this flag set would
        // bring it back; the two constructors prevent that combination.
        if (isShowTakeVieo) {
            takeVideoBtn.setVisibility(View.VISIBLE);
        }
        // The wrapper calls the current field value, so replacing a non-null listener later takes
        // effect, but setting one that was null at onCreate does not.
        if(chooseAlbumBtnListener != null){
            chooseAlbumBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    chooseAlbumBtnListener.onClick(v);
                }
            });
        }

        if(takePhotoBtnListener != null){
            takePhotoBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    takePhotoBtnListener.onClick(v);
                }
            });
        }
        if(takeVideoBtnListener != null){
            takeVideoBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    takeVideoBtnListener.onClick(v);
                }
            });
        }

        if(wenzyyBtnListener != null){
            wenzyyBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    wenzyyBtnListener.onClick(v);
                }
            });
        }

        if(littleVideoBtnListener != null){
            littleVideoBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    littleVideoBtnListener.onClick(v);
                }
            });
        }


        // A custom cancel listener replaces the default dismiss, so it must close the dialog
        // itself if that is wanted.
        if(cancelBtnListener != null){
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancelBtnListener.onClick(v);
                }
            });
        }else{
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Window attributes are changed after super.show(), when the window already exists: width
     * becomes the full display width, gravity bottom, with the voiceDialog animation.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void show() {
        super.show();

        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);

        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setWindowAnimations(R.style.voiceDialog);
        this.setCanceledOnTouchOutside(true);
    }
    /**
     * Like every setter below, this only stores the listener; call it before the first show so
     * that onCreate wires it.
     */
    public void setChooseAlbumBtnListener(View.OnClickListener chooseAlbumBtnListener) {
        this.chooseAlbumBtnListener = chooseAlbumBtnListener;
    }
    public void setTakePhotoBtnListener(View.OnClickListener takePhotoBtnListener) {
        this.takePhotoBtnListener = takePhotoBtnListener;
    }
    public void setTakeVideoBtnListener(View.OnClickListener takeVideoBtnListener) {
        this.takeVideoBtnListener = takeVideoBtnListener;
    }

    public void setLittleVideoBtnListener(View.OnClickListener littleVideoBtnListener) {
        this.littleVideoBtnListener = littleVideoBtnListener;
    }

    /**
     * This setter's name differs in spelling from its field, but it sets the voice-to-text button
     * listener.
     */
    public void setWenziyyBtnListener(View.OnClickListener wenzyyBtnListener) {
        this.wenzyyBtnListener = wenzyyBtnListener;
    }

    public void setCancelBtnListener(View.OnClickListener cancelBtnListener) {
        this.cancelBtnListener = cancelBtnListener;
    }

}
