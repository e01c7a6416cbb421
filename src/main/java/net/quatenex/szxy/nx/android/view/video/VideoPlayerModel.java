/*
 * Forwards playback commands to whichever VideoPlayerView is attached through setPlayerView, so
 * callers can hold the model before any view exists. Each command does nothing while no view is
 * attached.
 */
package net.quatenex.szxy.nx.android.view.video;

/**
 * 视频播放View的控制包装，未设置View时各操作不执行
 */
public class VideoPlayerModel {
    private VideoPlayerView playerView;

    /**
     * playBtn的可见性设置
     */
    public void setPlayBtnVisible(int visibility) {
        if (playerView != null) {
            playerView.setPlayBtnVisible(visibility);
        }
    }

    /**
     * 视频缩略图的可见性
     */
    public void setBackGroundVisible(int visibility) {
        if (playerView != null) {
            playerView.setBackgroundVisible(visibility);
        }
    }

    /**
     * 结束播放
     */
    public void stopVideo() {
        if (playerView != null) {
            playerView.stopVideo();
        }
    }

    /**
     * 暂停播放
     */
    public void pauseVideo() {
        if (playerView != null) {
            playerView.pauseVideo();
        }
    }

    /**
     * 恢复播放
     */
    public void resume() {
        // Only resumes the underlying video view; resumePlay instead shows the thumbnail again and
        // reruns playVideo.
        if (playerView != null) {
            playerView.resume();
        }
    }

    /**
     * 设置视频地址及缩略图
     */
    public void setVideoPath(String url, String path) {
        // The first argument becomes the view's thumbnail source and the second its video
        // location; a null second argument makes the view ignore the call.
        if (playerView != null) {
            playerView.setVideoPath(url, path);
        }
    }

    /**
     * 开始播放
     */
    public void playVideo() {
        if (playerView != null) {
            playerView.playVideo();
        }
    }

    /**
     * 恢复播放
     */
    public void resumePlay() {
        if (playerView != null) {
            playerView.resumePlay();
        }
    }

    public VideoPlayerView getPlayerView() {
        return playerView;
    }

    public void setPlayerView(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

}
