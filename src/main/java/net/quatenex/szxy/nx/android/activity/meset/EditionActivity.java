/*
 * Shows the installed version and its description, and checks a server for a newer build in the
 * background. A worker thread fetches the upgrade-check URL, parses the reply as Java properties
 * and compares versionCode with the local SystemConfigModel. If the server's code is higher, it
 * posts to the main-thread Handler to reveal the update row, whose button starts an UpgradeThread.
 * systemConfig must be set in onCreate before initWidgits runs, because both the worker thread and
 * the description text read it.
 */
package net.quatenex.szxy.nx.android.activity.meset;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.helper.LocalizationHelper;
import net.quatenex.szxy.nx.android.model.SystemConfigModel;
import net.quatenex.szxy.nx.android.resourse.EditionResource;
import net.quatenex.szxy.nx.android.util.ContextUtils;
import net.quatenex.szxy.nx.android.util.HttpUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.util.UpgradeThread;

import org.apache.commons.lang.StringUtils;

public class EditionActivity extends BaseActivity{
	
	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	
	@InjectView(R.id.currentEdition)
	private TextView currentEdition;
	
	@InjectView(R.id.editionDescription)
	private TextView editionDescription;
	
	@InjectView(R.id.updateLayOut)
	private LinearLayout updateLayout;
	
	@InjectView(R.id.updateTextView)
	private TextView updateTextView;
	
	@InjectView(R.id.updateBtn)
	private Button updateBtn;
	
	/**
	 * Created during construction on the main thread, so runnables posted from the worker run
	 * where views may be changed.
	 */
	private final Handler handler = new Handler();
	
	private SystemConfigModel systemConfig;
	/**
	 * Handed to UpgradeThread together with systemConfig when the user accepts an update.
	 */
	private WebsiteConfigDaoAdapter websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edition);
		systemConfig = SystemConfigModel.instance(this);
        initWidgits();
	}
	
	private void initWidgits() {
		title.setText("版本信息");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
		    	overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		
		// This try only covers creating and starting the thread; failures inside run() are caught
		// there and never reach this catch.
		try {
			new Thread(new Runnable() {
	             @Override
	             public void run() {
	                String resultJsonStr = null;
	                try {
						// Any exception leaves the result null, and the empty check below then
						// ends the check silently with no message to the user.
						resultJsonStr = HttpUtils.requestURLGet(ApplicationConfigHelper.getUpGradeCheckUrl(), 5000, 5000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(StringUtils.isEmpty(resultJsonStr)){
						return;
					}
					
					// The reply is read as key=value lines, e.g. "versionCode=13" and
					// "versionName=1.3.0"; getBytes uses the platform default charset.
					ByteArrayInputStream bais = new ByteArrayInputStream(resultJsonStr.getBytes());
				    final Properties p = new Properties();
				    try {
						p.load(bais);
					} catch (IOException e) {
						LogUtils.error(e);
					}
				    // Stays -1 when versionCode is missing or not numeric, since
				    // Integer.valueOf(null) also throws NumberFormatException. Example: local code
				    // 12 and server 13 reveal the row; server 12 or an unparsable value do not.
				    int version = -1;
				    try{
				    	version= Integer.valueOf(p.getProperty("versionCode"));
				    }catch(NumberFormatException e){
				    	LogUtils.error(e);
				    }
				    if(version>EditionActivity.this.systemConfig.getVersionCode()){
				    	handler.post(new Runnable(){
							@Override
							public void run() {
								updateLayout.setVisibility(View.VISIBLE);
								updateTextView.setText("发现新版本：v" + p.getProperty("versionName"));  
								updateBtn.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										// The row is hidden before the network check, so when
										// there is no network the user sees only the toast and the
										// row does not come back.
										updateLayout.setVisibility(View.GONE);
										if(!ContextUtils.hasNetwork(EditionActivity.this)){
									    	ToastUtils.displayTextShort(EditionActivity.this,  "网络未连接");
									    	return;
									    }
										new Thread(new UpgradeThread(EditionActivity.this, websiteConfigDaoAdapter, systemConfig)).start();
									}
								});
							}
						});
				    }
	             }
			}).start();
		} catch (Exception e) {
			LogUtils.info("获取版本更新信息失败");
		}
        
        currentEdition.setText(LocalizationHelper.getAppName()+"Android版V" + systemConfig.getVersionName() + "主要更新");
        // The description is looked up by the installed versionName in a fixed map from
        // EditionResource.
        String editionDes = EditionResource.getVersionName2EditionDesMap().get(systemConfig.getVersionName());
		editionDescription.setText(editionDes);
	}
}
