package net.quatenex.szxy.nx.android.asynctask.message;

import android.content.Context;

import java.util.List;

import net.quatenex.szxy.nx.android.asynctask.AbstractTask;
import net.quatenex.szxy.nx.android.entity.Grade;
import net.quatenex.szxy.nx.android.entity.Params;
import net.quatenex.szxy.nx.android.entity.Result;

/**
 * 发送班级通知时，查询教师可用的年级列表（每个年级带它的班级）
 */
public class GradeListTask extends AbstractTask {

	public GradeListTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// params[0] wraps the LoginedUser in its object; GradeListTask2 asks for the same list and reads the answer.
		com.winupon.andframe.bigapple.asynctask.helper.Result<List<Grade>> result = new GradeListTask2(context, false)
				.doHttpRequest(params[0].getObject());
		return new Result(result.isSuccess(), result.getMessage(), result.getValue());
	}
}
