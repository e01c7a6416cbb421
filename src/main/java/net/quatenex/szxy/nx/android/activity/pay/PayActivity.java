/*
 * Lets the user choose a service package and a payment method for the Column passed in the
 * launching Intent, then asks the server for a pre-order and completes it by phone-billing SMS
 * confirmation or through the WXPay helper. initWidgets uses fromType ("1" phone, "2" WeChat) to
 * decide which payment rows and package buttons appear. Each visible package button shows its
 * price from the column's price map and carries its service id as a tag; checkChangeListener
 * copies the checked tag into serviceId and clickListener sets payType. The pay button sends
 * GetPreOrderTask, and a WeChat pre-order continues in doWXPay, which confirms the order with
 * QueryOrderTask. onStop and onResume use isAlive, extralId and oldWareId to re-query a stored
 * order when the user comes back, and isShowDia lets the success dialog appear only once across
 * both paths.
 */
package net.quatenex.szxy.nx.android.activity.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.ContextUtils;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.nx.android.activity.webview.CpWebViewActivity;
import net.quatenex.szxy.nx.android.asynctask.login.GetLoginUserInfoTask;
import net.quatenex.szxy.nx.android.asynctask.module.GetMpModuleTask;
import net.quatenex.szxy.nx.android.asynctask.pay.ChangeOrderStateTask;
import net.quatenex.szxy.nx.android.asynctask.pay.GetPreOrderTask;
import net.quatenex.szxy.nx.android.asynctask.pay.QueryOrderTask;
import net.quatenex.szxy.nx.android.asynctask.user.GetChangeSchoolStateTask;
import net.quatenex.szxy.nx.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.MsgGroupMember;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.entity.UserDto;
import net.quatenex.szxy.nx.android.entity.pay.PayEntity;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.nx.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.nx.android.model.ActivityManager;
import net.quatenex.szxy.nx.android.model.user.UserModel;
import net.quatenex.szxy.nx.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.nx.android.util.ArrayUtils;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DisplayUtils;
import net.quatenex.szxy.nx.android.util.LogUtils;
import net.quatenex.szxy.nx.android.util.SecurityUtils;
import net.quatenex.szxy.nx.android.util.SzxyHttpUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;
import net.quatenex.szxy.nx.android.util.pay.PayUtils;
import net.quatenex.szxy.nx.android.util.pay.WXPay;
import net.quatenex.szxy.nx.android.view.CommonOneBtnDialog;
import net.quatenex.szxy.nx.android.view.NoDoubleClickListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐支付页面
 * fromType 1 为手机支付，2 为微信支付
 */
public class PayActivity extends BaseActivity {

	/**
	 * Page title, set to a fixed text in initWidgets.
	 */
	@InjectView(R.id.title)
	private TextView title;
	
	/** 返回      **/
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	
	/** 右切换按钮      **/
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	
	/**
	 * Hidden in initWidgets, but its click listener still opens ChangePayPhoneActivity for a
	 * result.
	 */
	@InjectView(R.id.payPhoneBtn)
	private Button payPhoneBtn;
	
	/** 应用图标      **/
	@InjectView(R.id.appLogo)
	private ImageView appLogo;
	
	/** 应用名称      **/
	@InjectView(R.id.appName)
	private TextView appName;
	
	/** 支付方式选择      **/
	@InjectView(R.id.selectCheckBox1)
	private CheckBox selectCheckBox1;
	/**
	 * Checked for WeChat pay; kept exclusive with the other two boxes by clickListener.
	 */
	@InjectView(R.id.selectCheckBox2)
	private CheckBox selectCheckBox2;
	/**
	 * Checked for the "aliPay" type, which the pay button rejects as unsupported.
	 */
	@InjectView(R.id.selectCheckBox3)
	private CheckBox selectCheckBox3;
	
	/** 确认支付    **/
	@InjectView(R.id.payBtn)
	private Button payBtn;
	
	/**
	 * Phone-billing row; a tap on it acts the same as a tap on selectCheckBox1.
	 */
	@InjectView(R.id.phonepay)
	private RelativeLayout phonepay;
	
	/** 微信支付      */
	@InjectView(R.id.weixinpay)
	private RelativeLayout weixinpay;
	
	/** 支付宝支付  */
	@InjectView(R.id.alipay)
	private RelativeLayout alipay;
	
	/** 支付手机号码  */
	@InjectView(R.id.payPhoneNum)
	private TextView payPhoneNum;
	
	/** 套餐选择       */
	@InjectView(R.id.serviceRadio1)
	private RadioGroup serviceRadio1;
	/**
	 * Holds btn3 and btn4; checkChangeListener clears it when btn1 or btn2 is checked, so the two
	 * groups act as one choice.
	 */
	@InjectView(R.id.serviceRadio2)
	private RadioGroup serviceRadio2;
	/**
	 * Each package button stores its service id as its tag, and checkChangeListener reads that tag
	 * into serviceId.
	 */
	@InjectView(R.id.btn1)
	private RadioButton btn1;
	@InjectView(R.id.btn2)
	private RadioButton btn2;
	@InjectView(R.id.btn3)
	private RadioButton btn3;
	@InjectView(R.id.btn4)
	private RadioButton btn4;
	
	/** 选择的服务费类型    */
	private String serviceId;
	/** 支付方式  */
	private String payType;
	
	/**
	 * Shows the charged phone number; visible only while payType is "phonePay".
	 */
	@InjectView(R.id.payPhoneLayout)
	private RelativeLayout payPhoneLayout;
	
	/** 可选服务费   */
	private String serviceIds;
	
	/**
	 * Column from the launching Intent; supplies the logo, name, price and name maps and service
	 * ids, and is reopened after a successful payment.
	 */
	private Column column;
	
	/**
	 * Set from PayUtils.getIpAddress on each pay click; an empty value stops the request.
	 */
	private String payIp;
	/**
	 * A fresh UUID for each pay attempt, sent with the pre-order request.
	 */
	private String payInfoId;
	/**
	 * Price of the chosen package in yuan, i.e. the cents value from priceMap divided by 100.0.
	 */
	private double amount;
	
	/**服务录入来源**/
	public String fromType;
	
	/**
	 * Service id to price in cents; values are cast to Integer when read. Replaced by the column's
	 * map in initWidgets.
	 */
	private Map<String, Object> priceMap = new HashMap<String, Object>();
	/**
	 * Service id to package name; only checked in phone pay for the character "年" to pick the
	 * yearly label.
	 */
	private Map<String, Object> nameMap = new HashMap<String, Object>();
	/**
	 * True while a pre-order request is in flight, so further pay clicks are ignored until a
	 * callback resets it.
	 */
	private boolean isLoading;
	/** 订单额外id */
	public String extralId;
	/**
	 * False after the activity stops while not in the foreground; onResume then re-queries a
	 * stored order once and sets it back to true.
	 */
	private boolean isAlive;
	/** 是否已经显示过支付提示 */
	private boolean isShowDia;
	/**
	 * Cache key from the Intent; after a successful payment in the default case it is cached with
	 * value 1.
	 */
	private String code;
	
	/**
	 * Set from the Intent; after payment it reloads the user, uploads a cached head icon and opens
	 * the main frame.
	 */
	boolean isWxLogin;
	/**
	 * Set from the Intent; after payment it clears the cached service info and returns to the main
	 * frame.
	 */
	boolean isWxContinuePay;
	/** 换过套餐之后的微信预支付的oldWareId */
	private String oldWareId;
	/**
	 * Number billed for phone pay; starts as the logged-in user's phone and can be replaced
	 * through ChangePayPhoneActivity.
	 */
	private String chargeNumber;
	/**
	 * Request code matched in onActivityResult for the pay-phone change screen.
	 */
	private static final int CHANGE_PAY_PHONE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_pay);
		// All launch options come from the Intent extras; column must be present, because
		// initWidgets reads it without a null check.
		code = getIntent().getStringExtra("code");
		fromType = getIntent().getStringExtra("fromType");
		isWxLogin = getIntent().getBooleanExtra("isWxLogin", false);
		isWxContinuePay = getIntent().getBooleanExtra("isWxContinuePay", false);
		column = (Column)getIntent().getSerializableExtra("column");
		oldWareId = getIntent().getStringExtra("oldWareId");
		// A missing oldWareId becomes the empty string, which is what the first pre-order request
		// then sends.
		if (Validators.isEmpty(oldWareId)) {
			oldWareId = "";
		}
		initWidgets();
	
	}
	
	/**
	 * 初始化
	 */
	private void initWidgets() {
		// Allows the "支付成功" dialog once; each success path sets it to false after showing the
		// dialog.
		isShowDia = true;
		title.setText("支付详情");
		
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		// The alipay row starts hidden, and neither fromType branch below shows it.
		alipay.setVisibility(View.GONE);
		rightBtn.setVisibility(View.GONE);
		
		// The default drawable is decoded only when the column has a picture URL; otherwise the
		// logo keeps its layout image.
		if(!Validators.isEmpty(column.getPictureUrl())){
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.img_app108_default);
			AnBitmapUtilsFace.display(appLogo, column.getPictureUrl(), bitmap,bitmap, true);
		}
		// Every later price lookup divides the Integer cents value by 100.0, e.g. 1200 becomes
		// 12.0 before formatting.
		priceMap = column.getPriceMap();
		nameMap = column.getNameMap();
		appName.setText(column.getSource());		
		phonepay.setOnClickListener(clickListener);
		payPhoneNum.setText(getLoginedUser().getPhone());
		// chargeNumber must match the shown number; onActivityResult updates both together.
		chargeNumber = getLoginedUser().getPhone();
		payPhoneBtn.setVisibility(View.GONE);
		payPhoneBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// The result comes back through onActivityResult under CHANGE_PAY_PHONE.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(PayActivity.this, ChangePayPhoneActivity.class);
				startActivityForResult(intent, CHANGE_PAY_PHONE);
			}
		});
		weixinpay.setOnClickListener(clickListener);
		alipay.setOnClickListener(clickListener);
		selectCheckBox1.setOnClickListener(clickListener);
		selectCheckBox2.setOnClickListener(clickListener);
		selectCheckBox3.setOnClickListener(clickListener);
		btn1.setOnCheckedChangeListener(checkChangeListener);
		btn2.setOnCheckedChangeListener(checkChangeListener);
		btn3.setOnCheckedChangeListener(checkChangeListener);
		
		// Phone pay offers at most two packages, both in serviceRadio1: btn1 for the column's
		// service and btn2 for its yearly service. serviceRadio2 is hidden.
		if("1".equals(fromType)){
			//手机支付
			payType = "phonePay";
			phonepay.setVisibility(View.VISIBLE);
			payPhoneLayout.setVisibility(View.VISIBLE);
			weixinpay.setVisibility(View.GONE);
			alipay.setVisibility(View.GONE);
			selectCheckBox1.setChecked(true);
			serviceId = column.getServiceId();
			// With no service id, btn1 stays invisible and is not checked, so the pay button shows
			// "请选择套餐" until btn2 is chosen.
			if (Validators.isEmpty(serviceId)) {
				btn1.setVisibility(View.INVISIBLE);
			} else if (priceMap != null && nameMap != null) {
				// Example: a price of 500 becomes 5.0 and is labelled per year if the package name
				// contains "年", otherwise per month.
				double price = (Integer)priceMap.get(serviceId) / 100.0;
				String name = (String)nameMap.get(serviceId);
				if (!Validators.isEmpty(name) && name.contains("年")) {
					btn1.setText(SecurityUtils.formatDouble(price) + "元/年");
				} else {
					btn1.setText(SecurityUtils.formatDouble(price) + "元/月");
				}
				btn1.setTag(column.getServiceId());
				// setChecked fires checkChangeListener, which clears serviceRadio2 and sets
				// serviceId from the tag again.
				btn1.setChecked(true);
			}
			String yearServiceId = column.getYearServiceId();
			if (Validators.isEmpty(yearServiceId)) {
				btn2.setVisibility(View.INVISIBLE);
			} else {
				// btn2 is always labelled per year and is not pre-checked, so btn1 stays the
				// default choice when both exist.
				double price = (Integer)priceMap.get(yearServiceId) / 100.0;
				btn2.setText(SecurityUtils.formatDouble(price) + "元/年");
				btn2.setTag(yearServiceId);
			}
			
			serviceRadio2.setVisibility(View.GONE);
		}
		
		if("2".equals(fromType)){
			//微信支付
			phonepay.setVisibility(View.GONE);
			payPhoneLayout.setVisibility(View.GONE);
			weixinpay.setVisibility(View.VISIBLE);
			
			serviceIds = column.getServiceIds();
			
			if (!Validators.isEmpty(serviceIds)) {// 三个套餐编号，"0" 表示没有该套餐
				// Example: "101,0,103" shows btn1 (101, checked), hides btn2 but keeps its space,
				// and shows btn3 (103) unchecked.
				String[] str = serviceIds.split(",");
				if (str.length == 3) {
					// serviceId starts as the first entry even when it is "0". A later setChecked
					// on btn2 or btn3 replaces it through the listener, and if all three are "0"
					// the pay button rejects "0".
					serviceId = str[0];
					selectCheckBox2.setChecked(true);
					payType = "wxPay";
					if ("0".equals(str[0])) {
						btn1.setVisibility(View.GONE);
					} else {
						btn1.setVisibility(View.VISIBLE);
						double price = (Integer)priceMap.get(str[0]) / 100.0;
						btn1.setText(SecurityUtils.formatDouble(price) + "元/3个月");
						btn1.setTag(str[0]);
						btn1.setChecked(true);
					}
					if ("0".equals(str[1])) {
						btn2.setVisibility(View.INVISIBLE);
					} else {
						btn2.setVisibility(View.VISIBLE);
						double price = (Integer)priceMap.get(str[1]) / 100.0;
						btn2.setText(SecurityUtils.formatDouble(price) + "元/6个月");
						btn2.setTag(str[1]);
						// btn2 is checked only when btn1 is not, and btn3 below only when neither
						// is, so the first package offered becomes the default.
						if (!btn1.isChecked()) {
							btn2.setChecked(true);
						}
					}
					if ("0".equals(str[2])) {
						btn3.setVisibility(View.GONE);
					} else {
						btn3.setVisibility(View.VISIBLE);
						double price = (Integer)priceMap.get(str[2]) / 100.0;
						btn3.setText(SecurityUtils.formatDouble(price) + "元/12个月");
						btn3.setTag(str[2]);
						if (!btn1.isChecked() && !btn2.isChecked()) {
							btn3.setChecked(true);
						}
					}
					// btn4 is never offered on this path.
					btn4.setVisibility(View.INVISIBLE);
					// A row whose buttons are both hidden is removed completely so it leaves no
					// empty space.
					if ((btn1.getVisibility() == View.INVISIBLE || btn1.getVisibility() == View.GONE) && 
							(btn2.getVisibility() == View.INVISIBLE || btn2.getVisibility() == View.GONE)) {
						serviceRadio1.setVisibility(View.GONE);
					}
					if ((btn3.getVisibility() == View.INVISIBLE || btn3.getVisibility() == View.GONE) && 
							(btn4.getVisibility() == View.INVISIBLE || btn4.getVisibility() == View.GONE)) {
						serviceRadio2.setVisibility(View.GONE);
					}
				} else {
					// On a malformed list, serviceId and payType stay unset, so the pay button
					// stops at the package check.
					ToastUtils.displayTextShort(PayActivity.this, "应用套餐维护信息异常");
				}
			} else {
				ToastUtils.displayTextShort(PayActivity.this, "获取套餐信息异常，请重试");
			}
		}
		
		payBtn.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				// Blocks a second pre-order while one is pending; both task callbacks reset the
				// flag.
				if (isLoading) {
					return;
				}
				if (!ContextUtils.hasNetwork(PayActivity.this)) {
					ToastUtils.displayTextShort(PayActivity.this, "网络异常，请重试");
					return;
				}
				// A new IP and payment id are taken on each attempt, before any validation.
				payIp = PayUtils.getIpAddress();
				payInfoId = UUIDUtils.createId();
				// The serviceId check comes before the priceMap lookup, so the lookup only runs
				// for a selected package.
				if ("0".equals(serviceId) || Validators.isEmpty(serviceId)) {
					ToastUtils.displayTextShort(PayActivity.this, "请选择套餐");
					return;
				}
				amount = (Integer)priceMap.get(serviceId) / 100.0;
				// Any missing IP, non-positive amount or unset payType ends the attempt with a
				// generic parameter error.
				if (Validators.isEmpty(payIp) || amount <= 0 || Validators.isEmpty(payType)) {
					ToastUtils.displayTextShort(PayActivity.this, "参数错误，请重试");
				} else {
					if ("aliPay".equals(payType)) {
						ToastUtils.displayTextShort(PayActivity.this, "暂不支持，请选择其他支付方式");
					} else if (!checkWx() && "wxPay".equals(payType)) {
						ToastUtils.displayTextShort(PayActivity.this, "未安装微信或微信版本过低");
					} else {
						isLoading = true;
						GetPreOrderTask task = new GetPreOrderTask(PayActivity.this, true,
								payIp, amount, serviceId, payType, payInfoId, chargeNumber, oldWareId);
						task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
							@Override
							public void successCallback(Result result) {
								isLoading = false;
								if ("wxPay".equals(payType)) {
									// extralId and oldWareId are kept so that onResume can query
									// this order if the user leaves and returns; the new oldWareId
									// is sent with the next pre-order.
									PayEntity entity = (PayEntity)result.getObject();
									extralId = entity.getExtralId();
									oldWareId = entity.getOldWareId();
									doWXPay(entity);
								} else if ("phonePay".equals(payType)) {
									// Phone pay ends here: the user confirms by SMS reply, and no
									// order query follows in this screen.
									CommonOneBtnDialog dialog = new CommonOneBtnDialog(PayActivity.this
											, R.style.dialog, "您的请求已提交，请回复二次确认短信"
											, "确定", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
								}
							}
						});
						task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
							@Override
							public void failCallback(Result result) {
								isLoading = false;
								ToastUtils.displayTextShort(PayActivity.this, result.getMessage());
							}
						});
						task.execute(new Params(getLoginedUser()));
					}
				}
			}
		});
	}
	
	/**
	 * 检查微信是否支持
	 * 
	 * @return 是否支持微信支付
	 */
	public boolean checkWx() {
		// Initialises WXPay with the application channel id before asking it whether payment is
		// possible.
		WXPay.init(getApplicationContext(), "WECHAT_APP_ID_PLACEHOLDER");// 应用渠道id
		return WXPay.check();
	}
	
	/**
	 * 调用微信sdk进行支付
	 * 
	 * @param entity
	 */
	private void doWXPay(PayEntity entity) {
		// The order id is captured now, so the query below is unaffected when extralId is cleared
		// later.
		final String payId = entity.getExtralId();
		WXPay.getInstance().doPay(entity, new WXPay.WXPayResultCallBack() {

			@Override
			public void onSuccess() {// 支付成功
				// The server is asked to confirm the order; there is no fail callback, so a failed
				// query shows nothing.
				QueryOrderTask task = new QueryOrderTask(PayActivity.this, false, payId, oldWareId);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					
					@Override
					public void successCallback(Result result) {
						getLoginedUser().setApplyState(true);
						// onResume runs the same dialog for a returning user; this flag stops it
						// from appearing twice.
						if (isShowDia) {
							ToastUtils.displayTextShort(PayActivity.this, "支付成功");
							CommonOneBtnDialog dialog = new CommonOneBtnDialog(PayActivity.this
									, R.style.dialog, "支付成功", "确定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface arg0, int which) {
											// The dialog button leads to one of three outcomes,
											// chosen by launch flags in this order: WeChat login,
											// continued payment, or reopening the paid column.
											if (isWxLogin) {
												// A head icon path cached under accountId plus
												// "*headIcon" is uploaded only if the file still
												// exists.
												String key = getLoginedUser().getAccountId() + "*headIcon";
												String url = (String) CacheUtils.getObjectFromCache(key);
												if (!Validators.isEmpty(url) && new File(url).exists()) {
													uploadHead(url);
												}
												// Only this task leads to the main frame, and only
												// when it succeeds; on failure its message is shown
												// and the user stays here.
												GetLoginUserInfoTask task = new GetLoginUserInfoTask(PayActivity.this);
												task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
													@Override
													public void successCallback(Result result) {
														ActivityManager.finishAllActivities();
														Intent intent = new Intent();
														intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
														intent.setClass(PayActivity.this, FrameMainActivity.class);
														startActivity(intent);
														overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);	
													}
												});
												task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
													@Override
													public void failCallback(Result result) {
														ToastUtils.displayTextShort(PayActivity.this, result.getMessage());
													}
												});
												task.execute(new Params(getLoginedUser()));
												// The login log, module fetch and school-state fetch
												// start without waiting for the user info task
												// above.
												SzxyHttpUtils.logLogin(PayActivity.this,getLoginedUser(),getLoginedUser().getAccountId());
												GetMpModuleTask moduleTask = new GetMpModuleTask(PayActivity.this, false);
												moduleTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
													@Override
													public void successCallback(Result result) {
														CacheUtils.setObjectToCache("mp.module", (Map) result.getObject());// 放入缓存
													}
												});
												moduleTask.execute(new Params(getLoginedUser()));
												
												GetChangeSchoolStateTask changeSchoolTask = new GetChangeSchoolStateTask(PayActivity.this, false);//获取切换学校信息
												changeSchoolTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
													
													@Override
													public void successCallback(Result result) {
														CacheUtils.setObjectToCache("user.dto", (UserDto) result.getObject());//放入缓存
													}
												});
												changeSchoolTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
													
													@Override
													public void failCallback(Result arg0) {
													}
												});
												changeSchoolTask.execute(new Params(getLoginedUser()));
												/**** 获取用户的通讯录信息 ****/
												Set<String> hasPinyinAccountIds = new HashSet<String>();
												List<MsgGroupMember> list = new ArrayList<MsgGroupMember>();
												// Stores the user as a member of their own class
												// group and adds their account to the user model.
												list.add(new MsgGroupMember(getLoginedUser().getClassId(), getLoginedUser().getAccountId()));
												new MsgGroupMemberDaoAdapter().insertGroupMembersByDelAdd(list);
												hasPinyinAccountIds.add(getLoginedUser().getAccountId());
												UserModel userModel = new UserModel(PayActivity.this);
												userModel.addNotExistUserByAccountIds(loginedUser, ArrayUtils.toArray(hasPinyinAccountIds));
											} else if (isWxContinuePay) {
												ToastUtils.displayTextShort(PayActivity.this, "订购成功");
												extralId = "";
												oldWareId = "";
												// Clears the cached service info for this account,
												// so the new subscription is loaded again.
												CacheUtils.clearAll("user.service.info" + getLoginedUser().getAccountId());
												ActivityManager.finishAllActivities();
												Intent intent = new Intent();
												intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
												intent.setClass(PayActivity.this, FrameMainActivity.class);
												startActivity(intent);
												overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);	
											} else {
												// Caches the column code as paid, then reopens the
												// column in a web view; sharing is disabled unless
												// the column source equals "找TA".
												CacheUtils.setObjectToCache(code, 1);
												extralId = "";
												boolean disableShare = !column.getSource().equals("找TA");
												CpWebViewActivity.actionStart(PayActivity.this, true, column, disableShare);
												finish();
											}
										}
									});
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							// Cleared after the dialog is shown, so a later query result from
							// onResume shows no second dialog.
							isShowDia = false;
						}
					}
				});
				task.execute(new Params(getLoginedUser()));
			}

			@Override
			public void onError(int errCode, String orderId) {
				// Error codes 1 to 3 mark the order with state "0" and clear extralId so onResume
				// will not query it; any other code is ignored.
				switch (errCode) {
				case 1:// 微信版本过低
					changeResult(orderId);
					extralId = "";
					ToastUtils.displayTextShort(PayActivity.this, "未安装微信或微信版本过低");
					break;
				case 2:// 参数错误
					changeResult(orderId);
					extralId = "";
					ToastUtils.displayTextShort(PayActivity.this, "参数错误");
					break;
				case 3:// 支付失败
					changeResult(orderId);
					extralId = "";
					ToastUtils.displayTextShort(PayActivity.this, "支付失败");
					break;

				default:
					break;
				}
			}

			@Override
			public void onCancel(String arg0) {
				// extralId is not cleared on cancel, so onResume may still query this order after
				// the user returns.
				ToastUtils.displayTextShort(PayActivity.this, "支付取消");
			}
		});
	}
	
	/** 更改支付结果  */
	public void changeResult(String orderId) {
		// Sends state "0" for the order; both callbacks are empty, so the outcome is not shown to
		// the user.
		ChangeOrderStateTask task = new ChangeOrderStateTask(this, true, orderId, "0");
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			
			@Override
			public void successCallback(Result result) {
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			
			@Override
			public void failCallback(Result arg0) {
			}
		});
		task.execute(new Params(getLoginedUser()));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// isAlive is cleared only when DisplayUtils reports the app as not in the foreground.
		if (!DisplayUtils.isForeground(this)) {
			isAlive = false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isAlive starts false, so the first resume also checks here; extralId is still empty
		// then, so no query is sent.
		if (!isAlive) {
			// Both ids must be set, and they are set only after a successful WeChat pre-order.
			if (!Validators.isEmpty(extralId) && !Validators.isEmpty(oldWareId)) {
				QueryOrderTask task = new QueryOrderTask(PayActivity.this, true, extralId, oldWareId);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					
					@Override
					public void successCallback(Result result) {
						if (isShowDia) {
							ToastUtils.displayTextShort(PayActivity.this, "支付成功");
							CommonOneBtnDialog dialog = new CommonOneBtnDialog(PayActivity.this
									, R.style.dialog, "支付成功", "确定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (isWxLogin) {
												String key = getLoginedUser().getAccountId() + "*headIcon";
												String url = (String) CacheUtils.getObjectFromCache(key);
												if (!Validators.isEmpty(url) && new File(url).exists()) {
													uploadHead(url);
												}
												GetLoginUserInfoTask task = new GetLoginUserInfoTask(PayActivity.this);
												task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
													@Override
													public void successCallback(Result result) {
														ActivityManager.finishAllActivities();
														Intent intent = new Intent();
														intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
														intent.setClass(PayActivity.this, FrameMainActivity.class);
														startActivity(intent);
														overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);	
													}
												});
												task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
													@Override
													public void failCallback(Result result) {
														ToastUtils.displayTextShort(PayActivity.this, result.getMessage());	
													}
												});
												task.execute(new Params(getLoginedUser()));
												SzxyHttpUtils.logLogin(PayActivity.this,getLoginedUser(),getLoginedUser().getAccountId());
												GetMpModuleTask moduleTask = new GetMpModuleTask(PayActivity.this, false);
												moduleTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
													@Override
													public void successCallback(Result result) {
														CacheUtils.setObjectToCache("mp.module", (Map) result.getObject());// 放入缓存
													}
												});
												moduleTask.execute(new Params(getLoginedUser()));
												
												GetChangeSchoolStateTask changeSchoolTask = new GetChangeSchoolStateTask(PayActivity.this, false);//获取切换学校信息
												changeSchoolTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
													@Override
													public void successCallback(Result result) {
														CacheUtils.setObjectToCache("user.dto", (UserDto) result.getObject());//放入缓存
													}
												});
												changeSchoolTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
													@Override
													public void failCallback(Result arg0) {
													}
												});
												changeSchoolTask.execute(new Params(getLoginedUser()));
												/**** 获取用户的通讯录信息 ****/
												Set<String> hasPinyinAccountIds = new HashSet<String>();
												List<MsgGroupMember> list = new ArrayList<MsgGroupMember>();
												list.add(new MsgGroupMember(getLoginedUser().getClassId(), getLoginedUser().getAccountId()));
												new MsgGroupMemberDaoAdapter().insertGroupMembersByDelAdd(list);
												hasPinyinAccountIds.add(getLoginedUser().getAccountId());
												UserModel userModel = new UserModel(PayActivity.this);
												userModel.addNotExistUserByAccountIds(loginedUser, ArrayUtils.toArray(hasPinyinAccountIds));
											} else if (isWxContinuePay) {
												ToastUtils.displayTextShort(PayActivity.this, "订购成功");
												extralId = "";
												oldWareId = "";
												CacheUtils.clearAll("user.service.info" + getLoginedUser().getAccountId());
												ActivityManager.finishAllActivities();
												Intent intent = new Intent();
												intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
												intent.setClass(PayActivity.this, FrameMainActivity.class);
												startActivity(intent);
												overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);	
											} else {
												CacheUtils.setObjectToCache(code, 1);
												extralId = "";
												boolean disableShare = !column.getSource().equals("找TA");
												CpWebViewActivity.actionStart(PayActivity.this, true, column, disableShare);
												finish();
											}
										}
									});
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							isShowDia = false;
						}
					}
				});
				task.execute(new Params(getLoginedUser()));
				// extralId is cleared as soon as the query starts, so each stored order is queried
				// at most once from here; isAlive stays false if nothing was stored.
				extralId = "";
				isAlive = true;
			}
		}
	}
	
	/** 上传头像 */
	private void uploadHead(final String saveUrl) {
		// Sends a multipart POST with accountId, the image file and a signature, and the response
		// handler updates local state.
		String accountId = getLoginedUser().getAccountId();
		RequestParams params = new RequestParams();
		params.put("accountId", accountId);
		// If the file is missing, a toast is shown and the request is still sent without the file.
		try {
			params.put("fileItem", new File(saveUrl));// 头像文件
		} catch (FileNotFoundException e) {
			LogUtils.error("文件不存在", e);
			ToastUtils.displayTextShort(PayActivity.this, "文件不存在");
		}
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("accountId", accountId);
		// The signature is computed from a map holding only accountId, and only when accountId is
		// non-empty.
		if (!Validators.isEmpty(accountId)) {	// 安全
			String key = SecurityUtils.getHttpParamsSecuryKey(rawParams, accountId);
			params.put("securyKey", key);
		}
		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = ApplicationConfigHelper.getMpwebUrl() + "/user/uploadHeadIcon.htm";
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	String responseString) {
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					// A response without "success" throws JSONException, which is caught and only
					// printed.
					String success = jsonObject.getString("success");
					// On success the new path is stored in the logged-in user and the last-login
					// record, image caches and the cached path are cleared so the file is not
					// uploaded again, and the other screens are told by broadcast.
					if ("1".equals(success)) {// 上传成功
						getLoginedUser().setHeadIcon(saveUrl);// 设置更改后的头像路径
						UserDto userDto = ApplicationConfigHelper.getLastLoginedUserInfo(PayActivity.this);
						userDto.setHeadIcon(saveUrl);
						// 更改头像后清除所有图片的缓存
						AnBitmapUtilsFace.clearCache();
						CacheUtils.clearAll(getLoginedUser().getAccountId() + "*headIcon");
						Intent headIntent = new Intent("change_headicon_broadcast");
						sendBroadcast(headIntent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Upload failures are ignored.
			@Override
			public void onFailure(int statusCode, Header[] headers,	String responseString,Throwable throwable) {
			}
		};
		httpClient.post(url, params, handler);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result from the pay-phone screen with data is used; the new number is
		// shown and billed on the next phone-pay request.
		if (requestCode == CHANGE_PAY_PHONE && resultCode == RESULT_OK) {
			if (data != null) {
				String payPhone = data.getStringExtra("payPhone");
				payPhoneNum.setText(payPhone);
				chargeNumber = payPhone;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Makes btn1..btn4 one exclusive choice across two RadioGroups by clearing the other group.
	 * The clearCheck events come with isChecked false and are ignored, so serviceId always holds
	 * the tag of the last button checked.
	 */
	CheckBox.OnCheckedChangeListener checkChangeListener = new CheckBox.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.btn1:
				if (isChecked) {
					serviceRadio2.clearCheck();
					serviceId = (String) btn1.getTag();
				}
				break;
			case R.id.btn2:
				if (isChecked) {
					serviceRadio2.clearCheck();
					serviceId = (String) btn2.getTag();
				}
				break;
			case R.id.btn3:
				if (isChecked) {
					serviceRadio1.clearCheck();
					serviceId = (String) btn3.getTag();
				}
				break;
			case R.id.btn4:
				if (isChecked) {
					serviceRadio1.clearCheck();
					serviceId = (String) btn4.getTag();
				}
				break;
			}
		}
	};
	
	/**
	 * Each payment row shares a case with its checkbox, so tapping either one checks exactly one
	 * box, sets payType and shows the phone layout only for phone pay.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.phonepay:
			case R.id.selectCheckBox1:
				selectCheckBox1.setChecked(true);
				selectCheckBox2.setChecked(false);
				selectCheckBox3.setChecked(false);
				payPhoneLayout.setVisibility(View.VISIBLE);
				payType = "phonePay";
				break;
			case R.id.weixinpay:
			case R.id.selectCheckBox2:
				selectCheckBox1.setChecked(false);
				selectCheckBox2.setChecked(true);
				selectCheckBox3.setChecked(false);
				payPhoneLayout.setVisibility(View.GONE);
				payType = "wxPay";
				break;
			case R.id.alipay:
			case R.id.selectCheckBox3:
				selectCheckBox1.setChecked(false);
				selectCheckBox2.setChecked(false);
				selectCheckBox3.setChecked(true);
				payPhoneLayout.setVisibility(View.GONE);
				payType = "aliPay";
				break;
			}
		}
	};
}
