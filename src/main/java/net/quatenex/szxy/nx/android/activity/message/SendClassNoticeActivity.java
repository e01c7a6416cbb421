/*
 * Lets a teacher compose and post a class notice. The teacher picks target grades or classes from
 * a drop-down popup, enters a signature and content, optionally attaches up to five photos from
 * the album or camera, and sends everything as one multipart POST. onCreate and initWidgits load
 * the grade and class lists from the object cache or through background tasks, and wire the
 * grade/class radio toggle to rebuild the selection popup. Photo results arrive in
 * onActivityResult, where dealPic writes compressed small and big copies keyed by the source path;
 * the send listener later uploads those copies. Whether the teacher picks grades or classes,
 * selectedClassList is what becomes the classIdsStr parameter.
 */
package net.quatenex.szxy.nx.android.activity.message;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dazzle.bigappleui.album.core.AlbumConfig;
import com.dazzle.bigappleui.album.entity.ImageItem;
import com.dazzle.bigappleui.view.SlipButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.image.album.TempAlbumResource;
import net.quatenex.szxy.nx.android.adapter.message.ClazzPopupAdapter;
import net.quatenex.szxy.nx.android.adapter.message.GradePopupAdapter;
import net.quatenex.szxy.nx.android.adapter.message.MsgAlbumAdapter;
import net.quatenex.szxy.nx.android.asynctask.clazz.ClassListTask;
import net.quatenex.szxy.nx.android.asynctask.message.GradeListTask;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.nx.android.entity.Clazz;
import net.quatenex.szxy.nx.android.entity.Grade;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.helper.EmojiFilter;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.util.AlbumUtils;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.ImageContextUtils;
import net.quatenex.szxy.nx.android.util.ImageUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.PermissionUtils;
import net.quatenex.szxy.nx.android.util.ProgressDialogUtil;
import net.quatenex.szxy.nx.android.util.SecurityUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.util.UriUtils;
import net.quatenex.szxy.nx.android.view.NoDoubleClickListener;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发班级通知
 * 
 */
public class SendClassNoticeActivity extends TitleBaseActivity {

	@InjectView(R.id.gradeClassInput)
	private TextView gradeClassInput;
	
	@InjectView(R.id.gradeClassText)
	private TextView gradeClassText;
	
	@InjectView(R.id.gradeClassSelect)
	private ImageButton gradeClassSelect;
	
	@InjectView(R.id.noticeTemplateSelect)
	private ImageButton noticeTemplateSelect;
	
	@InjectView(R.id.signInput)
	private EditText signInput;
	
	@InjectView(R.id.contentInput)
	private EditText contentInput;
	
	@InjectView(R.id.saveTemplateBtn)
	private SlipButton saveTemplateBtn;
	
	@InjectView(R.id.albumDisplayView)
	private GridView albumDisplayView;
	
	@InjectView(R.id.sendTypeRadioGroup)
	private RadioGroup sendTypeRadioGroup;
	@InjectView(R.id.gradeRadioBtn)
	private RadioButton gradeRadioBtn;
	@InjectView(R.id.classRadioBtn)
	private RadioButton classRadioBtn; 
	@InjectView(R.id.sendTypeView)
	private RelativeLayout sendTypeView;
	
	private MsgAlbumAdapter msgAlbumAdapter;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the camera
	 * permission request uses a separate literal code, 4.
	 */
	private final static int QUESTCODE_GET_TEMPLATE = 1;
    private final static int LOAD_IMAGE_FROM_ALBUM = 2;
    private final static int LOAD_IMAGE_FROM_CAMERA = 3;
	
    /**
     * Source paths of the attached images, in the order they were picked. MsgAlbumAdapter receives
     * this same list instance, so adds and clears made here appear once the adapter is notified.
     */
    List<String> selectedImageUrlList = new ArrayList<String>();
    /**
     * Maps each source path to a two-element list, the small copy then the big copy, filled by
     * dealPic. At send time each of the first five selected paths contributes both copies, so five
     * images upload ten files.
     */
    Map<String, List<String>> image2SmallBig = new HashMap<String, List<String>>();
    
    /**
     * Holder returned by the camera helper, whose value is the capture URI. cameraUri is the copy
     * restored from saved state and is used when the activity was recreated while the camera was
     * open.
     */
    private Result<Uri> result;
    private Uri cameraUri;
    
    private File[] fileItems;
    
    /**
     * Sent as "width,height". Each dealPic call overwrites it, so it holds the capped size of the
     * most recently processed image.
     */
    String picTip = "";
    
    /**
     * Entries shown in the class popup. When more than one class is loaded, a name-only entry
     * labelled as select-all is put at index 0; setClazzSelectWindow recognises that row by its
     * empty id.
     */
    private List<Clazz> classList = new ArrayList<Clazz>();
    private List<Grade> gradeList = new ArrayList<Grade>();
 
    /**
     * Current send targets. Each mode switch replaces both lists with new empty ones; only the
     * class ids are sent.
     */
    private List<Clazz> selectedClassList = new ArrayList<Clazz>();
    private List<Grade> selectedGradeList = new ArrayList<Grade>();
	
    /**
     * Created with the activity on the main thread; used to hide the success banner after a delay.
     */
    private final Handler handler = new Handler(); 
    
	@InjectView(R.id.msgFlagLayout)
	private RelativeLayout msgFlagLayout;

	@InjectView(R.id.flag)
	private ImageView flag;
	
	@InjectView(R.id.text)
	private TextView text;
	
	/**
	 * Horizontal offset handed to showAsDropDown for both selection popups.
	 */
	private int popupWindowX = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera URI is restored first, so a photo taken while the activity was destroyed can
		// still be located in onActivityResult.
		if (savedInstanceState != null) {
			cameraUri = savedInstanceState.getParcelable("cameraUri");
		}

		setContentView(R.layout.send_class_notice);
		
		DisplayMetrics metrics = new DisplayMetrics();
		SendClassNoticeActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Screen width minus 226 pixels; for example, a 1080-pixel-wide display gives an offset of
		// 854.
		popupWindowX = metrics.widthPixels - 226;
		
		initWidgits();
	}
    
    @Override
	protected TitleBarWraper initTitle() {
    	
    	View.OnClickListener backBtnListener = new View.OnClickListener() {
			
			public void onClick(View v) {
				onBackPress();
			}
		};
	
    	NoDoubleClickListener sendBtnListener = new NoDoubleClickListener() {

			public void onNoDoubleClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				
				String classNameTemp = gradeClassInput.getText().toString();
				// An untouched signature field falls back to its hint, which initWidgits sets to
				// the user's name, so a name is always sent.
				String synNameTemp = StringUtils.isEmpty(signInput.getText().toString()) ? signInput.getHint().toString() : signInput.getText().toString();
				String contentTemp = contentInput.getText().toString();
				
				// validateIsNotEmpty shows its own toast and returns false when the displayed
				// selection text or the content is empty.
				if (!validateIsNotEmpty(classNameTemp, contentTemp)) {
					return;
				}
				
				// Joins the selected class ids, each followed by a semicolon: ids 11 and 12 give
				// "11;12;". The select-all row is skipped because, once picked, it sits in
				// selectedClassList under the deselect-all label.
				String classIdsStr = "";
				for (Clazz clazz : selectedClassList) {
					if (!"取消全选".equals(clazz.getName())) {
						classIdsStr = classIdsStr + clazz.getId() + ";";
					}
				}
				
				final RequestParams params = new RequestParams();
				String accountId = loginedUser.getAccountId();
				params.put("accountId", accountId);
				params.put("classIdsStr", classIdsStr);
				params.put("smsSign", synNameTemp);
				params.put("content", contentTemp);
				// The server receives the template flag as the string "true" or "false", not as a
				// boolean.
				params.put("isSaveTemplateStr", saveTemplateBtn.isChecked() ? "true" : "false");
				params.put("picTip", picTip);
				params.put("platformType", "4");
				
				// The security key is computed over a map holding only accountId, and it is added
				// only when accountId is non-empty.
				Map<String, String> getParamMap = new HashMap<String, String>();
	    		getParamMap.put("accountId", accountId);
	    		if (!Validators.isEmpty(accountId)) {
	    			String securyKey = SecurityUtils.getHttpParamsSecuryKey(getParamMap, accountId);
	    			params.put("securyKey", securyKey);
	    		}
				
				final List<File> files = new ArrayList<File>();
				final List<String> imgs = new ArrayList<String>();
		    	
				if (!Validators.isEmpty(selectedImageUrlList)) {
					// At most five selected images are uploaded, even if more paths are in the
					// list.
					int imgSize = selectedImageUrlList.size() > 5 ? 5 : selectedImageUrlList.size();
					for(int i = 0; i < imgSize; i++){
						String imgStr = selectedImageUrlList.get(i);
				    	// Each selected path needs an entry made by dealPic, which adds both the
				    	// small and the big file path.
				    	imgs.addAll(image2SmallBig.get(imgStr));
					}
					
					for (String img : imgs) {
						files.add(new File(img));
					}
				}
				
				if(!Validators.isEmpty(files)){
					fileItems = files.toArray(new File[files.size()]);
					try {
						// Putting a File array can throw FileNotFoundException. The exception is
						// only printed, and the request still goes ahead.
						params.put("fileItems", fileItems);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
            	
				// When there is no network, only a toast appears; the form and the attachments are
				// kept.
				if (!ContextUtils.hasNetwork(SendClassNoticeActivity.this)) {
					ToastUtils.displayTextShort(SendClassNoticeActivity.this, "请确认网络");
				} else {
					final ProgressDialog sendProgressDialog = ProgressDialogUtil.createAndShow(SendClassNoticeActivity.this, "正在发送...");
					// The dialog cannot be cancelled; every success and failure branch below
					// dismisses it.
					sendProgressDialog.setCancelable(false);
					AsyncHttpClient client = new AsyncHttpClient();

					// Posts to the account's configured base URL with the fixed notice path
					// appended.
					client.post(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/message/sendMultiClassNotice.htm", params,
							new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int 
								statusCode, Header[] headers, String resultStr) {
							
							try{
								JSONObject returnObject = new JSONObject(resultStr) ;
								LogUtils.debug(resultStr);
								// The server marks success with the string "1" in the success
								// field; any other value shows the server's own message.
								if(!"1".equals(returnObject.getString("success"))){
									sendProgressDialog.dismiss();
									ToastUtils.displayTextShort(SendClassNoticeActivity.this, returnObject.getString("message"));
								}else{
									msgFlagLayout.setVisibility(View.VISIBLE);
									flag.setBackgroundResource(R.drawable.icon_success);
									text.setText("发送成功");
									// The success banner is shown now and set back to INVISIBLE
									// 3000 ms later.
									handler.postDelayed(new Runnable() {
										
										public void run() {
											msgFlagLayout.setVisibility(View.INVISIBLE);
										}
									}, 3000);
									
									// Saving a template clears the cached template list under a
									// per-account key, so the next template picker load reflects
									// the new entry.
									if(saveTemplateBtn.isChecked()){
										CacheUtils.clearObjectMemoryCache("teacher.classnotice.template" + getLoginedUser().getAccountId());
									}
									
									// Resets the form for the next notice. The signature becomes
									// real text rather than the hint, the content gets its default
									// text, and both selection lists and the image maps are
									// emptied; the grid refresh works because the adapter shares
									// selectedImageUrlList.
									signInput.setText(getLoginedUser().getName());
									gradeClassInput.setText("");
									selectedGradeList.clear();
									selectedClassList.clear();
									saveTemplateBtn.setChecked(false);
									contentInput.setText("通知");
									selectedImageUrlList.clear();
									image2SmallBig.clear();
									imgs.clear();
									msgAlbumAdapter.notifyDataSetChanged();
									
									sendProgressDialog.dismiss();
								}
							}catch (JSONException jsonExcep) {
								jsonExcep.printStackTrace();
								sendProgressDialog.dismiss();
								ToastUtils.displayTextShort(SendClassNoticeActivity.this, "解析json异常");
							}
							
						}
						
						@Override
						public void onFailure(int
								statusCode, Header[] headers, String resultStr,
								Throwable throwable) {
							// A failure body may carry a JSON message. Any parse problem,
							// including an empty body, falls through to a generic retry toast.
							try {
								JSONObject returnObject = new JSONObject(resultStr);
								sendProgressDialog.dismiss();
								ToastUtils.displayTextShort(SendClassNoticeActivity.this,
										returnObject.getString("message"));
							} catch (Exception e) {
								e.printStackTrace();
								sendProgressDialog.dismiss();
								ToastUtils.displayTextShort(SendClassNoticeActivity.this, "发送失败,请重试");
							}
						}
					});
				}
			}
			
		};
			
		
		// Title text with the back and send handlers built above.
		return new TitleBarWraper("发班级通知", backBtnListener, "发送", sendBtnListener);
	}

	private void initWidgits() {
		// The template switch always starts off, whatever its layout default.
		saveTemplateBtn.setChecked(false);
		
		//如果是校级管理员，界面显示成年级正常选择层级
		if(getLoginedUser().isSchoolAdmin()){
			// School admins get the grade/class radio group, with grade mode active first.
			sendTypeView.setVisibility(View.VISIBLE);
			gradeRadioBtn.setChecked(true);
			
			// This is called directly because the checked state is set before the change listener
			// is attached. The popup reads gradeList at click time, so a list that arrives later
			// from the server is still shown.
			setGradeSelectWindow();
			//优先取缓存中的年级，没有则从服务器获取
			Object gradeListObject = CacheUtils.getObjectFromCache("teacher.classnotice.grade" + getLoginedUser().getAccountId());
			if(gradeListObject != null){
				// A cached list is used as the field itself; getGradeList later replaces the field
				// reference instead of appending.
				gradeList = (List<Grade>)gradeListObject;
			}else{
				getGradeList();
			}
			
			Object classListObject = CacheUtils.getObjectFromCache("teacher.classnotice.class" + getLoginedUser().getAccountId());
			if(classListObject != null){
				// Classes load in admin mode too, so switching to class mode has data. The
				// select-all row is added only when there are two or more classes: three classes
				// become four entries.
				classList.addAll( (List<Clazz>) classListObject);
				if(classList.size() > 1){
					Clazz clazzAll = new Clazz("全选");
					classList.add(0, clazzAll);
				}
			}else{
				getClassList();
			}
			
			// Each radio change swaps the arrow button's listener and resets the selections and
			// the displayed text.
			sendTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch(checkedId){
					case R.id.gradeRadioBtn:
						setGradeSelectWindow();
						break;
					case R.id.classRadioBtn:
						setClazzSelectWindow();
						break;
					default:
						break;
					}
				}
			});
		}else{
			//不是校管则直接显示班级
			sendTypeView.setVisibility(View.GONE);
			gradeClassText.setText("班级：");
			gradeClassInput.setHint("请选择班级");
			
			Object classListObject = CacheUtils.getObjectFromCache("teacher.classnotice.class" + getLoginedUser().getAccountId());
			if(classListObject != null){
				classList.addAll((List<Clazz>) classListObject);
				if(classList.size() > 1){
					Clazz clazzAll = new Clazz("全选");
					classList.add(0, clazzAll);
				}
				
			}else{
				getClassList();
			}
			// Non-admins go straight to class mode; no radio listener is attached.
			setClazzSelectWindow();
		}
		
		// The hint doubles as the default signature used at send time.
		signInput.setHint(getLoginedUser().getName());
		noticeTemplateSelect.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent template = new Intent();
				template.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// Type 3 is passed to SelectTemplateActivity. The picked text comes back in
				// onActivityResult under the "template" extra.
				template.putExtra("type", 3);
				template.setClass(SendClassNoticeActivity.this, SelectTemplateActivity.class);
				startActivityForResult(template, QUESTCODE_GET_TEMPLATE);
			}
		});
		
		// Only the content field filters emoji; the signature field has no filter.
		contentInput.setFilters(new InputFilter[] {new EmojiFilter()});
		
		// The photo dialog is created once and also handed to MsgAlbumAdapter.
		final SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(this, false);
		selectPhotoDialog.setChooseAlbumBtnListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The album picker is limited to the remaining slots, five minus the images
				// already picked: with two selected, three more can be chosen.
				AlbumUtils.gotoAlbumForMulti(SendClassNoticeActivity.this, 5 - selectedImageUrlList.size(), LOAD_IMAGE_FROM_ALBUM, false);
				selectPhotoDialog.dismiss();
			}
		});
		
		selectPhotoDialog.setTakePhotoBtnListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Without camera permission the app asks for it with request code 4, and this tap
				// does not open the camera.
				if (!PermissionUtils.checkPermission(SendClassNoticeActivity.this,  Manifest.permission.CAMERA)) {
        			ToastUtils.displayTextShort(SendClassNoticeActivity.this, "请打开设置中的相机权限");
        			PermissionUtils.requestPermission(SendClassNoticeActivity.this, Manifest.permission.CAMERA, 4);
        		} else {
        			// The camera helper's result is kept so its URI can be read in
        			// onActivityResult and saved in onSaveInstanceState.
        			result = ImageContextUtils.getImageFromCamera(SendClassNoticeActivity.this, LOAD_IMAGE_FROM_CAMERA);
        		}
				
				selectPhotoDialog.dismiss();
			}
		});
		
		// The adapter gets the shared image path list and the screen width in pixels.
		msgAlbumAdapter = new MsgAlbumAdapter(SendClassNoticeActivity.this, albumDisplayView, selectPhotoDialog, selectedImageUrlList, DisplayUtils.getDisplayMetrics(this).widthPixels );
		albumDisplayView.setAdapter(msgAlbumAdapter);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The live camera result is preferred over the restored URI, so the URI survives repeated
		// recreation.
		outState.putParcelable("cameraUri", result != null ? result.getValue() : cameraUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
            case QUESTCODE_GET_TEMPLATE:
                if(resultCode == Activity.RESULT_OK &&data != null){
                    String template = data.getStringExtra("template");
                    // The chosen template replaces any typed content rather than being appended to
                    // it.
                    contentInput.setText(template);
                    contentInput.requestFocus();
                }
                break;
            case LOAD_IMAGE_FROM_ALBUM:
            	if(resultCode == Activity.RESULT_OK){
            		// The album selection is read and cleared in one call, so it is consumed once.
            		// Album images are recompressed at quality 50.
            		List<ImageItem> dataList = AlbumConfig.getSelListAndClear();
            		for (ImageItem imageItem : dataList) {
            			selectedImageUrlList.add(imageItem.imagePath);
            			dealPic(imageItem.imagePath, 50);
            		}
            		
            		msgAlbumAdapter.notifyDataSetChanged();
            	}
            	break;
            case LOAD_IMAGE_FROM_CAMERA:
    			if(resultCode == Activity.RESULT_OK){
            		// The URI comes from the first available source: the live camera result, then
            		// the restored cameraUri, then the returned intent's data.
            		Uri uri = result != null ? result.getValue() : cameraUri;
    				if(uri == null) {
    					uri = data.getData();
    				}
    				String filePath = UriUtils.getFilePathFromURI(SendClassNoticeActivity.this, uri);
    				
    				net.quatenex.szxy.nx.android.entity.ImageItem imageItem = new net.quatenex.szxy.nx.android.entity.ImageItem();
    				imageItem.imagePath = filePath;
    				// Camera photos are also recorded in the shared TempAlbumResource selection
    				// list.
    				TempAlbumResource.mSelectedAlbumList.add(imageItem);
    				
    				selectedImageUrlList.add(filePath);
    				
    				if (!Validators.isEmpty(selectedImageUrlList)) {
	    				// Camera photos use quality 30, lower than the 50 used for album picks.
	    				dealPic(filePath, 30);
	            		msgAlbumAdapter.notifyDataSetChanged();
    				} 
            	}
    			break;
    			
        }
		// The base class runs after the local handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	/**
	 * Writes two copies named by a fresh UUID under IMAGE_PATH: one with a "_big" suffix and 1000
	 * by 1000 limits, and one with 500 by 500 limits, both at the given quality. It records small
	 * then big under the source path. It then reads only the small copy's bounds, without decoding
	 * pixels, clamps each side to 2000, and stores the result in picTip: a 500 by 375 copy gives
	 * "500,375".
	 */
	private void dealPic(String filePath, int quality){
		String uuid = UUIDUtils.createId();
		String smallPath = Constants.IMAGE_PATH + uuid + ".jpg";
		String bigPath = Constants.IMAGE_PATH + uuid + "_big.jpg";
		
		ImageUtils.changeOppositeSizeCompress(SendClassNoticeActivity.this, filePath, bigPath, 1000, 1000, quality);
		ImageUtils.changeOppositeSizeCompress(SendClassNoticeActivity.this, filePath, smallPath, 500, 500, quality);
		
		List<String> smallBig = new ArrayList<String>();
		smallBig.add(smallPath);
		smallBig.add(bigPath);
		image2SmallBig.put(filePath, smallBig);
		
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(smallPath,op);
		Log.d("picsTip", op.outWidth + "," + op.outHeight);

		op.outWidth = op.outWidth > 2000 ? 
				2000 : op.outWidth;
				
		op.outHeight = op.outHeight > 2000 ?
				2000 : op.outHeight;
		
		this.picTip = op.outWidth + "," + op.outHeight;
	}

	
	/**
	 * Fetches the classes in the background. On success it caches them under a per-account key and
	 * appends them to classList, putting a select-all row in front when there are two or more; on
	 * failure it toasts the server's message.
	 */
	private void getClassList() {
		Params params = new Params(getLoginedUser());
		
		ClassListTask asyncTask = new ClassListTask(this, false);
		asyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			public void successCallback(net.quatenex.szxy.nx.android.entity.Result result) {
				List<Clazz> classList = (List<Clazz>) result.getObject();
				CacheUtils.setObjectToCache("teacher.classnotice.class" + getLoginedUser().getAccountId(), classList);
				
				// Appends to the existing list instead of replacing it, so popups that already
				// hold classList see the new entries.
				SendClassNoticeActivity.this.classList.addAll(classList);
				if(SendClassNoticeActivity.this.classList.size() > 1){
					Clazz clazzAll = new Clazz("全选");
					SendClassNoticeActivity.this.classList.add(0, clazzAll);
				}
			}
		});
		asyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback(){
			public void failCallback(net.quatenex.szxy.nx.android.entity.Result result) {
				ToastUtils.displayTextShort(SendClassNoticeActivity.this, result.getMessage());
			}
		});

		
		asyncTask.execute(params);
	}
	
	/**
	 * Fetches the grades in the background, caches them under a per-account key, and swaps the
	 * gradeList reference. The grade popup reads the field on each click, so it picks up the new
	 * list.
	 */
	private void getGradeList() {
		Params params = new Params(getLoginedUser());
		
		GradeListTask asyncTask = new GradeListTask(this, true);
		asyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			public void successCallback(net.quatenex.szxy.nx.android.entity.Result result) {
				List<Grade> gradeList = (List<Grade>) result.getObject();
				CacheUtils.setObjectToCache("teacher.classnotice.grade" + getLoginedUser().getAccountId(), gradeList);
				
				SendClassNoticeActivity.this.gradeList = gradeList;
			}
		});
		asyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback(){
			public void failCallback(net.quatenex.szxy.nx.android.entity.Result result) {
				ToastUtils.displayTextShort(SendClassNoticeActivity.this, result.getMessage());
			}
		});

		
		asyncTask.execute(params);
	}
	
	/**
	 * Enters grade mode. It sets the label and hint, clears the displayed text, starts new empty
	 * selection lists, and installs the arrow button listener that opens the grade popup.
	 */
	private void setGradeSelectWindow(){
		gradeClassText.setText("年级：");
		gradeClassInput.setHint("请选择年级");
		gradeClassInput.setText("");
		
		selectedGradeList = new ArrayList<Grade>();
		selectedClassList = new ArrayList<Clazz>();
		
		gradeClassSelect.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// With no grades loaded, a toast is shown instead of the popup.
				if (Validators.isEmpty(gradeList)) {
					ToastUtils.displayTextLong(SendClassNoticeActivity.this, "暂无年级可以选择");
					return;
				}

				
				// A new popup is built on every tap of the arrow button.
				PopupWindow popupWindow = initPopupWindow();
				ListView listView = (ListView) popupWindow.getContentView().findViewById(R.id.listView);
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					gradeClassSelect.setBackgroundResource(R.drawable.btn_icon_up);
					popupWindow.showAsDropDown(gradeClassText, popupWindowX, 0);
					
					// Each grade's selected flag is rebuilt from selectedGradeList before the
					// adapter draws the rows.
					for (Grade grade : gradeList) {
						grade.setSelected(selectedGradeList.contains(grade));
					}
					
					final GradePopupAdapter gradePopupAdapter = new GradePopupAdapter(SendClassNoticeActivity.this, gradeList);
					listView.setAdapter(gradePopupAdapter);
					
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
							// Toggling a grade adds or removes all of its classes in
							// selectedClassList, so picking grades decides which class ids are
							// sent.
							Grade grade = gradeList.get(position);
							if (grade.isSelected()) {
								grade.setSelected(false);
								selectedGradeList.remove(grade);
								selectedClassList.removeAll(grade.getClassList());
							} else {
								grade.setSelected(true);
								selectedGradeList.add(grade);
								selectedClassList.addAll(grade.getClassList());
							}
							
							gradePopupAdapter.notifyDataSetChanged();
							
							// The displayed text lists the selected grades as "A; B; ", and
							// validation checks this text.
							String gradeNames = "";
							for (Grade tempGrade : selectedGradeList) {
								gradeNames = gradeNames + tempGrade.getName() + "; ";
							}
							gradeClassInput.setText(gradeNames);
						}
					});
					
					// The arrow icon is set back to its down state whenever the popup closes.
					popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						public void onDismiss() {
							gradeClassSelect.setBackgroundResource(R.drawable.btn_icon_down);
						}
					});
				}
			}
		});
		
	}

	/**
	 * Enters class mode in the same way as grade mode, with the class popup and an optional
	 * select-all row at index 0.
	 */
	private void setClazzSelectWindow() {
		gradeClassText.setText("班级：");
		gradeClassInput.setHint("请选择班级");
		gradeClassInput.setText("");

		selectedGradeList = new ArrayList<Grade>();
		selectedClassList = new ArrayList<Clazz>();
		
		// The id-less first row is relabelled as select-all, because an earlier deselect-all label
		// could still be on it.
		if(!Validators.isEmpty(classList) && StringUtils.isEmpty(classList.get(0).getId())){
			classList.get(0).setName("全选");
		}
		gradeClassSelect.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (Validators.isEmpty(classList)) {
					ToastUtils.displayTextLong(SendClassNoticeActivity.this, "暂无班级");
					return;
				}

				PopupWindow popupWindow = initPopupWindow();
				ListView listView = (ListView) popupWindow.getContentView().findViewById(R.id.listView);

				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					gradeClassSelect.setBackgroundResource(R.drawable.btn_icon_up);
					popupWindow.showAsDropDown(gradeClassText, popupWindowX, 0);

					// Each class's selected flag is rebuilt from selectedClassList before the
					// adapter draws the rows.
					for (Clazz clazz : classList) {
						clazz.setSelected(selectedClassList.contains(clazz));
					}
					
					final ClazzPopupAdapter clazzPopupAdapter = new ClazzPopupAdapter(SendClassNoticeActivity.this, classList);
					listView.setAdapter(clazzPopupAdapter);

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
							Clazz clazz = classList.get(position);
							// Tapping the first row toggles by its label. Select-all copies every
							// entry, including the row itself, into selectedClassList and relabels
							// it as deselect-all; deselect-all empties the list. Any other row
							// toggles on its own.
							if (position == 0 && "全选".equals(clazz.getName())) {
								clazz.setName("取消全选");
								selectedClassList.clear();
								selectedClassList.addAll(classList);
								for (Clazz tempClazz : classList) {
									tempClazz.setSelected(true);
								}
							} else if (position == 0 && "取消全选".equals(clazz.getName())) {
								clazz.setName("全选");
								selectedClassList.clear();
								for (Clazz tempClazz : classList) {
									tempClazz.setSelected(false);
								}
							} else if (clazz.isSelected()) {
								clazz.setSelected(false);
								selectedClassList.remove(clazz);
							} else {
								clazz.setSelected(true);
								selectedClassList.add(clazz);
							}

							clazzPopupAdapter.notifyDataSetChanged();

							// Class names are built from the selection, leaving out the relabelled
							// row; this text is what validation checks.
							String clazzNames = "";
							if(!Validators.isEmpty(selectedClassList)){
								for (Clazz tempClazz : selectedClassList) {
									if(!"取消全选".equals(tempClazz.getName())){
										clazzNames = clazzNames + tempClazz.getName() + "; ";
									}
								}
							}

							gradeClassInput.setText(clazzNames);
						}
					});

					popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						public void onDismiss() {
							gradeClassSelect.setBackgroundResource(R.drawable.btn_icon_down);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Inflates the list layout into a wrap-content popup. It is made focusable and given a
	 * background drawable, so it can take input away from the activity while open.
	 */
	private PopupWindow initPopupWindow() {
		View contentView = getLayoutInflater().inflate(R.layout.popupwindow_list_nx, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_class_pop));
		return popupWindow;
	}
	
	/**
	 * Checks the displayed selection text and the content, not the selection lists. The toast for
	 * a missing selection depends on whether the grade radio button is checked.
	 */
	private boolean validateIsNotEmpty(String classNameTemp, String contentTemp) {
		if (StringUtils.isEmpty(classNameTemp)) {
			if(gradeRadioBtn.isChecked()){
				ToastUtils.displayTextShort(this, "请选择年级");
			}else {
				ToastUtils.displayTextShort(this, "请选择班级");
			}
			return false;
		}

		if (StringUtils.isEmpty(contentTemp)) {
			ToastUtils.displayTextShort(this, "请输入内容");
			return false;
		}

		return true;
	}
	
}
