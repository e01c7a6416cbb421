/*
 * A TextView that reports double taps. Each ACTION_DOWN is compared with the time of the last
 * recorded one, and two within the interval (1000 ms unless changed) fire the listener. Every
 * touch still goes on to TextView afterwards, so its normal click and text handling still run.
 */
package net.quatenex.szxy.nx.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class CanDoubleClickTextView extends TextView {
    private int doubleClickInterval = 1000;//双击的间隔时长
    private OnDoubleClickListener onDoubleClickListener;//双击监听器
    private long lastClickTime;//上次点击事件发生的时间

    public CanDoubleClickTextView(Context context) {
        super(context);
    }

    public CanDoubleClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanDoubleClickTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long currentTime = System.currentTimeMillis();
                //连续点击，且时间小于时间间隔，则认定双击
                if(System.currentTimeMillis() - lastClickTime < doubleClickInterval){
                    if (onDoubleClickListener!=null){
                        onDoubleClickListener.onDoubleClick(this);
                    }
                    lastClickTime = 0;//还原状态，方便下一次双击
                }else {
                    lastClickTime = currentTime;
                }
                break;
            default:
                break;

        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置双击监听器
     * @param onDoubleClickListener:双击监听器
     */
    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }

    /**
     * 设置双击间隔
     * @param doubleClickInterval：双击间隔，ms为单位
     */
    public void setDoubleClickInterval(int doubleClickInterval) {
        // With 0 or less the elapsed time is not normally below it, so no double tap fires.
        this.doubleClickInterval = doubleClickInterval;
    }

    //双击监听器接口
    public interface OnDoubleClickListener{
        void onDoubleClick(View view);
    }
}
