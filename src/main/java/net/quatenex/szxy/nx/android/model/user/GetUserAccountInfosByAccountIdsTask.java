/*
 * Task that loads account details for a batch of account ids by calling
 * UserInfoHttpsModel.queryAccountsByAccountIds, and hands back that call's Result unchanged.
 */
package net.quatenex.szxy.nx.android.model.user;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;

import net.quatenex.szxy.nx.android.entity.Account;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.model.https.UserInfoHttpsModel;

public class GetUserAccountInfosByAccountIdsTask extends AbstractTask<ArrayList<Account>> {

    public GetUserAccountInfosByAccountIdsTask(Context context) {
        super(context);
    }

    public GetUserAccountInfosByAccountIdsTask(Context context, boolean isShowView) {
        super(context, isShowView);
    }

    @Override
    protected Result<ArrayList<Account>> doHttpRequest(Object... params) {
        // Arguments are positional: the LoginedUser must come first and the String[] of ids
        // second. A different order makes a cast throw, and fewer arguments make the array access
        // throw.
        LoginedUser loginedUser = (LoginedUser) params[0];
        String[] curPageAccountIds = (String[]) params[1];

        return UserInfoHttpsModel.queryAccountsByAccountIds(loginedUser, curPageAccountIds);
    }
}
