/*
 * Sends an empty message with code 201 to the bar's main handler on each run, but only while its
 * video is playing and a handler is set.
 */
package app.player.listener;

import app.manager.MessageHandler;

import cn.mivovia.elephantclip.ui.view.VideoViewWithProgressBar;

/** 进度计时器任务 */
public class ProgressTimerTask implements Runnable {

    public final VideoViewWithProgressBar bar;

    public ProgressTimerTask(VideoViewWithProgressBar videoViewWithProgressBar) {
        bar = videoViewWithProgressBar;
    }

    @Override
    public void run() {
        if (bar.videoView.isPlaying()) {
            MessageHandler handler = bar.handler;
            if(handler != null) handler.mainHandler.sendEmptyMessage(201);
        }
    }
}
