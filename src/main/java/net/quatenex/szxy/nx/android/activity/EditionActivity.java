/*
 * Shows the app's current version and its release notes, and checks a remote properties document
 * for a newer build. A background thread downloads the document and compares its versionCode with
 * the local one from SystemConfigModel. If the remote code is higher, it posts back to the main
 * thread to reveal the update row. Tapping update starts UpgradeThread when the network is up. The
 * release notes come from EditionResource, keyed by the local version name.
 */
package net.quatenex.szxy.nx.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import net.quatenex.szxy.nx.android.R;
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

/**
 * 版本信息
 */
public class EditionActivity extends BaseActivity {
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

	private SystemConfigModel systemConfig;
	/**
	 * Created on the thread that runs onCreate, so the UI changes posted from the check thread run
	 * there.
	 */
	private final Handler handler = new Handler();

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

			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});

		// This try only guards creating and starting the thread. Errors inside the download are
		// handled within run.
		try {
			new Thread(new Runnable() {
				public void run() {
					String pageContent = null;
					try {
						// Passes 5000 twice as limits on the request. On any exception pageContent
						// stays null and the check ends silently.
						pageContent = HttpUtils.requestURLGet(ApplicationConfigHelper.getUpGradeCheckUrl(), 5000,
								5000);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					if (!StringUtils.isEmpty(pageContent)) {

						ByteArrayInputStream in = new ByteArrayInputStream(pageContent.getBytes());
						Properties p = new Properties();
						try {
							p.load(in);
						} catch (IOException e) {
							LogUtils.error(e);
						}

						// Defaults to -1, so a missing or non-numeric versionCode throws
						// NumberFormatException and leaves -1. The row then stays hidden for any
						// local code of -1 or more.
						int versionCode = -1;
						try {
							versionCode = Integer.valueOf(p.getProperty("versionCode"));
						} catch (NumberFormatException e) {
							LogUtils.error(e);
						}

						// Compares against the local versionCode. For example, a remote 12 against
						// a local 10 shows the row, and a remote 10 against a local 10 does not.
						if (versionCode > systemConfig.getVersionCode()) {
							handler.post(new Runnable() {

								public void run() {
									updateLayout.setVisibility(View.VISIBLE);
									updateTextView.setText("发现新版本：v" + p.getProperty("versionName"));
									updateBtn.setOnClickListener(new View.OnClickListener() {

										public void onClick(View v) {
											// The row is hidden before the network check, so a
											// failed check leaves it hidden until the activity is
											// reopened.
											updateLayout.setVisibility(View.GONE);
											if (!ContextUtils.hasNetwork(EditionActivity.this)) {
												ToastUtils.displayTextShort(EditionActivity.this, "网络未连接");
												return;
											}
											new Thread(new UpgradeThread(EditionActivity.this, websiteConfigDaoAdapter, systemConfig)).start();
										}
									});
								}
							});
						}

					}
				}
			}).start();
		} catch (Exception e) {
			LogUtils.info("获取版本更新信息失败");
		}

		currentEdition.setText(LocalizationHelper.getAppName() + "Android版V" + systemConfig.getVersionName() + "主要更新");

		Map<String, String> versionName2EditionDesMap = EditionResource.getVersionName2EditionDesMap();

		// The notes are looked up by the exact local version name. A name with no entry sets the
		// text to null.
		String editionDes = versionName2EditionDesMap.get(systemConfig.getVersionName());
		editionDescription.setText(editionDes);

	}
}
