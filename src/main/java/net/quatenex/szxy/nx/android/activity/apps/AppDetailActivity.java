/*
 * Shows one application's details, passed in through the Intent under APP_DETAIL, and sets up the
 * action buttons from the login state and the application's subscription status. onCreate reads
 * the Column before initWidgets, which fills the title, icon, introduction and screenshot strip,
 * then picks a button layout: in the trial edition, a single order button that opens login; for
 * logged-in users, a use, use-and-unsubscribe, order, or trial-and-order layout. Confirmation
 * dialogs start asynchronous apply or cancel tasks whose callbacks show messages or dialogs, and
 * the trial callback also marks the Column as experienced. Teachers end up with a single use
 * button whatever the earlier choice.
 */
package net.quatenex.szxy.nx.android.activity.apps;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.asynctask.cp.AddCpUserApplyTask;
import net.quatenex.szxy.nx.android.asynctask.cp.AddTYCpApplyTask;
import net.quatenex.szxy.nx.android.asynctask.cp.CancelCpUserApplyTask;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.listener.impl.AppClickListener;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.view.CommonTwoBtnDialog;
import net.quatenex.szxy.nx.android.view.MonthOrYearDialog;

/**
 * 应用详情
 */
public class AppDetailActivity extends BaseActivity {

	/** 传入的Column实体在Intent中的键 */
	public static String APP_DETAIL = "app.detail";

	@InjectView(R.id.title)
	private TextView title;

	/** 返回按钮 */
	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.appName)
	private TextView appName;

	@InjectView(R.id.iconApp)
	private ImageView iconApp;

	@InjectView(R.id.appType)
	private TextView appType;

	@InjectView(R.id.appIntroduceContent)
	private TextView appIntroduceContent;

	@InjectView(R.id.userConunt)
	private TextView userConunt;

	@InjectView(R.id.imageLayout)
	private LinearLayout imageLayout;

	/**
	 * initWidgets switches between showing the left/right pair and showing the single oneBtn,
	 * depending on the login state and the Column's flags.
	 */
	@InjectView(R.id.leftBtn)
	private Button leftBtn;
	@InjectView(R.id.righitBtn)
	private Button righitBtn;
	@InjectView(R.id.oneBtn)
	private Button oneBtn;

	/**
	 * The application being shown, read from the Intent in onCreate; the dialogs and tasks below
	 * read it, and some click handlers change its year service id or its exp flag.
	 */
	private Column column;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_manage);
		// Must run before initWidgets, which reads column on nearly every line.
		column = (Column) this.getIntent().getSerializableExtra(APP_DETAIL);

		initWidgets();
	}

	@SuppressLint("InlinedApi")
	private void initWidgets() {
		title.setText("详情");

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});

		appName.setText(column.getSource());

		//应用图标
		ImageLoader.getInstance().displayImage(column.getPictureUrl(), iconApp);

		appType.setText(column.getRemark());

		appIntroduceContent.setText(column.getDetailIntro());
		appIntroduceContent.setMovementMethod(ScrollingMovementMethod.getInstance());

		// One LayoutParams instance is shared by every screenshot view, with a fixed size of 112
		// by 200 dp converted to pixels.
		LinearLayout.LayoutParams autoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		autoParams.width = (int) DisplayUtils.getPxByDp(this, 112);
		autoParams.height = (int) DisplayUtils.getPxByDp(this, 200);
		// The picture field holds comma-separated URLs; for example "a.png,b.png" gives two image
		// views, added left to right, each with a 4 dp left margin; an empty field adds none.
		if (!Validators.isEmpty(column.getAppPictureUrl())) {
			String[] imageUrls = column.getAppPictureUrl().split(",");
			for (int i = 0; i < imageUrls.length; i++) {
				ImageView imageView = new ImageView(this);
				ImageLoader.getInstance().displayImage(imageUrls[i], imageView);
				autoParams.leftMargin = (int) DisplayUtils.getPxByDp(this, 4);
				imageLayout.addView(imageView, autoParams);
			}
		}

		//试用版(非登录状态)
		if (!ApplicationConfigHelper.isLoginedEdition(this)) {
			// Trial edition: hide the pair and show a single order button whose only action is
			// opening the login screen.
			leftBtn.setVisibility(View.GONE);
			righitBtn.setVisibility(View.GONE);
			oneBtn.setVisibility(View.VISIBLE);
			oneBtn.setBackgroundResource(R.drawable.btn_blue39);
			oneBtn.setText("订购");
			//跳转到登录页面
			oneBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// FLAG_ACTIVITY_NO_USER_ACTION suppresses the onUserLeaveHint callback on this
					// activity when login is opened.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(AppDetailActivity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				}
			});

		} else {
			// Already in the experience state: a single use button, with the Column stored as its
			// tag for the shared AppClickListener.
			if (column.isExp()) {
				leftBtn.setVisibility(View.GONE);
				righitBtn.setVisibility(View.GONE);

				oneBtn.setVisibility(View.VISIBLE);
				oneBtn.setBackgroundResource(R.drawable.btn_blue39);
				oneBtn.setText("使用");
				oneBtn.setTag(column);
				oneBtn.setTextColor(getResources().getColor(R.color.color_bg1));

				oneBtn.setOnClickListener(new AppClickListener(this, loginedUser));

			} else if (column.isOrdering()) {
				leftBtn.setVisibility(View.VISIBLE);
				righitBtn.setVisibility(View.GONE);
				leftBtn.setText("使用");
				leftBtn.setBackgroundResource(R.drawable.btn_blue39);
				leftBtn.setTag(column);
				leftBtn.setOnClickListener(new AppClickListener(this, loginedUser));

				if (!column.getIsMix()) {
					righitBtn.setVisibility(View.VISIBLE);
					righitBtn.setText("退订");
				}

				righitBtn.setTextColor(getResources().getColor(R.color.color_td));
				righitBtn.setBackgroundResource(R.drawable.btn_gray39);

				// Unsubscribe handlers are attached only for parent accounts; a parent with the
				// isNxHejy0Service flag gets a toast asking them to log in with the main account.
				if (getLoginedUser().isParent()) {
					if (getLoginedUser().isNxHejy0Service()) {
						righitBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ToastUtils.displayTextShort(AppDetailActivity.this, "请登录主账号退订业务");
							}
						});
					} else{
						righitBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new CommonTwoBtnDialog(AppDetailActivity.this, R.style.dialog, "是否确认退订和教育." + column.getSource()
										+ "？", "确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										// Cancellation targets the year service id when one is
										// set, and otherwise the monthly one; for example
										// serviceId "A" with yearServiceId "B" cancels "B", while
										// an empty year id cancels "A".
										String serviceIdTemp = column.getServiceId();
										if (!Validators.isEmpty(column.getYearServiceId())) {
											serviceIdTemp = column.getYearServiceId();
										}
										CancelCpUserApplyTask cancelCpUserApplyTask = new CancelCpUserApplyTask(AppDetailActivity.this,
												false, serviceIdTemp);
										cancelCpUserApplyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
											@Override
											public void successCallback(Result result) {

												// The screen is not rebuilt after cancelling, so the
												// message asks the user to log in again to see the
												// change.
												ToastUtils.displayTextShort(AppDetailActivity.this, result.getMessage() + " 请重新登陆后查看");

											}

										});
										cancelCpUserApplyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
											@Override
											public void failCallback(Result result) {
												ToastUtils.displayTextShort(AppDetailActivity.this, result.getMessage());
											}

										});
										cancelCpUserApplyTask.execute(new Params(loginedUser));

									}
								}, "取消", null).show();
							}
						});
					}
				}

			} else if (column.isHasTy()) {

				// Has a trial record: a single order button carrying the Column as its tag.
				leftBtn.setVisibility(View.GONE);
				righitBtn.setVisibility(View.GONE);
				oneBtn.setVisibility(View.VISIBLE);
				oneBtn.setBackgroundResource(R.drawable.btn_blue39);
				oneBtn.setTag(column);
				oneBtn.setText("订购");
				oneBtn.setTextColor(getResources().getColor(R.color.color_bg1));

				if (getLoginedUser().isNxHejy0Service()) {

					oneBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ToastUtils.displayTextShort(AppDetailActivity.this, "请登录主账号订购业务");
						}
					});

				} else{
					oneBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Two content codes get a month-or-year choice dialog, with the month
							// price taken from the Column and the year price fixed at 120 in the
							// label; any other content gets a single monthly confirmation dialog.
							if (column.getContent().equals("klxt") || column.getContent().equals("ymf")) {

								String remarkMonth = "和教育." + column.getSource() + "    " + column.getPrice() + "元/月";
								String remarkYear = "和教育." + column.getSource() + "    " + "120元/年";
								if (column.getContent().equals("klxt")) {
									// The year service id is written into the Column before the
									// dialog is built, so MonthOrYearDialog receives it with the
									// Column.
									column.setYearServiceId("6469");
								} else {
									column.setYearServiceId("6468");

								}
								MonthOrYearDialog dialog = new MonthOrYearDialog(AppDetailActivity.this, R.style.dialog, remarkMonth,
										remarkYear, "确定", "取消", column, loginedUser);

								dialog.show();

							} else {
								new CommonTwoBtnDialog(AppDetailActivity.this, R.style.dialog, "是否确认订购和教育." + column.getSource() + "，"
										+ column.getPrice() + "元/月套餐？", "确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										AddCpUserApplyTask addCpUserApplyTask = new AddCpUserApplyTask(AppDetailActivity.this, false,
												column.getServiceId());
										addCpUserApplyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
											@Override
											public void successCallback(Result result) {

												// Success only means the request was submitted; a
												// follow-up dialog asks the user to answer the
												// confirmation SMS.
												new CommonTwoBtnDialog(AppDetailActivity.this, R.style.dialog, "您的请求已提交，请回复二次确认短信",
														"确定", null, "取消", null).show();
											}

										});
										addCpUserApplyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
											@Override
											public void failCallback(Result result) {
												ToastUtils.displayTextShort(AppDetailActivity.this, result.getMessage());
											}

										});
										addCpUserApplyTask.execute(new Params(loginedUser));
									}
								}, "取消", null).show();

							}
						}
					});
				}

			} else {
				// Not experienced, not ordered and no trial record: the left button starts a
				// trial, the right button orders, and oneBtn is hidden.
				leftBtn.setVisibility(View.VISIBLE);
				righitBtn.setVisibility(View.VISIBLE);
				leftBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new CommonTwoBtnDialog(AppDetailActivity.this, R.style.dialog, "是否确认体验和教育." + column.getSource() + "，"
								+ column.getPrice() + "元/月套餐？", "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AddTYCpApplyTask addTYCpApply = new AddTYCpApplyTask(AppDetailActivity.this, false, column.getServiceId());
								addTYCpApply.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
									@Override
									public void successCallback(Result result) {

										// Marks only the in-memory Column as experienced; the
										// buttons are not rebuilt, so the toast asks the user to
										// log in again.
										column.setExp(true);
										ToastUtils.displayTextShort(AppDetailActivity.this, result.getMessage() + "请重新登陆后查看");

									}
								});
								addTYCpApply.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
									@Override
									public void failCallback(Result result) {
										ToastUtils.displayTextShort(AppDetailActivity.this, result.getMessage());

									}

								});
								addTYCpApply.execute(new Params(loginedUser));
							}
						}, "取消", null).show();

					}
				});
				oneBtn.setVisibility(View.GONE);
				// Ordering here has the same main-account restriction as in the trial-record
				// branch above.
				if (getLoginedUser().isNxHejy0Service()) {

					righitBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ToastUtils.displayTextShort(AppDetailActivity.this, "请登录主账号订购业务");
						}

					});
				} else{
					righitBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Repeats the ordering flow of the trial-record branch, so a change to
							// one copy must be made in the other as well.
							if (column.getContent().equals("klxt") || column.getContent().equals("ymf")) {

								String remarkMonth = "和教育." + column.getSource() + "    " + column.getPrice() + "元/月";
								String remarkYear = "和教育." + column.getSource() + "    " + "120元/年";
								if (column.getContent().equals("klxt")) {
									column.setYearServiceId("6469");
								} else {
									column.setYearServiceId("6468");

								}
								MonthOrYearDialog dialog = new MonthOrYearDialog(AppDetailActivity.this, R.style.dialog, remarkMonth,
										remarkYear, "确定", "取消", column, loginedUser);

								dialog.show();

							} else {
								new CommonTwoBtnDialog(AppDetailActivity.this, R.style.dialog, "是否确认订购和教育." + column.getSource() + "，"
										+ column.getPrice() + "元/月套餐？", "确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										AddCpUserApplyTask addCpUserApplyTask = new AddCpUserApplyTask(AppDetailActivity.this, false,
												column.getServiceId());
										addCpUserApplyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
											@Override
											public void successCallback(Result result) {

												new CommonTwoBtnDialog(AppDetailActivity.this, R.style.dialog, "您的请求已提交，请回复二次确认短信",
														"确定", null, "取消", null).show();
											}

										});
										addCpUserApplyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
											@Override
											public void failCallback(Result result) {
												ToastUtils.displayTextShort(AppDetailActivity.this, result.getMessage());
											}

										});
										addCpUserApplyTask.execute(new Params(loginedUser));
									}
								}, "取消", null).show();

							}
						}
					});

				}

			}

			// Runs after every logged-in branch and overrides its layout: teachers always get a
			// single use button, and the pair is hidden.
			if (getLoginedUser().isTeacher()) {
				leftBtn.setVisibility(View.GONE);
				righitBtn.setVisibility(View.GONE);

				oneBtn.setVisibility(View.VISIBLE);
				oneBtn.setBackgroundResource(R.drawable.btn_blue39);
				oneBtn.setText("使用");
				oneBtn.setTag(column);
				oneBtn.setTextColor(getResources().getColor(R.color.color_bg1));

				oneBtn.setOnClickListener(new AppClickListener(this, loginedUser));

			}

		}
		// The click count is shown in every case, including the trial edition.
		userConunt.setText("点击量：" + column.getClickedCount());
	}
}
