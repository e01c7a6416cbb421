/*
 * Shows one image full screen in a zoomable PhotoView, loads it in a way chosen by loadType, and
 * offers save and share actions on long press. The factory methods pack the arguments into a
 * Bundle, and onCreate unpacks them and builds the display config. onCreateView wires the tap and
 * long-press listeners, then onActivityCreated starts the load, so the progress bar exists before
 * any load callback hides it. The bitmap field is set once an image is shown, and savePicture
 * writes it to disk; getLocalUrl writes it for remote URLs. Chat images not yet on disk are
 * fetched on a background thread, which reaches the views only through the handler.
 */
package net.quatenex.szxy.nx.android.activity.classShare.viewPage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dazzle.bigappleui.view.photoview.PhotoView;
import com.dazzle.bigappleui.view.photoview.PhotoViewAttacher;
import com.winupon.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.winupon.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.winupon.andframe.bigapple.utils.Validators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.SystemGroupListActivity;
import net.quatenex.szxy.nx.android.activity.classPhoto.ChangeClassListActivity;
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
import net.quatenex.szxy.nx.android.util.BitmapDisplayConfigManager;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.FileUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.ChooseDialog;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.ImageMessage;

public class ViewImageFragment extends Fragment{
    private static final String IMAGE_URL = "image.url";
    private static final String LOAD_TYPE = "load.type";
    private static final String TO_TYPEID = "to.typeId";
    private static final String MSG_ID = "msg.id";
    private static final String MSG_IS_OUT="param.msg.is.out";
    private static final String LOGINED_USER= "logined_user";
    /**
     * Decodes to at most 300x300 and carries the load callbacks set in onCreate. Types 1, 3, 4 and
     * 5 reuse this one config; types 1 and 3 also give it a cached thumbnail as the loading
     * placeholder.
     */
    public BitmapDisplayConfig config;
    private PhotoView imageView;
    private ProgressBar progressBar;
    private Bitmap bitmap;
    /**
     * Background download for chat images. It is started only in onActivityCreated, when the file
     * is missing and the message is incoming.
     */
    private Thread imageGetThread;
    /**
     * Built with the fragment, so posted runnables run on the looper of the thread that created
     * it. The download thread uses it to touch views.
     */
    private final Handler handler = new Handler();
    private TextView progressTextView;
    
    private String imageUrl;
    /** 1，相册，2，聊天 3 分享到群组（聊天广播泡泡消息，） 4 信息中心  5现实班级群组**/
    private int loadType;
    private int toTypeId;
    private String msgId;
    private LoginedUser loginedUser;
    private boolean msgIsOut;
    /**
     * Starts as an immutable empty list. The share-to-group action replaces it with the DAO
     * result, and getSystemGroupList then removes the group entries from it.
     */
    private List<MsgList> msgLists = Collections.emptyList();
    protected MsgListDaoAdapter msgListDaoAdapter;

    /**
     * Fetches the message-list DAO at construction. Every instance therefore has it before
     * onCreate, including one the framework recreates through this no-argument constructor.
     */
    public ViewImageFragment(){
    	msgListDaoAdapter = DaoFactory.getMsgListDaoAdapter();
    }

    /**
     * Passes album-style arguments only. onCreate then reads toTypeId, msgId and msgIsOut as 0,
     * null and false, and loginedUser as null.
     */
    public static ViewImageFragment newInstance(String imageUrl, int loadType){
        ViewImageFragment f = new ViewImageFragment();

        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        args.putInt(LOAD_TYPE, loadType);
        f.setArguments(args);

        return f;
    }
    /**
     * Like the two-argument form, but it also stores the user, which the share actions read.
     */
    public static ViewImageFragment newInstance(String imageUrl, int loadType, LoginedUser loginedUser){
        ViewImageFragment f = new ViewImageFragment();

        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        args.putInt(LOAD_TYPE, loadType);
        args.putSerializable(LOGINED_USER, loginedUser);
        f.setArguments(args);

        return f;
    }
    /**
     * Passes the full chat arguments. The direct loginedUser assignment is overwritten in onCreate
     * by the same value read back from the arguments.
     */
    public static ViewImageFragment newInstance(String imageUrl, int loadType, int toTypeId, String msgId,boolean msgIsOut,LoginedUser loginedUser){
        ViewImageFragment f = new ViewImageFragment();
        f.loginedUser=loginedUser;
        Bundle args = new Bundle();
        args.putSerializable(LOGINED_USER, loginedUser);
        args.putString(IMAGE_URL, imageUrl);
        args.putInt(LOAD_TYPE, loadType);
        args.putInt(TO_TYPEID, toTypeId);
        args.putString(MSG_ID, msgId);
        args.putBoolean(MSG_IS_OUT, msgIsOut);
        f.setArguments(args);

        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Everything is read from the arguments Bundle rather than from fields set by the
        // factories, so a fragment rebuilt from its saved arguments gets the same values.
        imageUrl = getArguments().getString(IMAGE_URL);
        loadType = getArguments().getInt(LOAD_TYPE);
        toTypeId = getArguments().getInt(TO_TYPEID);
        msgId = getArguments().getString(MSG_ID);
        loginedUser = (LoginedUser) getArguments().getSerializable(LOGINED_USER);
        msgIsOut = getArguments().getBoolean(MSG_IS_OUT);

        config = new BitmapDisplayConfig();
        config.setBitmapMaxHeight(300);
        config.setBitmapMaxWidth(300);
        config.setImageLoadCallBack(new ImageLoadCallBack() {
			@Override
			public void loadFailed(ImageView imageView,
					BitmapDisplayConfig config) {
				// Info-center images (type 4) fail without a toast, but every type still hides the
				// spinner. progressBar is assigned in onCreateView, which runs before
				// onActivityCreated starts any load.
				if (loadType != 4) {
					ToastUtils.displayTextShort(getActivity(), "请重试");
				}
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void loadCompleted(ImageView imageView, Bitmap bitmap,
					BitmapDisplayConfig config) {
				imageView.setImageBitmap(bitmap);
				// Loads through config assign the bitmap field here; chat images assign it when
				// shown. Both savePicture and getLocalUrl write this field to disk.
				ViewImageFragment.this.bitmap = bitmap;
				progressBar.setVisibility(View.GONE);
			}

		});
    }

    /**
     * @see android.support.v4.app.Fragment#onCreateView(LayoutInflater,
     *      ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.viewimage_fragment, container, false);
        this.imageView = (PhotoView)v.findViewById(R.id.imageView);
        this.progressTextView=  (TextView)v.findViewById(R.id.progressTextView);
        // Any tap on the photo closes the hosting activity.
        this.imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				getActivity().finish();
			}
		});

        this.imageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
            	// Chooses the actions by loadType. Types 4, 5 and any other value show no dialog.
            	switch (loadType) {
            	case 1://相册
            		List<String> eventsList = new ArrayList<String>();
            		eventsList.add("保存图片");
            		ChooseDialog.Builder builder = new ChooseDialog.Builder(getActivity());
            		
                    builder.setItems(eventsList,
                    		new DialogInterface.OnClickListener() {
                    			@Override
                    			public void onClick(DialogInterface dialog, int which) {
                    				savePicture();
                    			}
                    		});
                    Dialog dialog = builder.create();
                    dialog.show();
                    
                    // The dialog's width is changed after show(), using the pixel value
                    // DisplayUtils derives from 600.
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.width = DisplayUtils.getRealPx(getActivity(), 600);
                    dialog.getWindow().setAttributes(lp);
            		break;
            	case 2://聊天
            		// Group chats get the two-button dialog (save, or share to the class album).
            		// Other chats only get the single save item.
            		if (toTypeId == ToType.GROUP.getValue()) {
            			final SelectPhotoDialog selectPhotoDialogChat = new SelectPhotoDialog(
            					getActivity(), 2);
            			selectPhotoDialogChat
            					.setChooseAlbumBtnListener(new View.OnClickListener() {
            						@Override
            						public void onClick(View v) {
            							savePicture();
            							selectPhotoDialogChat.dismiss();
            						}
            					});
            			selectPhotoDialogChat
            					.setTakePhotoBtnListener(new View.OnClickListener() {
            						@Override
            						public void onClick(View arg0) {
            							// Class ids are comma separated. "12,34" splits into two,
            							// which opens the class picker with a local copy of the
            							// image. "12" splits into one, which asks for confirmation
            							// and shares straight to that class.
            							String[] classIdArr = loginedUser.getClassId().split(",");
            							if (classIdArr.length>1) {
            								Intent intent = new Intent();
            								intent.setClass(getActivity(),ChangeClassListActivity.class);
            								intent.putExtra(ChangeClassListActivity.CLASSPHOTO_SHARE_IMAGE_URL, getLocalUrl(imageUrl));
    								  		getActivity().startActivity(intent);
    								  		
    								  		getActivity().overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
    								  		
            							}else {
            								CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(
            										getActivity(),
            										R.style.dialog,
            										"确定分享到班级相册",
            										"确定",
            										new DialogInterface.OnClickListener() {
            											public void onClick(DialogInterface dialog,
            													int id) {
            												ShareHelper shareHelper = new ShareHelper(getActivity());
            												// Unlike the picker path, this passes imageUrl as
            												// given, not the local copy from getLocalUrl.
            												shareHelper.shareImageClassGroupToClassPhoto(loginedUser, imageUrl, loginedUser.getClassId());
            											}
            										}, "取消",
            										new DialogInterface.OnClickListener() {
            											public void onClick(
            													DialogInterface dialog, int id) {
            												dialog.cancel();
            											}
            										});
            								commonTwoBtnDialog.show();
            							}
            						}
            					});
            			selectPhotoDialogChat.show();
            		} else {
            			List<String> eventsList2 = new ArrayList<String>();
            			eventsList2.add("保存图片");
            			ChooseDialog.Builder builder2 = new ChooseDialog.Builder(getActivity());
            			
            			builder2.setItems(eventsList2,
            					new DialogInterface.OnClickListener() {
            				@Override
            				public void onClick(DialogInterface dialog, int which) {
                        			savePicture();
            				}
            			});
            			Dialog myDialog = builder2.create();
            			myDialog.show();
            			
                        WindowManager.LayoutParams lp2 = myDialog.getWindow().getAttributes();
                        lp2.width = DisplayUtils.getRealPx(getActivity(), 600);
                        myDialog.getWindow().setAttributes(lp2);
            		}
            		break;
            	case 3://分享到群组/广播/班级
            		final SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(
            				getActivity(), 1);
            		selectPhotoDialog
            		.setChooseAlbumBtnListener(new View.OnClickListener() {
            			@Override
            			public void onClick(View v) {
            				savePicture();
            				selectPhotoDialog.dismiss();
            			}
            		});
            		selectPhotoDialog.setTakeVideoBtnListener(new View.OnClickListener() {//分享到群组
            				@Override
            				public void onClick(View v) {
            					// Reloads the conversation list for the account on each press,
            					// then keeps only the entries whose target id is a known system
            					// group.
            					msgLists = msgListDaoAdapter.getMsgLists(loginedUser.getAccountId());
            					List<MsgList4SystemGroup> systemGroupList = new ArrayList<MsgList4SystemGroup>();
            					systemGroupList = getSystemGroupList(msgLists);
            					Intent intent = new Intent();
            					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            					// Two or more groups open a picker, none shows a toast, and
            					// exactly one asks for confirmation before sharing a local copy to
            					// that group.
            					if (systemGroupList.size()>1) {
            						intent.setClass(getActivity(),SystemGroupListActivity.class);
            						intent.putExtra("systemGroupList", (Serializable)systemGroupList);
            						intent.putExtra("share_sysgroup_imageUrl", getLocalUrl(imageUrl));
            						getActivity().startActivity(intent);
            						
            						getActivity().overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
            						
            					} else if (Validators.isEmpty(systemGroupList)){
            						ToastUtils.displayTextShort(getActivity(), "暂无班级群组");
            					} else {
            						final MsgList4SystemGroup m = systemGroupList.get(0);
            						
            						CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(
            								getActivity(),
            								R.style.dialog,
            								"确定分享给:" + m.getName(),
            								"确定",
            								new DialogInterface.OnClickListener() {
            									public void onClick(DialogInterface dialog,
            											int id) {
            										ShareHelper shareHelper = new ShareHelper(getActivity());
            										shareHelper.shareImageToClassGroup(loginedUser, getLocalUrl(imageUrl), m);
            									}
            								}, "取消",
            								new DialogInterface.OnClickListener() {
            									public void onClick(DialogInterface dialog,
            											int id) {
            										dialog.cancel();
            									}
            								});
            						commonTwoBtnDialog.show();
            					}
            					// The chooser is dismissed after whichever branch ran, once the
            					// picker, toast or confirmation has been started.
            					selectPhotoDialog.dismiss();
            				}
            		});
            		selectPhotoDialog.show();
            		break;
            	default:
            		break;
            	}
            	// Returning false leaves the long click unconsumed.
            	return false;
            }

        });
        
        progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        switch (loadType) {
			case 1://相册
				// An 80px cached copy, if there is one, is shown as the placeholder while the full
				// image loads.
				Bitmap smallbitmap = AnBitmapUtilsFace.getBitmapFromCache(imageUrl,BitmapDisplayConfigManager.limit80pxConfig);
				if(smallbitmap!=null){
	                config.setLoadingBitmap(smallbitmap);
				}
		        AnBitmapUtilsFace.display(imageView, imageUrl, config);
				break;
			case 2://聊天
				// Existence is checked before the read. A missing file still shows whatever
				// getDrawable returns, and it also triggers the download below.
				boolean exists = FileUtils.isDrawableExists(imageUrl);
				Drawable chatDrawable = FileUtils.getDrawable(imageUrl);
				imageView.setImageDrawable(chatDrawable);
				// Only a BitmapDrawable can fill the bitmap field; otherwise saving shows the
				// retry toast.
				if (chatDrawable instanceof BitmapDrawable) {
					ViewImageFragment.this.bitmap = ((BitmapDrawable) chatDrawable).getBitmap();
				}
				// Outgoing messages are never downloaded; only incoming ones with no local file
				// are fetched.
				if (!exists && !msgIsOut) {
					progressBar.setVisibility(View.VISIBLE);
					progressTextView.setText("0%");
					imageGetThread = new Thread() {
						public void run() {
							boolean success = MsgClient.getInstance()
									.sendImageGetMessage(
									null,
									new ImageMessage(
											ToType.valueOf(toTypeId),
											msgId
											),
											new OnProgressListener() {
												@Override
												public void onProgressChanged(final int percent) {
													// Progress callbacks arrive on the download thread,
													// so the text update is posted to the handler.
													handler.post(new Runnable() {
														@Override
														public void run() {
															progressTextView.setText(percent+"%");
														}
													});
												}
											}
									
									);

							// An interrupted thread only clears the progress UI, with no failure
							// toast.
							if(Thread.currentThread().isInterrupted()){
								handler.post(new Runnable() {
									@Override
									public void run() {
										progressBar.setVisibility(View.GONE);
										progressTextView.setText("");
									}
								});
							}else{
								if (!success) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											progressBar.setVisibility(View.GONE);
											progressTextView.setText("");
											ToastUtils.displayTextShort(getActivity(), "下载图片失败，请稍后重试");
										}
									});
								} else {
									// The file is decoded on the worker thread, and only the view
									// update is posted.
									final Drawable drawable = FileUtils.getDrawable(imageUrl);
									handler.post(new Runnable() {
										@Override
										public void run() {
											imageView.setImageDrawable(drawable);
											if (drawable instanceof BitmapDrawable) {
												ViewImageFragment.this.bitmap = ((BitmapDrawable) drawable).getBitmap();
											}
											progressBar.setVisibility(View.GONE);
											progressTextView.setText("");
										}
									});
								}
							}
						}

					};
					imageGetThread.start();
				}
				break;
			case 3://分享到群组/广播/班级
				Bitmap bitmap = AnBitmapUtilsFace.getBitmapFromCache(imageUrl,BitmapDisplayConfigManager.limit80pxConfig);
				if(bitmap!=null){
	                config.setLoadingBitmap(bitmap);
				}
		        AnBitmapUtilsFace.display(imageView, imageUrl, config);
				break;
			case 4://信息中心
				// The cache is cleared before display, so type 4 loads the same URL afresh.
				AnBitmapUtilsFace.clearCache();
				AnBitmapUtilsFace.display(imageView, imageUrl, config);
				break;
			case 5://现实班级群组
				AnBitmapUtilsFace.clearCache();
				// String.replace changes every ".jpg" in the URL, so "x/p.jpg" becomes
				// "x/p_big.jpg". The field keeps the new value for later reads.
				imageUrl = imageUrl.replace(".jpg", "_big.jpg");
				AnBitmapUtilsFace.display(imageView, imageUrl, config);
				break;
			default:
				break;
		}
    }

	/**
	 * Matches each message-list entry against the account's system groups by target id. Each match
	 * is wrapped with its group type and removed from the passed list, so that list must support
	 * removal. Results follow the input order, and an empty input returns an empty list.
	 */
	public List<MsgList4SystemGroup> getSystemGroupList(
			List<MsgList> msgLists) {
		List<MsgList4SystemGroup> systemGroupList = new ArrayList<MsgList4SystemGroup>();
		Map<String, SystemGroup> systemGroupMap = SystemGroupModel.getSystemGroup(getActivity(), loginedUser.getAccountId());
		Iterator<MsgList> iter = msgLists.iterator();
		while (iter.hasNext()) {
			MsgList msgList = iter.next();
			if (systemGroupMap.containsKey(msgList.getToId())) {
				SystemGroup sg = systemGroupMap.get(msgList.getToId());
				MsgList4SystemGroup msg4Sg = new MsgList4SystemGroup(msgList);
				msg4Sg.setType(sg.getType());
				systemGroupList.add(msg4Sg);
				iter.remove();
			}
		}
		return systemGroupList;
		
	}

	private String getLocalUrl(String url) {
		// Builds a name from the download directory plus the current time in milliseconds plus
		// ".jpg".
		String saveUrl = Constants.IMAGE_DOWNLOAD_PATH+ new Date().getTime() + ".jpg";
		// A remote URL is turned into a new file written from the held bitmap and scanned so the
		// media store sees it. Any other value is taken as a local path and returned unchanged.
		if (url.startsWith("http")) {
					BitmapUtils.saveBitmap2FileName(bitmap, saveUrl);
				MediaScannerConnection.scanFile(getActivity(), new String[] {saveUrl}, null, null);
		} else {
			saveUrl = url;
		}
		return saveUrl;
	}
    
    
	/**
	 * With a bitmap held, writes a new file, scans it, and then shows a toast naming the download
	 * directory.
	 */
	private void savePicture() {
		if (bitmap == null) {
			ToastUtils.displayTextShort(getActivity(), "请重试");
			return;
		}
		// The file is named by the current milliseconds, so saves made at different times go to
		// separate files.
		String saveUrl = Constants.IMAGE_DOWNLOAD_PATH+ new Date().getTime() + ".jpg";
		BitmapUtils.saveBitmap2FileName(bitmap, saveUrl);
		MediaScannerConnection.scanFile(getActivity(), new String[] {saveUrl}, null, null);
		ToastUtils.displayTextShort(getActivity(), "图片已保存至"+Constants.IMAGE_DOWNLOAD_PATH);
	}
}
