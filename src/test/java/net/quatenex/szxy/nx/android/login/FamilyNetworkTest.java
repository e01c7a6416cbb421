/*
 * Runs the family-network wizard as parent lijun across four screens, each reached through
 * Screens.follow from the previous screen's button. The first screen is started with
 * FamilyGroupEnum.HASNOTBEENORDER and sends its code to lijun's phone without the test typing a
 * number. The second screen picks who pays and the third adds a member. The result is then read
 * from the server's user record.
 */
package net.quatenex.szxy.nx.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.activity.invent.InventOpenFirstActivity;
import net.quatenex.szxy.nx.android.activity.invent.InventOpenForthActivity;
import net.quatenex.szxy.nx.android.enums.FamilyGroupEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.alibaba.fastjson.JSONObject;

import standin.Screens;
import standin.WithServers;

/** A parent creates a family network (code to the own phone, pay type) and invites a member. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FamilyNetworkTest extends WithServers {

	@Test
	public void parentCreatesFamilyNetworkAndInvitesMember() {
		Screens.login("lijun");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InventOpenFirstActivity.class)
				.putExtra(InventOpenFirstActivity.FAMILYGROUPTYPE, FamilyGroupEnum.HASNOTBEENORDER.getValue());
		Activity first = Robolectric.buildActivity(InventOpenFirstActivity.class, intent).setup().get();
		// No phone is typed: the code goes to the logged-in user's number, which is why
		// lastVerifyCode is read for 13895000002.
		first.findViewById(R.id.yzmBtn).performClick();
		Screens.idle(2000);
		((EditText) first.findViewById(R.id.yzm)).setText(servers.app.lastVerifyCode("13895000002"));
		first.findViewById(R.id.nextBtn).performClick();
		Activity second = Screens.follow(Screens.WAIT_MS);
		// Choosing 主号付费 must end up as allParentPay=true in the stored familyGroup.
		Screens.click(second, "主号付费");
		second.findViewById(R.id.nextBtn2).performClick();
		Activity third = Screens.follow(Screens.WAIT_MS);
		((EditText) third.findViewById(R.id.memberName)).setText("李奶奶");
		((EditText) third.findViewById(R.id.memberPhone)).setText("13895000011");
		third.findViewById(R.id.relationInput).performClick();
		// Takes the first relation offered by the picker that relationInput opened.
		Screens.pick(0);
		third.findViewById(R.id.confirmBtn).performClick();
		assertEquals(InventOpenForthActivity.class, Screens.follow(Screens.WAIT_MS).getClass());
		// The server keeps the group on lijun's record; members is an array whose first entry must
		// carry the invited phone 13895000011.
		JSONObject group = servers.app.user("accp1000000000000000000000000000").getJSONObject("familyGroup");
		assertTrue(group.toString(), group.getBooleanValue("allParentPay")
				&& "13895000011".equals(group.getJSONArray("members").getJSONObject(0).getString("phone")));
	}
}
