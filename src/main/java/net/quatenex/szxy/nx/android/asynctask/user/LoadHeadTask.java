/*
 * Downloads a user's avatar bitmap, saves it to the small or big profile path, and reports the
 * outcome through an optional listener. doHttpRequest takes the image URL and a name from params
 * and carries the name in the Result's message slot. onPostExecute then reads that name back to
 * build the save path.
 */
package net.quatenex.szxy.nx.android.asynctask.user;

import android.content.Context;
import android.graphics.Bitmap;

import com.winupon.andframe.bigapple.asynctask.AbstractTask;
import com.winupon.andframe.bigapple.asynctask.helper.Result;
import com.winupon.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.nx.android.util.BitmapUtils;
import net.quatenex.szxy.nx.android.util.ImageUtils;

/**
 * 异步加载用户头像
 * 
 */
public class LoadHeadTask extends AbstractTask<Bitmap>{
	
	/**
	 * Picks which profile path onPostExecute writes to; only the constructor sets it.
	 */
	private boolean isSmall = true;
	
	private UpdateUIListener updateUIListener;
	
	public LoadHeadTask(Context context, boolean isShowDialog, boolean isSmall){
		super(context, isShowDialog);
		this.isSmall = isSmall;
	}
	
	@Override
	protected Result<Bitmap> doHttpRequest(Object... params) {
		String url = (String) params[0];
		String name = (String) params[1];
		
		if(Validators.isEmpty(url)) {
			return new Result<Bitmap>(false, "加载图片地址为空");
		}
		
		final Bitmap bitmap = BitmapUtils.getHttpBitmap(url);
		if (bitmap != null) {
			return new Result<Bitmap>(true, name, bitmap);
		} else {
			return new Result<Bitmap>(false, "图片加载失败");
		}
	}
	
	@Override
	protected void onPostExecute(Result<Bitmap> result) {
		if(result.isSuccess()){
			if(isSmall){
				BitmapUtils.saveBitmap2FileName(result.getValue(), ImageUtils.getProfilePathSmall(result.getMessage()));
			}else{
				BitmapUtils.saveBitmap2FileName(result.getValue(), ImageUtils.getProfilePathBig(result.getMessage()));
			}
		}
		
		// 回调通知界面更新
		if(updateUIListener != null){
			// The listener is called on both success and failure and has to be set before the task
			// finishes to get the call; on failure the save above is skipped.
			updateUIListener.doUpdate(result.isSuccess(), result.getValue());
		}
	}
	
	public void setUpdateUIListener(UpdateUIListener updateUIListener){
		this.updateUIListener = updateUIListener;
	}
	
	public interface UpdateUIListener{
		public void doUpdate(boolean success, Bitmap value);
	}
}
