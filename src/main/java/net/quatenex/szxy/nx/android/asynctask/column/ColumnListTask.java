/*
 * Runs the column list request in the background: the first parameter must be a LoginedUser, whose
 * website config is passed with the stored column type and the context to
 * ColumnModel.getColumnListsV3, and that call's result is returned unchanged.
 */
package net.quatenex.szxy.nx.android.asynctask.column;

import android.content.Context;

import net.quatenex.szxy.nx.android.asynctask.MAbstractTask;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.model.https.ColumnModel;

/**
 * 专栏列表
 */
public class ColumnListTask extends MAbstractTask<Object>{
	private final Context context;
	private final int columnType;

	public ColumnListTask(Context context, int columnType) {
		super(context);
		this.context = context;
		this.columnType = columnType;
	}

	@Override
	protected com.winupon.andframe.bigapple.asynctask.helper.Result<Object> onHttpRequest(Object... params) {
		LoginedUser user = (LoginedUser) params[0];
		
		return ColumnModel.getColumnListsV3(user.getWebsiteConfig(), this.columnType, context);
	}

}
