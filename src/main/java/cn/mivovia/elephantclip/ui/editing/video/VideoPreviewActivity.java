/*
 * A screen that plays one local video, named in the launch extras, in a VideoView, with a play
 * icon and a progress SeekBar. onResume sets the path and calls startPlay, which starts playback
 * and, on first use, a background thread. While the video plays, that thread sends a progress
 * message once a second. The handler reads the current position on the main thread and moves the
 * bar through updateProgress. onDestroy clears running, which ends the thread's loop after its
 * current sleep.
 */
package cn.mivovia.elephantclip.ui.editing.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import app.manager.MessageHandler;

import app.ui.video.edit.PlayPauseClickListener;
import app.ui.video.edit.PlaybackCompletionListener;
import app.ui.video.edit.PlaybackPreparedListener;
import app.ui.video.edit.SeekBarListener;

import app.util.CommonUtil;
import app.util.Logger;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.base.BaseActivity;

import com.alipay.sdk.app.PayResultActivity;

/**
 * Desc : 视频预览
 */
public class VideoPreviewActivity extends BaseActivity {

    private static final String TAG = "VideoPreviewActivity";

    /**
     * Message code that the handler checks; other codes are ignored.
     */
    private static final int HANDLER_EVENT_MEDIA_PROGRESS = 2077;

    public VideoView videoView;

    public ImageView playIcon;

    public SeekBar progressBar;

    public String videoPath;

    public int currentTime;
    public int totalTime;

    public boolean restart;

    public int pendingSeek = -1;

    public MediaPlayer mediaPlayer;

    //是否正在运行
    public boolean running = true;

    /**
     * Created once with the activity and started only on the first startPlay while it is not
     * alive.
     */
    public Thread progressThread = new UpdateProgressThread();

    public MessageHandler handler = new MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_EVENT_MEDIA_PROGRESS) {
                if (videoView != null) {
                    // The position is read here on the main thread, rather than in the polling
                    // thread, and only while the view still exists.
                    updateProgress(videoView.getCurrentPosition());
                }
            }
        }
    };

    /**
     * Records the position, then moves the bar only if totalTime is positive and the position does
     * not exceed it. With totalTime 60000, a position of 1500 moves the bar to 1500, while 61000
     * is stored in currentTime but leaves the bar where it is.
     */
    public final void updateProgress(int currentTime) {
        Logger.info(TAG, "current time = " + currentTime);
        this.currentTime = currentTime;
        if (totalTime <= 0) {
            Logger.error(TAG, "totalTime error! maybe has't been init");
            return;
        }
        if (currentTime > totalTime) {
            Logger.error(TAG, "currentTime > totalTime, error!");
            return;
        }
        progressBar.setProgress(currentTime);
    }

    public final void setPlayIconVisible(boolean visible) {
        // The argument means "playing": true sets the icon GONE and false makes it VISIBLE.
        playIcon.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public final void startPlay() {
        Logger.info(TAG, "startPlayVideo");
        // With no path, nothing starts, so neither the icon nor the thread changes.
        if (CommonUtil.isEmpty(videoPath)) {
            return;
        }
        videoView.start();

        setPlayIconVisible(true);

        // update progress
        if (!progressThread.isAlive()) {
            progressThread.start();
        }

        // restart is set outside this method; when it is set, the bar is reset to 0 once and the
        // flag is cleared.
        if (restart) {
            Logger.info(TAG, "restart play");
            updateProgress(0);
            restart = false;
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void initData() {
        // Set again here so the polling loop can run for this instance.
        running = true;
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        // The path stays null when the extras are missing or lack this key, and then onResume
        // skips playback.
        videoPath = bundle.getString("KEY_VIDEO_PATH");
    }

    @Override
    public void initView() {
        super.initView();
        initTitleBar(PayResultActivity.Utils.getString(R.string.preview), true);
        videoView = (VideoView) CommonUtil.findView(this, R.id.edit_video_preview_videoview);
        playIcon = (ImageView) CommonUtil.findView(this, R.id.edit_video_preview_play_icon);
        progressBar = (SeekBar) CommonUtil.findView(this, R.id.edit_video_video_item_seek_bar);

        // 缩放进度条滑块图片
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_btn_brush_size);
        int size = PayResultActivity.Utils.getDimensionPixelSize(R.dimen.seek_bar_thumb_size);
        bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(this.getResources(), bitmap);
        progressBar.setThumb(bitmapDrawable);

        progressBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        videoView.setOnClickListener(new PlayPauseClickListener(this));
        videoView.setOnCompletionListener(new PlaybackCompletionListener(this));
        videoView.setOnPreparedListener(new PlaybackPreparedListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling loop; the thread exits after at most one more sleep.
        running = false;
    }

    public class UpdateProgressThread extends Thread {
        @Override
        public void run() {
            while (running) {
                try {
                    // Messages are sent only while playing, so a paused video leaves the bar
                    // still.
                    if (videoView.isPlaying()) {
                        handler.mainHandler.sendEmptyMessage(HANDLER_EVENT_MEDIA_PROGRESS);
                    }
                    // Polls once per second, which is as often as the bar can advance.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Logger.error(TAG, "updateProgressThread exception = " + e.getMessage());
                } catch (IllegalStateException e) {
                    Logger.error(TAG, "IllegalStateException exception = " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void initViewModel() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (CommonUtil.isEmpty(videoPath)) {
            Logger.error(TAG, "string is null");
            return;
        }
        // The path is set again on every resume, and playback restarts from that call.
        videoView.setVideoPath(videoPath);
        startPlay();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_video_preview;
    }

}
