/*
 * Shows one image full-screen in a zoomable PhotoView and offers save and share actions on long
 * press. The factory methods pack a URL, an integer load type and optional user and message data
 * into the argument bundle, and onCreate reads them back. onActivityCreated then picks a loading
 * strategy by that load type: cached remote fetch, a local file with a background socket download,
 * or a thumbnail swapped for a larger size. The shared bitmap field is filled by the load callback
 * and later read by savePicture and getLocalUrl, so saving or sharing before a load completes
 * finds no bitmap. A tap on the photo finishes the host activity.
 */
package net.quatenex.szxy.nx.android.activity.image.viewPage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dazzle.bigappleui.view.photoview.PhotoView;
import com.dazzle.bigappleui.view.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.winupon.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.winupon.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.winupon.andframe.bigapple.utils.Validators;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.classPhoto.ChangeClassListActivity;
import net.quatenex.szxy.nx.android.activity.clazz.SystemGroupListActivity;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.db.DaoFactory;
import net.quatenex.szxy.nx.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.nx.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.MsgList;
import net.quatenex.szxy.nx.android.entity.MsgList4SystemGroup;
import net.quatenex.szxy.nx.android.entity.SystemGroup;
import net.quatenex.szxy.nx.android.helper.ShareHelper;
import net.quatenex.szxy.nx.android.model.weixin.SystemGroupModel;
import net.quatenex.szxy.nx.android.socket.MsgClient;
import net.quatenex.szxy.nx.android.socket.OnProgressListener;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.ChooseDialog;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.ImageMessage;

public class ViewImageFragment extends Fragment {

    /**
     * Bundle keys used by the newInstance factories and read back in onCreate; the factories and
     * onCreate must use the same key for each value.
     */
    private static final String IMAGE_URL = "image.url";

    private static final String LOAD_TYPE = "load.type";

    private static final String LOGINED_USER = "logined_user";

    private static final String MSG_ID = "msg.id";

    private static final String TO_TYPEID = "to.typeId";

    private static final String MSG_IS_OUT = "param.msg.is.out";

    /**
     * Display settings for the cache-based loader, built in onCreate with a 300 by 300 size cap
     * and a callback that stores the loaded bitmap or falls back to a smaller image.
     */
    public BitmapDisplayConfig config;

    private String imageUrl;

    /**
     * Last bitmap delivered by the load callback; savePicture writes it to disk and getLocalUrl
     * uses it for http URLs, and it stays null until a load completes.
     */
    private Bitmap bitmap;

    /**
     * Selects both the loading path in onActivityCreated and the long-press menu in onCreateView;
     * values outside the handled cases load nothing and show no menu.
     */
    private int loadType;

    private PhotoView imageView;

    private TextView progressTextView;

    private LoginedUser loginedUser;

    private ProgressBar progressBar;

    private String msgId;

    private boolean msgIsOut;

    /**
     * Background download started only for load type 2 when the local drawable is missing and the
     * message is incoming.
     */
    private Thread imageGetThread;

    /**
     * Created with the fragment, so posted runnables run on that thread's looper, which lets the
     * download thread update the progress text and image views.
     */
    private final Handler handler = new Handler();

    private int toTypeId;

    /**
     * Starts as an empty list and is replaced by the DAO result when the share button is pressed;
     * getSystemGroupList removes matched entries from it.
     */
    private List<MsgList> msgLists = Collections.emptyList();

    protected MsgListDaoAdapter msgListDaoAdapter = DaoFactory.getMsgListDaoAdapter();

    /**
     * Builds a fragment that carries only the URL and load type, so loginedUser, msgId and
     * toTypeId read back as null, null and 0 in onCreate.
     */
    public static ViewImageFragment newInstance(String imageURI, int loadType) {
        final ViewImageFragment f = new ViewImageFragment();
        final Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageURI);
        args.putInt(LOAD_TYPE, loadType);
        f.setArguments(args);
        return f;
    }

    /**
     * Adds the logged-in user to the bundle; the share paths for load types 2 and 3 dereference
     * loginedUser, so they need this variant or the full one.
     */
    public static ViewImageFragment newInstance(String imageURI, int loadType,
            LoginedUser loginedUser) {
        final ViewImageFragment f = new ViewImageFragment();
        final Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageURI);
        args.putInt(LOAD_TYPE, loadType);
        args.putSerializable(LOGINED_USER, loginedUser);
        f.setArguments(args);
        return f;
    }

    /**
     * Full variant for chat images; toTypeId and msgId feed the ImageMessage request in the load
     * type 2 download, and msgIsOut set to true skips that download.
     */
    public static ViewImageFragment newInstance(String imageURI, int loadType, int toTypeId,
            String msgId, boolean msgIsOut, LoginedUser loginedUser) {
        final ViewImageFragment f = new ViewImageFragment();
        final Bundle args = new Bundle();
        // Sets the field directly, but onCreate reassigns it from the bundle, so the bundle copy
        // is the one that counts after the fragment is recreated.
        f.loginedUser = loginedUser;
        args.putSerializable(LOGINED_USER, loginedUser);
        args.putString(IMAGE_URL, imageURI);
        args.putInt(LOAD_TYPE, loadType);
        args.putInt(TO_TYPEID, toTypeId);
        args.putString(MSG_ID, msgId);
        args.putBoolean(MSG_IS_OUT, msgIsOut);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads every argument back; keys that were never put come back as null for strings and
        // objects, 0 for ints and false for booleans.
        imageUrl = getArguments().getString(IMAGE_URL);
        loadType = getArguments().getInt(LOAD_TYPE);
        toTypeId = getArguments().getInt(TO_TYPEID);
        msgId = getArguments().getString(MSG_ID);
        loginedUser = (LoginedUser) getArguments().getSerializable(LOGINED_USER);
        msgIsOut = getArguments().getBoolean(MSG_IS_OUT);

        // The 300 px limits cap the decoded size for loads that go through AnBitmapUtilsFace.
        config = new BitmapDisplayConfig();
        config.setBitmapMaxHeight(300);
        config.setBitmapMaxWidth(300);
        config.setImageLoadCallBack(new ImageLoadCallBack() {
            @Override
            public void loadFailed(ImageView imageView, BitmapDisplayConfig config) {
                // Falls back from the large to the normal image, e.g. "a_big.jpg" becomes "a.jpg"
                // and is displayed again; because imageUrl is overwritten, a second failure no
                // longer contains "_big.jpg" and ends in the else branch instead of retrying.
                if ((loadType == 5 || loadType == 2) && imageUrl.contains("_big.jpg")) {// 如果暂时还没有大图,那么采用小图
                    imageUrl = imageUrl.replace("_big.jpg", ".jpg");
                    AnBitmapUtilsFace.display(ViewImageFragment.this.imageView, imageUrl, config);
                } else if (loadType != 4) {
                    ToastUtils.displayTextShort(getActivity(), "请重试");
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void loadCompleted(ImageView imageView, Bitmap bitmap,
                    BitmapDisplayConfig config) {
                // Keeps a reference in the fragment so later save and share actions can write this
                // bitmap without loading it again.
                imageView.setImageBitmap(bitmap);
                ViewImageFragment.this.bitmap = bitmap;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewimage_fragment, container, false);
        imageView = (PhotoView) view.findViewById(R.id.imageView);
        progressTextView = (TextView) view.findViewById(R.id.progressTextView);
        // Any tap on the photo closes the whole host activity, not just this page.
        imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                getActivity().finish();
            }
        });

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Types 1, 5, 6 and 7 get a single save item, type 3 gets a save-or-share dialog,
                // and type 2 gets a share dialog only for group chats; other types show nothing.
                switch (loadType) {
                    case 1:
                    case 5:
                    case 6:
                    case 7:
                        // 保存图片
                        List<String> longSelectItemPicSave = new ArrayList<String>();
                        longSelectItemPicSave.add("保存图片");
                        ChooseDialog.Builder longSelectPicSave = new ChooseDialog.Builder(
                                getActivity());
                        longSelectPicSave.setItems(longSelectItemPicSave,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        savePicture();
                                    }
                                });
                        Dialog longPicSaveDialog = longSelectPicSave.create();
                        longPicSaveDialog.show();
                        WindowManager.LayoutParams lpSave = longPicSaveDialog.getWindow()
                                .getAttributes();
                        // Widens the dialog to 600 units converted through DisplayUtils.getRealPx;
                        // the attributes are read from and written back to the dialog's window
                        // after show().
                        lpSave.width = DisplayUtils.getRealPx(getActivity(), 600);
                        longPicSaveDialog.getWindow().setAttributes(lpSave);
                        break;
                    case 3:
                        // Variant 1 of SelectPhotoDialog; its album button saves the picture and
                        // its other button shares to a class group.
                        SelectPhotoDialog selectPhotoDialog4 = new SelectPhotoDialog(
                                getActivity(), 1);
                        final SelectPhotoDialog selectPhotoDialog = selectPhotoDialog4;
                        selectPhotoDialog.setChooseAlbumBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                savePicture();
                                selectPhotoDialog.dismiss();
                            }
                        });
                        selectPhotoDialog.setTakePhotoBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reloads the account's message list each time so the group choice
                                // reflects current conversations; getSystemGroupList then strips
                                // the matched entries from this list.
                                msgLists = msgListDaoAdapter.getMsgLists(loginedUser.getAccountId());
                                List<MsgList4SystemGroup> systemGroupList = new ArrayList<MsgList4SystemGroup>();

                                systemGroupList = getSystemGroupList(msgLists);
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                // With two or more groups the user picks one in
                                // SystemGroupListActivity; exactly one group gets a confirmation
                                // dialog; none gives a toast.
                                if (systemGroupList.size() > 1) {
                                    intent.setClass(getActivity(), SystemGroupListActivity.class);
                                    intent.putExtra("systemGroupList",
                                            (Serializable) systemGroupList);
                                    // getLocalUrl may write the current bitmap to a new file here,
                                    // so an http image is passed on as a local path.
                                    intent.putExtra("share_sysgroup_imageUrl",
                                            getLocalUrl(imageUrl));
                                    getActivity().startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.pull_in_right,
                                            R.anim.push_out_left);
                                } else if (!Validators.isEmpty(systemGroupList)) {
                                    final MsgList4SystemGroup m = systemGroupList.get(0);
                                    new CommonTwoBtnDialog(getActivity(), R.style.dialog, "确定分享给:"
                                            + m.getName(), "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Shares the local copy of the image to the single
                                            // matched group after the user confirms.
                                            new ShareHelper(getActivity()).shareImageToClassGroup(
                                                    loginedUser, getLocalUrl(imageUrl), m);
                                        }
                                    }, "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }).show();
                                } else {
                                    ToastUtils.displayTextShort(getActivity(), "暂无班级群组");
                                }
                                // Dismissed in every branch, after the next screen or dialog has
                                // been started.
                                selectPhotoDialog.dismiss();
                            }
                        });
                        selectPhotoDialog.show();
                        break;
                    case 2:
                        // Only group chats get the share option; any other chat falls through to
                        // the plain save list below, because the break sits inside this if.
                        if (toTypeId == ToType.GROUP.getValue()) {
                            SelectPhotoDialog selectPhotoDialogChat = new SelectPhotoDialog(
                                    getActivity(), 2);
                            final SelectPhotoDialog selectPhotoDialog2 = selectPhotoDialogChat;
                            selectPhotoDialog2
                                    .setChooseAlbumBtnListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            savePicture();
                                            selectPhotoDialog2.dismiss();
                                        }
                                    });
                            selectPhotoDialog2
                                    .setTakePhotoBtnListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The class id is a comma-separated list, e.g. "12,15"
                                            // splits into 2 parts and opens
                                            // ChangeClassListActivity to choose a class, while
                                            // "12" gives 1 part and shares straight to that class
                                            // after confirmation.
                                            if (loginedUser.getClassId().split(",").length > 1) {
                                                Intent intent = new Intent();
                                                intent.setClass(getActivity(),
                                                        ChangeClassListActivity.class);
                                                intent.putExtra(
                                                        ChangeClassListActivity.CLASSPHOTO_SHARE_IMAGE_URL,
                                                        getLocalUrl(imageUrl));
                                                getActivity().startActivity(intent);
                                                getActivity().overridePendingTransition(
                                                        R.anim.pull_in_right, R.anim.push_out_left);
                                            } else {
                                                CommonTwoBtnDialog classPushTwo = new CommonTwoBtnDialog(
                                                        getActivity(),
                                                        R.style.dialog,
                                                        "确定分享到班级相册",
                                                        "确定",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                // Passes the raw imageUrl, not
                                                                // getLocalUrl(imageUrl), and the whole classId
                                                                // string, which in this branch holds a single id.
                                                                new ShareHelper(getActivity())
                                                                        .shareImageClassGroupToClassPhoto(
                                                                                loginedUser,
                                                                                imageUrl,
                                                                                loginedUser
                                                                                        .getClassId());
                                                            }
                                                        }, "取消",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                                classPushTwo.show();
                                            }
                                        }
                                    });
                            selectPhotoDialog2.show();
                            // Ends the group-chat case here so the save-only list below is not
                            // shown as well.
                            break;
                        }

                        // Non-group chats with load type 2 get the same save-only list as types 1,
                        // 5, 6 and 7.
                        List<String> longSelectItemPicSave2 = new ArrayList<String>();
                        longSelectItemPicSave2.add("保存图片");

                        ChooseDialog.Builder longSelectPicSave2 = new ChooseDialog.Builder(
                                getActivity());
                        longSelectPicSave2.setItems(longSelectItemPicSave2,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        savePicture();
                                    }
                                });
                        Dialog longPicSaveDialog2 = longSelectPicSave2.create();
                        longPicSaveDialog2.show();
                        WindowManager.LayoutParams lpSave2 = longPicSaveDialog2.getWindow()
                                .getAttributes();
                        lpSave2.width = DisplayUtils.getRealPx(getActivity(), 600);
                        longPicSaveDialog2.getWindow().setAttributes(lpSave2);
                        break;

                }
                // Returns false so the long press is not consumed, even when a dialog has been
                // shown.
                return false;
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so imageView, progressBar and progressTextView already exist
        // for every case.
        switch (loadType) {
            case 5:
                // Clears the loader cache so the large variant is fetched fresh instead of a
                // cached smaller copy.
                AnBitmapUtilsFace.clearCache();
                // Requests the large variant and passes the normal URL as the second argument,
                // e.g. "x.jpg" becomes "x_big.jpg" with "x.jpg" alongside; replace() acts on every
                // ".jpg" in the string, not just the suffix.
                imageUrl = imageUrl.replace(".jpg", "_big.jpg");
                BitmapUtils.displayByImageLoaderForSave(imageUrl,
                        imageView, imageUrl.replace("_big.jpg", ".jpg"), config);
                break;
            case 2:
                // Checked before any download starts; together with msgIsOut it decides whether
                // the full image must still be fetched over the socket.
                boolean isDrawableExist = FileUtils.isDrawableExists(imageUrl);
                File file = new File(FileUtils.getDrawableFileName(imageUrl));
                // Nothing is displayed or downloaded for load type 2 when this file is missing.
                if (file.exists()) {

                    Uri ResultUri;
                    // On Android N and later with a target SDK of M or higher the file is exposed
                    // through the app's FileProvider authority, otherwise as a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            && getActivity().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                        ResultUri = FileProvider.getUriForFile(getActivity(),
                                getActivity().getPackageName() + ".fileprovider", file);
                    } else {
                        ResultUri = Uri.fromFile(file);
                    }

                    ImageLoader.getInstance().displayImage(ResultUri.toString(), imageView);

                    // Downloads only images of incoming messages whose full drawable is not yet
                    // present; the preview from the file above stays visible meanwhile.
                    if (!isDrawableExist && !msgIsOut) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressTextView.setText("0%");
                        imageGetThread = new Thread() {
                            public void run() {
                                // Blocking socket call on this background thread; the listener
                                // reports percent values, which are posted to the UI thread as
                                // text such as "42%".
                                boolean success = MsgClient.getInstance().sendImageGetMessage(
                                        null,
                                        new ImageMessage(ToType.valueOf(toTypeId), msgId),
                                        new OnProgressListener() {
                                            @Override
                                            public void onProgressChanged(final int progress) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressTextView.setText(progress + "%");
                                                    }
                                                });
                                            }
                                        });
                                // Checked after the blocking call returns; when this thread is
                                // interrupted, only the progress views are hidden and no toast or
                                // image update happens.
                                if (Thread.currentThread().isInterrupted()) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.GONE);
                                            progressTextView.setText("");
                                        }
                                    });
                                } else if (!success) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.GONE);
                                            progressTextView.setText("");
                                            ToastUtils.displayTextShort(getActivity(),
                                                    "下载图片失败，请稍后重试");
                                        }
                                    });
                                } else {
                                    // Loads the downloaded drawable on the background thread and
                                    // only hands the finished object to the UI thread.
                                    final Drawable drawable = FileUtils.getDrawable(imageUrl);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageDrawable(drawable);
                                            progressBar.setVisibility(View.GONE);
                                            progressTextView.setText("");
                                        }
                                    });
                                }
                            }
                        };
                        imageGetThread.start();
                    }
                }
                break;
            case 3:
            case 4:
            case 1:
            case 7:
                // 清空图片的缓存
                AnBitmapUtilsFace.clearCache();
                // Uses the same URL for both URL arguments, so there is no separate fallback image
                // for these types.
                BitmapUtils.displayByImageLoaderForSave(imageUrl, imageView, imageUrl, config);
                break;
            case 6:
                // Uses the cached bitmap for this URL as both the loading and the failure
                // placeholder, falling back to the bundled default image when the cache has none.
                Bitmap loadingFail = AnBitmapUtilsFace.getBitmapFromCache(imageUrl);
                if (loadingFail == null) {
                    loadingFail = BitmapFactory.decodeResource(getResources(),
                            R.drawable.photo_default_imassgelist);
                }
                config.setLoadingBitmap(loadingFail);
                config.setLoadFailedBitmap(loadingFail);
                String usewsUrl = imageUrl;
                // Swaps the 60 size suffix for 160, e.g. "u_60.jpg" becomes "u_160.jpg"; other
                // URLs are displayed unchanged.
                if (imageUrl.endsWith("_60.jpg")) {
                    usewsUrl = imageUrl.replace("_60.jpg", "_160.jpg");
                }
                AnBitmapUtilsFace.display(imageView, usewsUrl, config);
                break;
        }

    }

    /**
     * Keeps the messages whose target id is a key in the account's system-group map, wraps each in
     * MsgList4SystemGroup with the group's type, and removes it from the passed list, so the
     * caller's list keeps only non-group entries.
     */
    public List<MsgList4SystemGroup> getSystemGroupList(List<MsgList> msgLists) {
        List<MsgList4SystemGroup> msgList4SystemGroup = new ArrayList<MsgList4SystemGroup>();
        Map<String, SystemGroup> map = SystemGroupModel.getSystemGroup(getActivity(),
                loginedUser.getAccountId());
        Iterator<MsgList> it = msgLists.iterator();
        while (it.hasNext()) {
            MsgList ml = it.next();
            // A message whose target id is missing from the map stays in the input list and is not
            // returned; an empty input returns an empty list.
            if (map.containsKey(ml.getToId())) {
                SystemGroup systemGroup = map.get(ml.getToId());
                MsgList4SystemGroup ml4g = new MsgList4SystemGroup(ml);
                ml4g.setType(systemGroup.getType());
                msgList4SystemGroup.add(ml4g);
                it.remove();
            }
        }
        return msgList4SystemGroup;
    }

    // 保存至本地
    private String getLocalUrl(String imageUrl) {
        // Names the file by the current time in milliseconds, so two saves in the same millisecond
        // would use the same path.
        String fileName = Constants.IMAGE_DOWNLOAD_PATH + new java.util.Date().getTime() + ".jpg";
        // Only http URLs are copied; a local path is returned as given and no file is written.
        if (imageUrl.startsWith("http")) {
            // Writes the bitmap stored by the load callback, so the copy matches what is on screen
            // rather than a fresh download; this method does not create the download folder.
            BitmapUtils.saveBitmap2FileName(bitmap, fileName);
            // Registers the new file with the media scanner so gallery apps can list it.
            MediaScannerConnection.scanFile(getActivity(), new String[] { fileName }, null, null);
            imageUrl = fileName;
        }

        return imageUrl;
    }

    // 保存图片
    private void savePicture() {

        // Creates the download folder and any missing parents before the first save.
        File folder = new File(Constants.IMAGE_DOWNLOAD_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String fileName = Constants.IMAGE_DOWNLOAD_PATH + new java.util.Date().getTime() + ".jpg";
        // Load type 2 images are shown via ImageLoader or a direct setImageDrawable and never
        // through the config callback, so the bitmap is rebuilt from the locally stored drawable.
        if (bitmap == null && loadType == 2) {
            bitmap = BitmapUtils
                    .convertDrawable2BitmapSimple(FileUtils.getDrawable(this.imageUrl));
        }
        // Still null means nothing has loaded yet; the user gets a retry toast and nothing is
        // written.
        if (bitmap == null) {
            ToastUtils.displayTextShort(getActivity(), "请重试");
            return;
        }
        BitmapUtils.saveBitmap2FileName(bitmap, fileName);

        // Scans the saved file so it shows up in the device gallery; the toast that follows shows
        // the full saved path.
        MediaScannerConnection.scanFile(getActivity(), new String[] {
                fileName
        }, null, null);
        ToastUtils.displayTextShort(getActivity(), "图片已保存至" + fileName);
    }
}
