package net.quatenex.szxy.nx.android.view.countdowntext;

import android.widget.TextView;

/**
 * 日期格式化
 */
public interface DateFormatterIntf {
    /**
     * 格式化
     *
     * @param millisecond 毫秒
     * @return CharSequence
     */
    public CharSequence formatTime(TextView view, long millisecond);
}
