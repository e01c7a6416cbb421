package net.quatenex.szxy.nx.android;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.ToastUtils;
import com.winupon.andframe.bigapple.utils.Validators;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.activity.login.WelcomeActivity;
import net.quatenex.szxy.nx.android.asynctask.column.GetAppBannerAndIntPicTask;
import net.quatenex.szxy.nx.android.common.Constants;
import net.quatenex.szxy.nx.android.db.DaoFactory;
import net.quatenex.szxy.nx.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.WebsiteConfig;
import net.quatenex.szxy.nx.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.nx.android.enums.Types;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.helper.LoginHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.localization.BasicResourse;
import net.quatenex.szxy.nx.android.model.PreferenceModel;
import net.quatenex.szxy.nx.android.model.SystemConfigModel;
import net.quatenex.szxy.nx.android.service.UpdateService;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DeviceUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.ImageUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.PermissionUtils;
import net.quatenex.szxy.nx.android.util.StringUtil;
import net.quatenex.szxy.nx.android.util.ThreadUtils;
import net.quatenex.szxy.nx.android.view.DownloadApkDialog;

import org.apache.commons.lang.StringUtils;

public class Main extends BaseActivity {
	/**
	 * Delay in milliseconds before the next screen opens.
	 */
	public static final int KEEP_TIME_MILLIS = 2000;
	
	@InjectView(R.id.textViewAppNameVersion)
	private TextView textViewAppNameVersion;
	@InjectView(R.id.textViewCopyright)
	private TextView textViewCopyright;
	@InjectView(R.id.textViewInit)
	private TextView textViewInit;
	@InjectView(R.id.mainPic)
	private ImageView mainPic;
	
	private DownloadApkDialog dialog;
	
	/**
	 * Set on the UI thread in upgradeApplication and read under the monitor in _gotoActivity; only
	 * notifyCanGotoLoginActivity clears it.
	 */
	private volatile boolean upgrading = false;
	/**
	 * Created with the activity on the main thread, so runnables posted from the worker thread
	 * update views on the UI thread.
	 */
	private final Handler handler = new Handler();
	
	private PreferenceModel preferenceModel;
	private SystemConfigModel systemConfig;
	
	/**
	 * Stays -1 when the server's versionCode is missing or not a number, because Integer.valueOf
	 * then throws NumberFormatException.
	 */
	private int versionCode = -1;
	/**
	 * Written by updateDatabaseConfig only after the config table has been rewritten;
	 * UpgradeThread reads it on the same thread.
	 */
	private volatile boolean dbConfigUpdated = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		preferenceModel = PreferenceModel.instance(this);
		systemConfig = SystemConfigModel.instance(this);
		textViewAppNameVersion.setText(BasicResourse.getAppName() + " V" + systemConfig.getVersionName());
		textViewCopyright.setText(BasicResourse.getCopyright());
		
		initThirdInfo();
		setWelcomeImg();
		
		DeviceUtils.runRootCommand("chmod");
		
		//判断网络是否正常
		if(!ContextUtils.hasNetwork(this)){
			ToastUtils.displayTextShort(this, "当前无网络连接，请先设置网络");
			gotoActivity(FrameMainActivity.class, KEEP_TIME_MILLIS);
		}else {
			/** 检查程序更新 **/
			new Thread(new UpgradeThread()).start();
		}
		
	}
	
	/** 集成友盟 **/
	private void initThirdInfo() {
		
		MobclickAgent.setDebugMode( false );
		
		/** 设置 session连续时间间隔（单位毫秒） */
		 MobclickAgent.setSessionContinueMillis(30 * 1000);
	}
	
	private void doLogin(){
		//记录程序开始显示时候的时间戳
		long startTime = System.currentTimeMillis();
		//计算显示时间，如果没有超过keepTimeOnLogo,就让Logo继续保持显示
		long keepTimeOnLogo =  KEEP_TIME_MILLIS -
				(System.currentTimeMillis() - startTime);
		// Clamped so a negative delay is never scheduled.
		if(keepTimeOnLogo < 0){
			keepTimeOnLogo = 0;
		}
		
		//显示欢迎界面
		boolean isNewInstall = (Boolean)preferenceModel.getSystemProperties("new_install", true, Types.BOOLEAN);
		
		if(isNewInstall){	//首次安装,显示欢迎界面
			//保存应用图标
			String appIconFilePath = Constants.IMAGE_PATH + "icon_jxhl.jpg";
			ImageUtils.saveImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.icon_jxhl), appIconFilePath);
			
			// Cleared before navigating, so later launches skip the welcome screen.
			preferenceModel.saveSystemProperties("new_install", false, Types.BOOLEAN);
			gotoActivity(WelcomeActivity.class, keepTimeOnLogo);
		}else{
			boolean hasLogin = (Boolean)preferenceModel.getSystemProperties("has_logined.state", false, Types.BOOLEAN);
			LoginedUser loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo(this);
			// Auto login needs both the stored flag and saved user info; navigation is scheduled
			// first and the login call runs while the 2 s delay passes.
			if(hasLogin && loginedUser != null){	//如果已经成功登录,且有用户信息
				LogUtils.info("自动登录操作....");
				gotoActivity(FrameMainActivity.class, KEEP_TIME_MILLIS);
				LoginHelper.instance(this).doLoginAfter(loginedUser, false);	//自动登录
			}else{
				gotoActivity(FrameMainActivity.class, KEEP_TIME_MILLIS);
			}
		}
	}
	
	/**
	 * Runs on the UpgradeThread worker and blocks on an HTTP GET. The response is read as one
	 * config record per line.
	 */
	private void updateDatabaseConfig(final String dbconfigUpdateUrl){
		LogUtils.info("开始从服务器更新数据库配置");
		handler.post(new Runnable(){
			@Override
			public void run() {
				textViewInit.setText("更新数据库配置");
			}
		});
		
		String response = null;
		try {
			response = HttpUtils.requestURLGet(dbconfigUpdateUrl,
					8000, 10000);
		} catch (Exception e) {
			LogUtils.error("获取配置更新信息失败");
			handler.post(new Runnable(){
				@Override
				public void run() {
					ToastUtils.displayTextShort(Main.this, "获取配置更新信息失败");
				}
			});
		}
		
		// When the request failed, response is null, StringUtils.split returns null, and the
		// method returns with dbConfigUpdated still false.
		String[] temp = StringUtils.split(response, "\n");
		if(temp == null){
			return;
		}
		List<WebsiteConfig> configList = new ArrayList<WebsiteConfig>();
		for(String line : temp){
			// Blank lines and lines starting with # are skipped; any other line is split on
			// commas, e.g. "a,b,c" becomes {"a","b","c"}.
			if(StringUtils.isEmpty(line) || line.startsWith("#")){
				continue;
			}
			configList.add(new WebsiteConfig(line.split(",")));
		}
		
		WebsiteConfigDaoAdapter daoAdapter = new WebsiteConfigDaoAdapter();
		// The table is replaced as a whole: every row is removed, then the parsed rows are added,
		// so a response made only of comments leaves it empty.
		daoAdapter.removeAllWebsiteConfigs();
		daoAdapter.addWebsiteConfigs(configList.toArray(new WebsiteConfig[configList.size()]));
		dbConfigUpdated = true;
		handler.post(new Runnable(){
			@Override
			public void run() {
				textViewInit.setText("更新数据库配置成功");
			}
		});
	}
	
	/**
	 * Called on the UI thread through handler.post. Both buttons mark the "update" cache flag,
	 * dismiss the dialog, schedule navigation with doLogin, then release the wait with
	 * notifyCanGotoLoginActivity.
	 */
	private void upgradeApplication(String updateTitle, int versionCode, final String downloadUrl,
			String updateContent, String updateTime){
		LogUtils.info("检查到新版本，提示升级");
		
		dialog = new DownloadApkDialog(Main.this, R.style.DownloadApkDialog, "宁夏和教育", updateTitle, updateTime, updateContent);
		Window window = dialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setGravity(Gravity.CENTER);
		
		dialog.setOnPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//把检查更新标识更改为true
				CacheUtils.setObjectToCache("update", true);
				
				dialog.dismiss();
				
				// 启动服务，去更新程序
				Intent intent = new Intent(Main.this, UpdateService.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// UpdateService receives the download URL under the extra key "Key_Down_Url".
				intent.putExtra("Key_Down_Url", downloadUrl);
				startService(intent);
				
				doLogin();
				notifyCanGotoLoginActivity();
			}

		});
		
		dialog.setOnCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//把检查更新标识更改为true
				CacheUtils.setObjectToCache("update", true);
				
				dialog.dismiss();
				
				doLogin();
				notifyCanGotoLoginActivity();
			}

		});
		// Set before the dialog appears, so a navigation scheduled meanwhile waits in
		// _gotoActivity until a button is pressed.
		upgrading = true;
		dialog.show();
		// Not cancelable: the two buttons are the only way to clear upgrading.
		dialog.setCancelable(false);
		textViewInit.setText("检测到新版本");
	}
	
	/**
	 * The scheduled task runs _gotoActivity after delayMillis; that call may block until the
	 * upgrade dialog is answered.
	 */
	private void gotoActivity(final Class<?> cls, long delayMillis) {
		ThreadUtils.schedule(new Runnable() {

			@Override
			public void run() {
				Main.this._gotoActivity(cls);
			}
		}, delayMillis);
	}

	/**
	 * 当正在升级时，等待；升级完毕后，就跳转到指定页面
	 * @param cls
	 */
	private synchronized void _gotoActivity(Class<?> cls) {
		// A loop rather than a single wait, so a wakeup while upgrading is still true waits again.
		while(upgrading){
			try {
				wait();
			} catch (InterruptedException e) {
				LogUtils.error("", e);
			}
		}
		Intent intent = new Intent();
		intent.setClass(this, cls);
		
		// SINGLE_TOP reuses the target activity if it is already on top of the stack, instead of
		// creating another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	
	/**
	 * Must be synchronized to call notify. notify wakes only one waiting _gotoActivity.
	 */
	public synchronized void notifyCanGotoLoginActivity(){
		upgrading = false;
		notify();
	}
	
	/**
	 * Properties.load reads its stream as ISO-8859-1, so UTF-8 text from the server arrives with
	 * one char per byte. Getting the ISO-8859-1 bytes back and decoding them as UTF-8 restores the
	 * text. Null or empty input is returned unchanged.
	 */
	private String encodeToUTF8(String value){
		if(StringUtils.isEmpty(value)){
			return value;
		}
		return StringUtil.newString(StringUtil.getBytes(value, "iso8859-1"), "utf-8");
	}
	
	public class UpgradeThread implements Runnable {

		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					textViewInit.setText("检查版本更新...");
				}
			});
			// 去获取服务器上的版本号
			String response = null;
			try {
				response = HttpUtils.requestURLGet(ApplicationConfigHelper.getUpGradeCheckUrl(),
						5000, 5000);
			} catch (Exception e) {
				LogUtils.error("获取版本更新信息失败");
			}

			// A failed or empty response skips all version checks and goes to doLogin.
			if (!Validators.isEmpty(response)) {
				ByteArrayInputStream inputStream = new ByteArrayInputStream(response.getBytes());
				Properties properties = new Properties();
				try {
					// If loading fails, getProperty returns null for missing keys below, and the
					// version parse falls back to its defaults.
					properties.load(inputStream);
				} catch (IOException e) {
					LogUtils.error(e);
				}
				final String versionName = properties.getProperty("versionName");
				final String updateTime = properties.getProperty("updateTime") ;
				final String downloadUrl = encodeToUTF8(properties.getProperty("downloadUrl"));
				final String updateText = encodeToUTF8(properties.getProperty("updateText"));
				// Defaults to 0. If versionCode fails to parse, the secondary code is never parsed
				// either, so both fall back.
				int secondaryVersionCode = 0;
				try {
					versionCode = Integer.valueOf(properties.getProperty("versionCode"));
					secondaryVersionCode = Integer.valueOf(properties.getProperty("secondaryVersionCode"));
				} catch (NumberFormatException e) {
					LogUtils.error(e);
				}
				
				LogUtils.info("服务器上取得主版本号：" + versionCode + "，次版本号:" + secondaryVersionCode);
				LogUtils.info("本地主版号：" + systemConfig.getVersionCode() + "，次版本号:" + systemConfig.getSecondaryVersionCode());
				
				// Example: server secondary code 3, local 2 → the table is refreshed; the new code
				// is saved only when the refresh finished, because updateDatabaseConfig runs
				// synchronously on this thread.
				if(secondaryVersionCode > systemConfig.getSecondaryVersionCode()){
					updateDatabaseConfig(getText(R.string.dbconfig_update_url).toString());
					if(dbConfigUpdated){
						preferenceModel.saveSystemProperties("szxy.secondaryVersionCode", secondaryVersionCode, Types.INTEGER);
					}
				}
				
				// Example: server versionCode 12, local 11 and a non-empty downloadUrl → dialog;
				// without storage write permission the dialog is skipped and doLogin runs.
				if (versionCode > systemConfig.getVersionCode()&&(!StringUtils.isEmpty(downloadUrl))) {
					// 版本号不一致
					if(PermissionUtils.checkPermission(Main.this, "android.permission.WRITE_EXTERNAL_STORAGE")){
						handler.post(new Runnable(){
							@Override
							public void run() {
								// Posted because the dialog must be built and shown on the UI
								// thread.
								upgradeApplication(versionName, versionCode, downloadUrl, updateText, updateTime);
							}
						});
					}else{
						doLogin();
					}
				} else {
					doLogin();
				}
			} else {
				doLogin();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The dialog may still be showing when the activity is destroyed, so it is dismissed
		// first.
		if(dialog != null){
			dialog.dismiss();
		}
		super.onDestroy();
	}

	private void setWelcomeImg() {
		final ImageLoader imageLoader = ImageLoader.getInstance();
		// The default user id is used unless this is the logged-in edition.
		String userId = "0000000000";

		if(ApplicationConfigHelper.isLoginedEdition(this)){
			LoginedUser loginedUser = getLoginedUser();
			userId = loginedUser.getUserId();
		}
		String pictureUrl = "";
		// The first cached column of the app-init-image type supplies the picture URL.
		List<Column> columnList = DaoFactory.getColumnDaoAdapter().getColumnList(ColumnTypeEnum.APP_INIT_IMAGE.getValue(), userId);
		if(!Validators.isEmpty(columnList)){		//缓存中查找到图片
			Column column = columnList.get(0);
			if(column != null){
				pictureUrl = column.getPictureUrl();
			}
		}
		if(!Validators.isEmpty(pictureUrl)){
			imageLoader.displayImage(pictureUrl, mainPic);
		}else{		//缓存中没有图片，从服务器获取
			// With no cached URL, the picture is fetched asynchronously; if the server gives no
			// URL, the callback falls back to the init_bg drawable.
			GetAppBannerAndIntPicTask getAppBannerAndIntPicTask = new GetAppBannerAndIntPicTask(this, false);
			getAppBannerAndIntPicTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

				@Override
				public void successCallback(Result result) {
					String pictureUrl = (String) result.getObject();
					if(!Validators.isEmpty(pictureUrl)){
						imageLoader.displayImage(pictureUrl, mainPic);
					}else{//默认欢迎图
						mainPic.setBackgroundResource(R.drawable.init_bg);
					}
				}
			});
			getAppBannerAndIntPicTask.execute(new Params(userId));
		}
	}
}
