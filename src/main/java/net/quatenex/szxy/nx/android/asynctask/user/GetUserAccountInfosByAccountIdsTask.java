/*
 * Looks up account details for a set of account ids by handing the logged-in user and the id array
 * to UserInfoHttpsModel, and returns its Result unchanged.
 */
package net.quatenex.szxy.nx.android.asynctask.user;

import android.content.Context;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;

import net.quatenex.szxy.nx.android.entity.Account;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.model.https.UserInfoHttpsModel;

/**
 * @description: 根据accountIds获取账号信息
 */
public class GetUserAccountInfosByAccountIdsTask extends AbstractTask<ArrayList<Account>> {

    public GetUserAccountInfosByAccountIdsTask(Context context) {
        super(context);
    }

    public GetUserAccountInfosByAccountIdsTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<ArrayList<Account>> doHttpRequest(Object... objects) {
        // Callers must pass arguments in this order: the LoginedUser first, then a String[] of
        // account ids; other types fail at these casts.
        LoginedUser loginedUser = (LoginedUser) objects[0];
        String[] accountIds = (String[]) objects[1];
        return UserInfoHttpsModel.queryAccountsByAccountIds(loginedUser, accountIds);
    }

}
