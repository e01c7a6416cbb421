/*
 * Lets the user choose phone payment ("1") or other payment ("2") for a fee item, then opens
 * PayActivity with the item code, the chosen fromType and the Column received in the intent, and
 * finishes itself. The rows and checkboxes share one listener that keeps exactly one box checked
 * and fromType in step with it. The other-payment row is hidden when the column's serviceIds is
 * empty or consists of three "0" entries.
 */
package net.quatenex.szxy.nx.android.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.winupon.andframe.bigapple.ioc.InjectView;
import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.BaseActivity;
import net.quatenex.szxy.nx.android.entity.Column;

/**
 * 选择支付方式页面，支持手机支付与其他支付两种方式<br>
 * 
 */
public class ChoosePayTypeActivity extends BaseActivity {
	private @InjectView(R.id.returnBtn) Button returnBtn;
	private @InjectView(R.id.title) TextView title;
	private @InjectView(R.id.rightBtn) Button rightBtn;
	private @InjectView(R.id.phonepay) RelativeLayout phonepay;
	private @InjectView(R.id.phonePayBox) CheckBox phonePayBox;
	private @InjectView(R.id.otherPay) RelativeLayout otherPay;
	private @InjectView(R.id.otherPayBox) CheckBox otherPayBox;
	private @InjectView(R.id.btnNext) Button btnNext;
	/**
	 * 费项代号
	 */
	private String code;
	/**
	 * 缴费方式：1.手机支付；2.其他支付
	 */
	private String fromType;
	/**
	 * Read from the intent as a Serializable; initWidgets calls getServiceIds on it, so the
	 * "column" extra has to be present.
	 */
	private Column column;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_pay_type);

		code = getIntent().getStringExtra("code");
		column = (Column) getIntent().getSerializableExtra("column");
		initWidgets();
	}

	private void initWidgets() {
		title.setText("选择支付方式");
		returnBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		// Phone payment is preselected with fromType "1", so Next works even if the user never
		// taps an option.
		phonePayBox.setChecked(true);
		fromType = "1";
		phonepay.setOnClickListener(clickListener);
		otherPay.setOnClickListener(clickListener);
		phonePayBox.setOnClickListener(clickListener);
		otherPayBox.setOnClickListener(clickListener);

        // When the other-payment row is hidden, fromType keeps its default "1" for the Next
        // button.
        if (Validators.isEmpty(column.getServiceIds()) || isNoMutiFee(column.getServiceIds())) {
            this.otherPay.setVisibility(View.GONE);
        }

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(ChoosePayTypeActivity.this, PayActivity.class);
				intent.putExtra("code", code);
				intent.putExtra("fromType", fromType);
				intent.putExtra("column", column);
				startActivity(intent);
				// Finishing here means pressing back in PayActivity skips this selection screen.
				finish();
			}
		});
	}

	/**
	 * A CheckBox toggles itself when clicked, so each case sets both boxes explicitly; tapping an
	 * already-checked box therefore leaves it checked instead of clearing the selection.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.phonepay:
				phonePayBox.setChecked(true);
				otherPayBox.setChecked(false);
				fromType = "1";
				break;
			case R.id.phonePayBox:
				phonePayBox.setChecked(true);
				otherPayBox.setChecked(false);
				fromType = "1";
				break;
			case R.id.otherPay:
				phonePayBox.setChecked(false);
				otherPayBox.setChecked(true);
				fromType = "2";
				break;
			case R.id.otherPayBox:
				phonePayBox.setChecked(false);
				otherPayBox.setChecked(true);
				fromType = "2";
				break;
			default:
				break;
			}
		}
	};

	/**
	 * serviceIds 是否为三项且全部为 "0"
	 */
	boolean isNoMutiFee(String sIds) {
		// Splits on commas: "0,0,0" gives true, "0,1,0" and "0,0" give false; split drops trailing
		// empty strings, so "0,0," yields two entries and also returns false.
		String[] m = sIds.split(",");
		if (m.length != 3) {
			return false;
		}
		if (m[0].equals("0") && m[1].equals("0") && m[2].equals("0")) {
			return true;
		}
		return false;
	}

}
