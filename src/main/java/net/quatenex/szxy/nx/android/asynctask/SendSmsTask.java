/*
 * Looks up the account for the logged-in user through UserHttpModel and hands back that call's
 * Result unchanged, adding no parsing or error handling of its own.
 */
package net.quatenex.szxy.nx.android.asynctask;

import android.content.Context;

import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;
import net.quatenex.szxy.nx.android.model.UserHttpModel;

public class SendSmsTask extends AbstractTask{
	public SendSmsTask(Context context){
		super(context);
	}

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Result result = UserHttpModel.getAccountByUserId(loginedUser);

        return result;
    }

}
