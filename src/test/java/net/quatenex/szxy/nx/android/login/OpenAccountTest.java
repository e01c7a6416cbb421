/*
 * Walks two sign-up flows from the login screen, each gated by an SMS code read back from the
 * server: opening a new user for PHONE with a meal, and activating lijun's phone for a class. The
 * pickers for school, grade, class, relation and meal are separate activities or dialogs.
 * Robolectric does not hand an activity's result back to the activity that started it, so
 * pickSchool and the meal step pass the picker's result intent to the form with receiveResult.
 * pickFirst takes the first entry of a picker opened from a form field.
 */
package net.quatenex.szxy.nx.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.login.LoginActivity;
import net.quatenex.szxy.nx.android.activity.mainPage.OpenNewUserActivity;
import net.quatenex.szxy.nx.android.activity.openAccount.ActivateUserActivity;
import net.quatenex.szxy.nx.android.activity.openAccount.OpenUserSecondActivity;
import net.quatenex.szxy.nx.android.activity.openAccount.QueryByMealActivity;
import net.quatenex.szxy.nx.android.activity.openAccount.QueryBySchoolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Screens;
import standin.WithServers;

/** Opening a new user (with a meal) and activating one from the login screen, each phone checked by an SMS code. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OpenAccountTest extends WithServers {
	/**
	 * The phone used for the new user; its code is read with lastVerifyCode after 获取验证码.
	 */
	private static final String PHONE = "13895000009";

	@Test
	public void newUserAppliesWithAMeal() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Screens.click(login, "开通账号");
		Activity guide = Screens.follow(Screens.WAIT_MS);
		assertEquals(OpenNewUserActivity.class, guide.getClass());
		guide.findViewById(R.id.openUserBtn).performClick();
		Activity first = Screens.follow(Screens.WAIT_MS);
		((EditText) first.findViewById(R.id.mobilePhoneInput)).setText(PHONE);
		Screens.click(first, "获取验证码");
		Screens.idle(2000);
		String code = servers.app.lastVerifyCode(PHONE);
		((EditText) first.findViewById(R.id.yzmInput)).setText("x" + code);
		Screens.click(first, "下一步");
		Screens.idle(2000);
		assertTrue(Screens.describe(first), Screens.describe(first).contains("验证码错误"));
		((EditText) first.findViewById(R.id.yzmInput)).setText(code);
		Screens.click(first, "下一步");
		Activity second = Screens.follow(Screens.WAIT_MS);
		assertEquals(OpenUserSecondActivity.class, second.getClass());
		// The verified phone is handed to the second screen as the mobile.phone.number extra.
		assertEquals(PHONE, second.getIntent().getStringExtra("mobile.phone.number"));

		pickSchool(second);
		pickFirst(second, R.id.gradeText);
		pickFirst(second, R.id.classText);
		pickFirst(second, R.id.relationText);
		((EditText) second.findViewById(R.id.studentNameInput)).setText("张小雨");
		second.findViewById(R.id.mealBtn).performClick();
		Activity meals = Screens.follow(Screens.WAIT_MS);
		Screens.idle(1000);
		Screens.tap(meals, "和教育小学版基础套餐 3元/月");
		Screens.click(meals, "确认");
		// The meal picker's result is returned by hand; the request intent names
		// QueryByMealActivity as the screen the form started.
		shadowOf(second).receiveResult(new Intent(second, QueryByMealActivity.class), Activity.RESULT_OK,
				shadowOf(meals).getResultIntent());
		second.findViewById(R.id.confirmBtn).performClick();
		Screens.idle(2000);
		assertTrue(Screens.describe(second), Screens.describe(second).contains("您已成功提交开通信息"));

		// The kept application: the meal picker refuses a second order for that class.
		Intent again = new Intent(second, QueryByMealActivity.class).putExtra("phone", PHONE).putExtra("section", "小学")
				.putExtra("schoolName", "银川市实验小学").putExtra("className", "一年级(1)班").putExtra("mealId", "").putExtra("cpId", "");
		Activity refused = Robolectric.buildActivity(QueryByMealActivity.class, again).setup().get();
		// Waits for the reopened picker to consult the server, which must report the meal already
		// ordered for this phone, school and class.
		Screens.idle(2000);
		assertTrue(Screens.describe(refused), Screens.describe(refused).contains("已经订购了和教育小学版基础套餐 3元/月"));
	}

	@Test
	public void parentActivatesForAClass() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// 激活账号 leads to the same phone-and-code step, here for lijun's phone 13895000002; after
		// 下一步 the form is ActivateUserActivity instead of OpenUserSecondActivity.
		Screens.click(login, "激活账号");
		Activity first = Screens.follow(Screens.WAIT_MS);
		((EditText) first.findViewById(R.id.mobilePhoneInput)).setText("13895000002");
		Screens.click(first, "获取验证码");
		Screens.idle(2000);
		((EditText) first.findViewById(R.id.yzmInput)).setText(servers.app.lastVerifyCode("13895000002"));
		Screens.click(first, "下一步");
		Activity activate = Screens.follow(Screens.WAIT_MS);
		assertEquals(ActivateUserActivity.class, activate.getClass());

		pickSchool(activate);
		pickFirst(activate, R.id.gradeText);
		pickFirst(activate, R.id.classText);
		pickFirst(activate, R.id.relationText);
		((EditText) activate.findViewById(R.id.studentNameInput)).setText("李小明");
		// Activation takes no meal: after school, grade, class, relation and the child's name, the
		// form is submitted directly.
		activate.findViewById(R.id.confirmBtn).performClick();
		Screens.idle(2000);
		String screen = Screens.describe(activate);
		assertTrue(screen, screen.contains("激活申请已提交"));
	}

	/** Finds 银川市实验小学 in the school picker and hands it back to the form. */
	private static void pickSchool(Activity form) {
		form.findViewById(R.id.schoolBtn).performClick();
		Activity query = Screens.follow(Screens.WAIT_MS);
		((EditText) query.findViewById(R.id.schoolNameInput)).setText("实验");
		Screens.click(query, "查询");
		Screens.idle(1000);
		Screens.tap(query, "银川市实验小学");
		// The request intent names QueryBySchoolActivity; the result data is whatever the query
		// screen set when the school was tapped.
		shadowOf(form).receiveResult(new Intent(form, QueryBySchoolActivity.class), Activity.RESULT_OK,
				shadowOf(query).getResultIntent());
	}

	/** Opens the picker behind the view and picks its first entry. */
	private static void pickFirst(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		// Waits a second after the click before picking, giving the picker time to appear.
		Screens.idle(1000);
		Screens.pick(0);
	}
}
