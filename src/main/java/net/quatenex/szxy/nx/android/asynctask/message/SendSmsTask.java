/*
 * Looks up the account for the LoginedUser carried in the first Params by delegating to
 * UserHttpModel.getAccountByUserId, and returns that call's Result unchanged.
 */
package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.model.UserHttpModel;

public class SendSmsTask extends AbstractTask {

	public SendSmsTask(Context context) {
		super(context);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		return UserHttpModel.getAccountByUserId((LoginedUser) params[0].getObject());
	}

}
