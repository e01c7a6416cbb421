package net.quatenex.szxy.nx.android.view.countdowntext;

/**
 * 倒计时监听器
 */
public interface CountdownListener {

    /**
     * 开始跳动
     */
    public void onStartTick();

    /**
     * 停止跳动
     */
    public void onStopTick();

    /**
     * 已经跳动 当前tick的时间
     *
     * @param text   当前文本
     * @param tick   当前tick的时间
     * @param tmpTop 上次tick持续的时间
     */
    public void onTick(CountdownTextView text, long tick, long tmpTop);
}
