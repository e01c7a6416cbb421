/*
 * Runs once when the app process starts and sets up process-wide services before any activity
 * opens. It publishes the Application instance through a static getter, pins the resource locale
 * and opens the local database. It then configures analytics, the image loaders, the
 * EDUPExpressService client and the Sonic web engine. attachBaseContext installs MultiDex before
 * onCreate, so classes in secondary dex files can load during this setup. A crash handler,
 * installed last, logs the stack trace, uploads it outside dev mode, shows a toast from a helper
 * thread and then kills the process.
 */
package net.quatenex.szxy.nx.android;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.chinamobile.andedu.EDUPExpressService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.winupon.andframe.bigapple.db.DBHelper;
import com.winupon.andframe.bigapple.io.IOUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.helper.HostSonicRuntime;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.BitmapDisplayConfigManager;
import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LocalImageLoaderFace;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class AppApplication extends MultiDexApplication {
	
	/**
	 * Assigned at the very start of onCreate; until then getApplication returns null, and the
	 * Sonic runtime built later in onCreate depends on it already being set.
	 */
	private static Application application;
	
	/**
	 * The handler that was active before this class installs its own; crashes are passed on to it
	 * only when handleException declines them.
	 */
	private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		// Makes Java networking prefer IPv4 addresses when a host resolves to both address
		// families.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.locale = Locale.SIMPLIFIED_CHINESE;
		configuration.locale = Locale.TRADITIONAL_CHINESE;
		// Applies the chosen locale to this Application's resources right away, so strings loaded
		// afterwards use it.
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());		// 强制
		
		// Runs before any activity, so DAOs such as those used by the splash screen can already
		// query the database.
		DBHelper.init(21, "szxy", this);
		LogUtils.debug("szxyApplication init");
		
		// 设置友盟是否输出日志
		UMConfigure.setLogEnabled(ApplicationConfigHelper.isDevMode());

		LogUtils.debug("sxzy","友盟是否能输出日志：" + UMConfigure.isDebugLog());
		// Called after setLogEnabled so the log setting is in effect when the SDK starts.
		UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE,"");
		// With this mode, pages are reported manually from code instead of being collected
		// automatically.
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
		
		AnBitmapUtilsFace.init(this);
		BitmapDisplayConfigManager.init(this);
		LocalImageLoaderFace.init(this);
		BitmapUtils.initImageLoader(this);
		
		EDUPExpressService.setDoLog(true);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("province", "640000");
		params.put("actionId", "113001");
		params.put("appId", "113");
		EDUPExpressService.startWithConfigure(this, params);

		/** sonic code start**/
		// init sonic engine if necessary, or maybe u can trigger it later when really needed.
		if (!SonicEngine.isGetInstanceAllowed()) {
			// isGetInstanceAllowed is false only while no engine exists, so this guard stops a
			// second engine from being created; getApplication works here because application was
			// assigned at the top.
			SonicEngine.createInstance(new HostSonicRuntime(getApplication()), new SonicConfig.Builder().build());
		}
		/** sonic code end**/


		//程序崩溃捕获异常
		defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.UncaughtExceptionHandler myUncaughtExceptionHandler= new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// handleException returns false only for a null throwable, so the previous handler
				// runs only in that case; otherwise, or when there was no previous handler, the
				// process is killed after a further 2 s.
				if(!handleException(ex) && defaultUncaughtExceptionHandler!=null)
					defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
				else {
					try{
						Thread.sleep(2000);
					}catch(InterruptedException e){
						LogUtils.error(e);
					}
					// killProcess is followed by System.exit so the process ends even if the kill
					// call returns.
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				}
			}
			/**
			 * error log upload data to server and inform user application will goto quit
			 * @param ex
			 * @return boolean 
			 */
			private boolean handleException(final Throwable ex){
				if(ex == null)
					return false;
				LogUtils.error("检测到严重错误，程序即将退出", ex);
				// Lets the crashing thread wait until the helper thread has tried the upload and
				// queued the toast.
				final CountDownLatch latch = new CountDownLatch(1);
				// A separate thread with its own Looper shows the toast, because the crashing
				// thread may be the main thread, whose loop no longer runs.
				new Thread(){
					@Override
					public void run() {
						StringWriter stringWriter = new StringWriter();
						PrintWriter printWriter = new PrintWriter(stringWriter);
						ex.printStackTrace(printWriter);
						printWriter.flush();
						IOUtils.closeQuietly(printWriter);
						
						Map<String, Object> params = new HashMap<String, Object>();
						// The full stack trace text is sent under the key "username".
						params.put("username", stringWriter.getBuffer().toString());
						if(!ApplicationConfigHelper.isDevMode()){
							HttpUtils.requestURLPost(ApplicationConfigHelper.getMpwebUrl()
									+ "/android/recordAppError.htm", params, "");	//上传错误日志
						}
						// Toast needs a Looper on a non-main thread; countDown must come before
						// Looper.loop, because loop does not return.
						Looper.prepare();
						ToastUtils.displayTextLong(getApplicationContext(), "很抱歉,程序出现异常,即将退出,请重启");
						latch.countDown();
						Looper.loop();
					}
				}.start();
				try {
					latch.await();
					// The extra 2 s keeps the toast visible; together with the 2 s in
					// uncaughtException, the process lives about 4 s after the upload.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					LogUtils.error(e);
				}
				return true;
			}
			
		};
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.img_photo_deafult)
		.showImageOnFail(R.drawable.img_photo_deafult)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();

		// The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and 10 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.defaultDisplayImageOptions(defaultOptions)
		.discCacheSize(50 * 1024 * 1024) // 缓存到文件的最大数据
		.discCacheFileCount(10) // 文件数量
		.writeDebugLogs() // 打印debug log
		.build();
		// The splash screen calls ImageLoader.getInstance().displayImage, which relies on this
		// init having run first.
		ImageLoader.getInstance().init(config);

		// Installed last, so a crash during the setup above still goes to the previous handler.
		Thread.setDefaultUncaughtExceptionHandler(myUncaughtExceptionHandler);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run in attachBaseContext, before onCreate touches classes that may sit in secondary
		// dex files.
		MultiDex.install(this);
	}
	
	@Override
	public void onTerminate() {
		LogUtils.debug("szxyApplication onTerminate");
		super.onTerminate();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	/**
	 * get global application context
	 */
	public static Application getApplication() {
    	return application;
    }
	
}
