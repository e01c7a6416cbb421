/*
 * Shows the yearly renewal offer for the user's ordered fee service and starts the payment.
 * onCreate reads the ordered service from a cache keyed by account id, and initWigets fills the
 * price, discount and period texts from it. The confirm button then builds a ClientPayConfig, a
 * signed request and an AlipayClient to pay. On success the dialog moves the service period
 * forward one year, redraws it and writes the service back under the same cache key, so the next
 * visit starts from the renewed period. oldPrice, preferentialPrice and payInfoId are shared
 * between setup and the click handler.
 */
package net.quatenex.szxy.nx.android.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.entity.FeeServiceUser;
import net.quatenex.szxy.nx.android.pay.api.AlipayClient;
import net.quatenex.szxy.nx.android.pay.api.PayCallBack;
import net.quatenex.szxy.nx.android.pay.api.PayResult;
import net.quatenex.szxy.nx.android.pay.util.http.RequestParams;
import net.quatenex.szxy.nx.android.util.AlertDialogUtils;
import net.quatenex.szxy.nx.android.util.CacheUtils;
import net.quatenex.szxy.nx.android.util.DateUtils;
import net.quatenex.szxy.nx.android.util.SecurityUtils;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class PayActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.discountText)
    private TextView discountText;
    @InjectView(R.id.btnConfirmPay)
    private Button btnConfirmPay;
    @InjectView(R.id.payPromptText)
    private TextView payPromptText;
    @InjectView(R.id.payYearText)
    private TextView payYearText;
    @InjectView(R.id.explanText)
    private TextView explanText;

    @InjectView(R.id.selectPayCheckBox)
    private CheckBox selectPayCheckBox;

    @InjectView(R.id.paymentText)
    private TextView paymentText;
    // 已订购的套餐；
    private FeeServiceUser orderFeeService;

    // 交易号
    private String payInfoId;
    // 原价
    private double oldPrice;
    // 优惠价
    private double preferentialPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_online);

        // The key is the fixed prefix plus the account id. The success handler writes back under
        // the same key, so the two must change together; the null check in initWigets handles a
        // missing entry.
        orderFeeService = (FeeServiceUser) CacheUtils.getObjectFromCache("ordered.fee.service"
                + getLoginedUser().getAccountId());

        initWigets();

    }

    private void initWigets() {
        title.setText("在线支付");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        explanText.setText(// 说明
        "说明：\r\n" + "1、包年成功后，从次月开始生效，时长为12个月。\r\n" + "2、如需修改套餐请联系400-000-0000。");
        // Texts and prices are filled only when a service exists and has a fee service; otherwise
        // oldPrice and preferentialPrice stay 0.
        if (null != orderFeeService && orderFeeService.isHasFeeService()) {

            // Integer division drops the remainder, so a price of 1050 gives 10.
            int monthPrice = orderFeeService.getPrice() / 100;

            TextViewHtmlUtils.setTextByHtml(payPromptText,
            // 尊敬的用户，您好！您订购的套餐
                    "尊敬的用户，您好！您订购的套餐“" +
                    // 红色
                            "<font color='#ff0000'>" +
                            // 价格
                            String.valueOf(monthPrice) + '元' +
                            // &nbsp;&nbsp;
                            "&nbsp;&nbsp;" + orderFeeService.getServiceName() + "</font>”" +
                            // 家校互联目前推出包年打折续费业务，欢迎在线支付！
                            "家校互联目前推出包年打折续费业务，欢迎在线支付！");
            // With monthPrice 10 this gives 90. preferentialPrice multiplies it by the discount,
            // so 0.8 gives 72.0, and that same product is both shown and sent as
            // preferentialPrice.
            oldPrice = monthPrice * 9;// 原价
            preferentialPrice = oldPrice * orderFeeService.getYearPayDiscount();
            paymentText.setText("￥" + preferentialPrice);
            // The discount factor times 10 gives the 折 figure, so 0.8 is shown as 8 after the
            // original price.
            discountText.setText(oldPrice + "元" + "（" + orderFeeService.getYearPayDiscount() * 10 + "折）");
            payYearText.setText("包年时间为："
                    + DateUtils.date2String(orderFeeService.getStartTime(), "yyyy-MM-dd") + "至"
                    + DateUtils.date2String((orderFeeService.getEndTime()), "yyyy-MM-dd"));
        }
        btnConfirmPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 是否选中
                if (selectPayCheckBox.isChecked()) {
                    // The id is created once and reused by every later click until the success
                    // dialog clears it. A retry after a failure, or a second tap, therefore sends
                    // the same payInfoId.
                    if (Validators.isEmpty(payInfoId)) {
                        payInfoId = UUIDUtils.createId();
                    }
                    String webUrl = getLoginedUser().getWebsiteConfig().getEtohUrl();
                    // Both endpoints hang off the user's etoh base URL; ClientPayConfig only
                    // returns them to the pay client.
                    ClientPayConfig clientConfig = new ClientPayConfig(webUrl + "/pay/checkSign.htm", webUrl
                            + "/pay/createOrder.htm");
                    clientConfig.setPayCallBack(new PayCallBack() {
                        @Override
                        public void onSuccess(Activity activity, PayResult result) {
                            AlertDialogUtils.displayAlert4SingleButton(PayActivity.this, "温馨提示", "您已订购包年成功，感谢您的支持，您的服务到期时间为"
                                    + DateUtils.date2String(orderFeeService.getEndTime(), "yyyy-MM-dd") + "。", "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 续期后，更新服务范围
                                            orderFeeService.setStartTime(DateUtils.addDay(orderFeeService.getEndTime(), 1));
                                            orderFeeService.setEndTime(DateUtils.addYear(orderFeeService.getEndTime(), 1));
                                            // Clearing the id makes the next payment create a
                                            // fresh one, and unchecking the box makes the user
                                            // confirm again.
                                            payInfoId = null;
                                            selectPayCheckBox.setChecked(false);
                                            payYearText.setText("包年时间为："
                                                    + DateUtils.date2String(orderFeeService.getStartTime(), "yyyy-MM-dd")
                                                    + "至"
                                                    + DateUtils.date2String((orderFeeService.getEndTime()), "yyyy-MM-dd"));
                                            // Saves the extended period so onCreate shows it next
                                            // time.
                                            CacheUtils.setObjectToCache("ordered.fee.service"
                                                    + getLoginedUser().getAccountId(), orderFeeService);
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(Activity activity, short errcode) {
                            ToastUtils.displayTextShort(PayActivity.this, "续费失败，请重试");
                        }
                    });
                    // The key is computed over these five values plus the account id, and the same
                    // values are sent below with it. Any parameter change must be made in both
                    // maps, or the key will not match what is sent.
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("accountId", getLoginedUser().getAccountId());
                    paramsMap.put("payInfoId", payInfoId);
                    paramsMap.put("serviceId", String.valueOf(orderFeeService.getServiceId()));
                    paramsMap.put("oldPrice", String.valueOf(oldPrice));
                    paramsMap.put("preferentialPrice", String.valueOf(preferentialPrice));
                    String securyKey = SecurityUtils.getHttpParamsSecuryKey(paramsMap, getLoginedUser().getAccountId());

                    AlipayClient alipayClient = new AlipayClient(clientConfig, PayActivity.this);
                    RequestParams params = new RequestParams();
                    params.put("accountId", getLoginedUser().getAccountId());
                    params.put("payInfoId", payInfoId);
                    params.put("serviceId", String.valueOf(orderFeeService.getServiceId()));
                    params.put("oldPrice", String.valueOf(oldPrice));
                    params.put("preferentialPrice", String.valueOf(preferentialPrice));
                    params.put("securyKey", securyKey);
                    // The request carries the five values plus securyKey; the outcome reaches the
                    // PayCallBack set on clientConfig.
                    alipayClient.pay(params);
                } else {
                    ToastUtils.displayTextShort(PayActivity.this, "请先勾选支付项目");
                }
            }
        });
    }

}
