/*
 * Shows the logged-in user's profile as a fixed six-row list and lets the user change the avatar,
 * sex and (for parents) name. The account comes from the cache or, failing that, from a background
 * fetch whose result is posted back through the handler and then cached. Avatar changes run as a
 * chain through onActivityResult: pick from camera or album, crop into the big profile file, write
 * resized copies, refresh the list, then upload with a multipart POST. captureResultUri is kept in
 * the saved instance state so the camera-to-crop step can still find the photo if the activity is
 * recreated in between.
 */
package net.quatenex.szxy.nx.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.adapter.BaseListAdapter;
import net.quatenex.szxy.nx.android.dialog.SexChangeDialog;
import net.quatenex.szxy.nx.android.entity.Account;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.Callback2;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.ImageContextUtils;
import net.quatenex.szxy.nx.android.util.ImageUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ProgressDialogUtil;
import net.quatenex.szxy.nx.android.util.SecurityUtils;
import net.quatenex.szxy.nx.android.util.SzxyHttpUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {
	
	//读取本地相册图片对应的requestCode
	private static final int LOAD_IMAGE_FROM_ALBUM = 1;
	//裁剪本地相册中图片对应的requestCode
	private static final int REQUEST_CUT_IMAGE_4_ALBUM = 2;
	//读取相机拍摄图片对应的requestCode
	private static final int LOAD_IMAGE_FROM_CAMERA = 3;
	//裁剪相机拍摄图片对应的requestCode
	private static final int REQUEST_CUT_IMAGE_4_CAMERA = 4;

	//修改性别对应的requestCode
	private static final int REQUEST_SEX = 11;
	//修改邮箱对应的requestCode
	private static final int REQUEST_EMAIL = 12;
	//修改姓名对应的requestCode
	private static final int REQUEST_NAME = 13;

    /**
     * Created only by setAdapter once an account is available; until then it stays null.
     */
    private BaseListAdapter profileAdapter;
    /**
     * Set to true after a successful avatar upload and never reset in this class; being static and
     * public, it outlives this activity and can be read by other classes.
     */
    public static boolean updatePortraitFlag = false;
    /**
     * Created in onCreate on the main thread; worker threads post their UI updates through it.
     */
    private Handler handler;
    
    @InjectView(R.id.loseFocusBg)
    private View loseFocusBg;
    @InjectView(R.id.cancelBtn)
    private Button cancelBtn;
    @InjectView(R.id.localPicBtn)
    private Button localPicBtn;
    @InjectView(R.id.takePicBtn)
    private Button takePicBtn;
    @InjectView(R.id.editPhotoBg)
    private View editPhotoBg;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.profileListView)
    private ListView profileListView;
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.btnPassword)
    private Button btnPassword;
    
    /**
     * Starts as an empty Account so that it is never null. It is replaced by the cached or fetched
     * account and then changed in place by the sex, name and email edits.
     */
    private Account account = new Account();
    //拍照获取图片的uri
    private Uri captureResultUri;
    //拍照获取图片的返回值
    private Result<Uri> captureResultUriResult;
    
    /**
     * The dialog in initWidgits and the one in uploadHead are locals of the same name that hide
     * this field.
     */
    private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app can cause this activity to be destroyed and recreated. Restoring the URI
		// here keeps the LOAD_IMAGE_FROM_CAMERA branch from handing a null URI to the cropper.
		if (savedInstanceState != null) {
			captureResultUri = savedInstanceState.getParcelable("captureResultUri");
		}
		setContentView(R.layout.profile);
		// Must exist before initWidgits, because the fetch thread started there posts through it.
		handler = new Handler();
		progressDialog = new ProgressDialog(this);
		initWidgits();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate.
		outState.putParcelable("captureResultUri", captureResultUri);
	}
	
	private void initWidgits() {
		title.setText("个人信息");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		
		//从缓存里获取账号信息
		Object profileObject = CacheUtils.getObjectFromCache("profile.account" + getLoginedUser().getAccountId());
		// The cache key is "profile.account" plus the account id, so account id "42" uses
		// "profile.account42".
		if(profileObject != null){
			this.account = (Account) profileObject;
			this.setAdapter(this.account);
		} else {
			// With no cached account and no network, only a toast is shown: setAdapter is never
			// called and the list stays empty.
			if(!ContextUtils.hasNetwork(this)){
				ToastUtils.displayTextShort(this, "请确认网络");
			} else {
				//缓存中取不到时从网络获取
				final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(ProfileActivity.this);
				// Runs the network call off the main thread. The result is handled inside
				// handler.post, because setAdapter and toasts touch views.
				new Thread(){
					public void run(){
						try {
							final Result<Account> result = SzxyHttpUtils.getAccount(getLoginedUser());
							handler.post(new Runnable(){
								@Override
								public void run() {
									if(result.isSuccess()){
										account = result.getValue();
										CacheUtils.setObjectToCache("profile.account" + getLoginedUser().getAccountId(), account);
										setAdapter(account);
									} else {
										ToastUtils.displayTextShort(ProfileActivity.this, result.getMessage());
									}
								}
							});
						} finally{
							// The finally block dismisses the dialog even if getAccount throws; in
							// that case the thread ends with no toast. The handler is passed along
							// because this code runs on the worker thread.
							ProgressDialogUtil.dismis(progressDialog, handler);
						}
		            }
		        }.start();
			}
		}
		
		this.btnPassword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProfileActivity.this, ModifyPswActivity.class);
				// FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from being called on this
				// activity for this launch.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
        		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});
		
		this.takePicBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loseFocusBg.setVisibility(View.GONE);
				editPhotoBg.setVisibility(View.GONE);
				//Intent open camera
				captureResultUriResult = ImageContextUtils.getImageFromCamera(ProfileActivity.this, LOAD_IMAGE_FROM_CAMERA);
				captureResultUri = captureResultUriResult.getValue();
			}
		});
		
		this.localPicBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loseFocusBg.setVisibility(View.GONE);
				editPhotoBg.setVisibility(View.GONE);
				//Intent choose from MediaStore
				ImageContextUtils.getMediaStoreImage(ProfileActivity.this, LOAD_IMAGE_FROM_ALBUM);
			}
		});
		
		this.cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loseFocusBg.setVisibility(View.GONE);
				editPhotoBg.setVisibility(View.GONE);
			}
		});
		
		// Tapping the dimmed background closes the photo-source overlay, the same as the cancel
		// button.
		this.loseFocusBg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loseFocusBg.setVisibility(View.GONE);
				editPhotoBg.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Builds an anonymous adapter with six fixed rows, and setupViewItem fills each row by
	 * position. The callbacks capture the account parameter, so their edits change the same object
	 * that was passed in.
	 */
	private void setAdapter(final Account account){
		profileAdapter = new BaseListAdapter(ProfileActivity.this) {
			
			@Override
			public void setupViewItem(int position, ViewItem viewItem) {
				final Button btn = viewItem.getButton();
				final TextView t1 = viewItem.getLeftTextView();
				final TextView t2 = viewItem.getRightTextView();
				final ImageView rightIcon2 = viewItem.getRightIcon2();
				final ImageView rightIcon = viewItem.getRightIcon();
				// Prepared for every row but used only by the name row, which resets its target
				// class.
				final Intent intent = new Intent();
        		intent.setClass(context, SubContentActivity.class);
        		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				switch (position) {
				case 0:
					t1.setText("头像：");
					t2.setVisibility(View.GONE);
					rightIcon.setVisibility(View.VISIBLE);
					rightIcon2.setVisibility(View.VISIBLE);
					// The avatar is loaded only when a head icon is set. The placeholder bitmap is
					// passed for both the loading image and the failure image.
					if (!StringUtils.isEmpty(getLoginedUser().getHeadIcon())) {
						Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_photo01);
						AnBitmapUtilsFace.display(rightIcon2, getLoginedUser().getHeadIcon(),
								bmp, bmp, false);
					}
					btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// With no network or no SD card, a toast is shown and the overlay
							// stays hidden. Otherwise the camera/album/cancel overlay is shown.
							if (!ContextUtils.hasNetwork(ProfileActivity.this)) {
								ToastUtils.displayTextShort(ProfileActivity.this, "请先连接Wifi或蜂窝网络");
							}else if(!ContextUtils.hasSdCard()){
								ToastUtils.displayTextShort(ProfileActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
								return;
							} else {
								loseFocusBg.setVisibility(View.VISIBLE);
								editPhotoBg.setVisibility(View.VISIBLE);
							}
						}
					});
					if (!StringUtils.isEmpty(getLoginedUser().getHeadIcon())) {
						viewItem.getRightIcon2().setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(ProfileActivity.this, ImageActivity.class);
					    		intent.putExtra("param.show.type", 2);
                                // A head icon that does not start with "http" shows the local big
                                // profile file. A remote one swaps ".jpg" for "_60.jpg", so
                                // ".../a.jpg" becomes ".../a_60.jpg".
                                if(!getLoginedUser().getHeadIcon().startsWith("http")) {
                                    
                                    intent.putExtra("param.pic.url", ImageUtils.getProfilePathBig(getLoginedUser()
                                            .getAccountId()));
                                } else {
                                    intent.putExtra("param.pic.url", getLoginedUser().getHeadIcon().replace(".jpg", "_60.jpg"));
                                }
								startActivity(intent);
					    		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
							}
						});
					}
					break;
				case 1:
					t1.setText("帐号：");
					t2.setText(account.getUsername());
					// Disabling the row button makes this row read-only; rows 4 and 5 do the same.
					btn.setEnabled(false);
					rightIcon.setVisibility(View.GONE);
					break;
				case 2:
					t1.setText("姓名：");
					// The name is read from the logged-in user, not from account.
					t2.setText(BaseActivity.loginedUser.getName());
					// Only parents get an editable name row. The student name is sent to
					// NameChangeActivity, and its reply comes back under REQUEST_NAME.
					if(BaseActivity.loginedUser.isParent()) {
					    btn.setOnClickListener(new OnClickListener() {
					        
					        @Override
					        public void onClick(View arg0) {
					            intent.setClass(ProfileActivity.this, NameChangeActivity.class);
					            intent.putExtra("name", BaseActivity.loginedUser.getStudentName());
					            startActivityForResult(intent, REQUEST_NAME);
					            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					            
					        }
					    });
					    rightIcon.setVisibility(View.VISIBLE);
					} else {
					    rightIcon.setVisibility(View.GONE);
					}
					    
					break;
				case 3:
					t1.setText("性别：");
					t2.setText(account.getSexStr());
					btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							SexChangeDialog selectSexDialog = new SexChangeDialog(ProfileActivity.this, R.style.dialog, new Callback2() {
								
								@Override
								public void callback(Object... params) {
									// Maps the dialog choice to a sex code and updates the row
									// text at once, before the server call: 男 gives 1, 女 gives 2,
									// 未知 gives 3.
									String sex = (String)params[0];
									if("男".equals(sex)) {
									    t2.setText("男");
									    account.setSex(1);
									}
									    
                                    if("女".equals(sex)) {
                                        t2.setText("女");
                                        account.setSex(2);
                                    }
									if("未知".equals(sex)) {
									    t2.setText("未知");
                                        account.setSex(3);
                                    }
									
									// Sends the updated account on a background thread. Only
									// success shows a toast; an unsuccessful result shows nothing,
									// and an exception is only logged.
									new Thread() {
								        public void run() {
								            try {
								                final Result<String> result = SzxyHttpUtils.updateAccountV3(account, getLoginedUser());
								                handler.post(new Runnable() {
								                    
								                    @Override
								                    public void run() {
								                        if(result.isSuccess()) {
								                            ToastUtils.displayTextShort(ProfileActivity.this, "修改成功");
								                        } 
								                                
								                    }
								                });
								            } catch (Exception e) {
								                LogUtils.error(e);
								            }
								        }
								    }.start();
								}
							});
							// Hides any open soft keyboard before the dialog appears.
							InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                        if(imm.isActive()){  
	                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);  
	                        } 
							selectSexDialog.show();
						}
					});
					break;
				case 4:
					t1.setText("学校：");
					t2.setText(BaseActivity.loginedUser.getSchoolName());
					btn.setEnabled(false);
					rightIcon.setVisibility(View.GONE);
					break;
				case 5:
					t1.setText("手机：");
					t2.setText(account.getPhone());
					btn.setEnabled(false);
					rightIcon.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}
			
			@Override
			public int getCount() {
				// Matches the six positions, 0 to 5, handled in setupViewItem.
				return 6;
			}
		};
		profileListView.setAdapter(profileAdapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled pick or crop, is ignored.
		if (resultCode == Activity.RESULT_OK) {
			if(LOAD_IMAGE_FROM_ALBUM == requestCode){
				//Intent start system's file selector's cut image function 
				ImageContextUtils.getCutImage(this, data.getData(), REQUEST_CUT_IMAGE_4_ALBUM, ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));
			} else if(LOAD_IMAGE_FROM_CAMERA == requestCode){
				//Intent start system's file selector's cut image function 
				ImageContextUtils.getCutImage(this, captureResultUri, REQUEST_CUT_IMAGE_4_CAMERA,  ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));
			} else if(REQUEST_CUT_IMAGE_4_ALBUM == requestCode || REQUEST_CUT_IMAGE_4_CAMERA == requestCode){
				Bitmap bitmap = null;
				try {
					// Decodes the cropped file. If no file was produced, bitmap stays null and
					// both the refresh and the upload are skipped.
					bitmap = BitmapFactory.decodeFile(ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));
					if(bitmap != null){
						// Both calls write to the small profile path, 160×160 first and then
						// 60×60, so the 60×60 copy is the one left in that file.
						BitmapUtils.saveBitmap2FileName(bitmap,
								ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()), 160, 160);
						BitmapUtils.saveBitmap2FileName(bitmap,
								ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()), 60, 60);
					}
				} catch (Exception e) {
					LogUtils.error(e);
				}
				if (bitmap != null) {
					profileAdapter.notifyDataSetChanged();
					//上传头像
					uploadHead();
				}
				
				//拍照获取完图片，删除原始图片
				if(REQUEST_CUT_IMAGE_4_CAMERA == requestCode){
					// Deletes the camera original whether or not the decode succeeded.
					File file = new File(captureResultUri.getPath());
					file.delete();
				}
				
			} else {
				// Only 男 and 女 are mapped, to 1 and 2; any other string leaves the code unchanged.
				// The list is refreshed only when the value differs from the current one.
				if(requestCode == REQUEST_SEX) {
		            if (data != null) {
		                String sexStr = data.getStringExtra("content");
		                if (!StringUtils.equals(sexStr,
		                        account.getSexStr())) {
		                    if("男".equals(sexStr)) account.setSex(1);
		                    else if("女".equals(sexStr)) account.setSex(2);
		                    profileAdapter.notifyDataSetChanged();
		                }
		            }
		        } else if(requestCode == REQUEST_NAME) {
		            if (data != null) {
		                String name = data.getStringExtra("name");
		                    account.setName(name);
		                    profileAdapter.notifyDataSetChanged();
		            }
		        } else if (requestCode == REQUEST_EMAIL) {
					if (data != null) {
						String email = data.getStringExtra("email");
						// The email is updated and the list refreshed only when the value actually
						// changed.
						if (!StringUtils.equals(email,
								account.getEmail())) {
							account.setEmail(email);
							profileAdapter.notifyDataSetChanged();
						}
					}
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * 上传头像
	 */
	private void uploadHead() {
		// Builds the multipart request from the account id, the big profile file, and a securyKey
		// computed over a map holding only the account id.
		String accountId = getLoginedUser().getAccountId();
		RequestParams paramsMap = new RequestParams();
        paramsMap.put("accountId", accountId);
        // If the file is missing, a toast is shown, but the request is still sent without
        // fileItem.
        try {
        	paramsMap.put("fileItem", new File(ImageUtils.getProfilePathBig(accountId)));
		} catch (FileNotFoundException e) {
			LogUtils.error("文件不存在", e);
			ToastUtils.displayTextShort(this, "文件不存在");
		}
        
        Map<String,String> securyParamsMap = new HashMap<String, String>();
        securyParamsMap.put("accountId", accountId);
        // The securyKey is added only for a non-empty account id.
        if (!Validators.isEmpty(accountId)) {
            String securyKey = SecurityUtils.getHttpParamsSecuryKey(
                    securyParamsMap, accountId);
            paramsMap.put("securyKey", securyKey);
        }
        
        // Shown before the POST and dismissed in both onSuccess and onFailure.
        final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(this, "正在发送...");
        
        AsyncHttpClient client = new AsyncHttpClient();
    	client.post(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/uploadHeadIcon.htm", paramsMap, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				progressDialog.dismiss();
				try {
					JSONObject json = new JSONObject(responseBody);
					String isSuccessful = json.getString("success");
					// The upload counts as successful only when the "success" field reads "1". A
					// missing field throws JSONException, which is caught below with a toast.
					if(!"1".equals(isSuccessful)){
						ToastUtils.displayTextShort(ProfileActivity.this, "头像上传失败");
					} else {
			        	updatePortraitFlag = true;
			        	ToastUtils.displayTextShort(ProfileActivity.this, "头像已上传");
			        	//更新account信息
			        	getLoginedUser().setHeadIcon(ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()));
			        	ApplicationConfigHelper.getLastLoginedUserInfo(ProfileActivity.this).setHeadIcon(ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()));
			        	//清除图片缓存
			        	AnBitmapUtilsFace.clearCache();
			        	profileAdapter.notifyDataSetChanged();
			        	// 发送头像修改成功广播
		                Intent homeIntent = new Intent(
		                        "change_headicon_broadcast");
		                // Broadcasts "change_headicon_broadcast" so receivers elsewhere in the app
		                // can refresh their avatars.
		                ProfileActivity.this.sendBroadcast(homeIntent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.displayTextShort(ProfileActivity.this, "解析json异常");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				progressDialog.dismiss();
				ToastUtils.displayTextShort(ProfileActivity.this, "头像上传失败");
			}
		}); 
	}

}
