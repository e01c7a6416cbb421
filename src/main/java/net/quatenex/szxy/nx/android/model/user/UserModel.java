/*
 * Filters a batch of account ids down to those not yet stored locally, deduplicating them first
 * and asking EtohUserDaoAdapter which ones already exist.
 */
package net.quatenex.szxy.nx.android.model.user;

import android.content.Context;

import com.winupon.andframe.bigapple.utils.Validators;

import java.util.HashSet;
import java.util.Set;

import net.quatenex.szxy.nx.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.nx.android.entity.LoginedUser;

public class UserModel {

	private final Context context;

	public UserModel(Context context) {
		this.context = context;
	}

	public void addNotExistUserByAccountIds(LoginedUser loginedUser, String... accountIds) {
		// Null or empty varargs return at once, before any adapter is created.
		if (Validators.isEmpty(accountIds)) {
			return;
		}

		Set<String> accountIdSet = new HashSet<String>();
		for (String accountId : accountIds) {
			accountIdSet.add(accountId);
		}

		EtohUserDaoAdapter userDaoAdapter = new EtohUserDaoAdapter();
		// The set drops duplicates ("a", "a", "b" becomes two ids), and after removeAll it holds
		// only the ids the adapter did not report as existing.
		accountIdSet.removeAll(userDaoAdapter.getExistAccountIds(accountIdSet.toArray(new String[accountIdSet.size()])));
	}

}
