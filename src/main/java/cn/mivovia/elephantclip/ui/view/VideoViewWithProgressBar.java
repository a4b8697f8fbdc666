/*
 * Combines a VideoView with a seek bar, play icon, time labels, cover image and four action
 * buttons, all inflated from one layout in initView and wired to listener objects that each
 * receive this view. setVideoPath sends http paths through the caching proxy and then calls
 * startPlay, which resumes from currentTime unless needRestart is set, starts playback and
 * schedules a ProgressTimerTask every 15 ms. Message 201 on the handler reads the player position
 * into setCurrentTime, which updates the seek bar, the time text and the progress callback.
 * setTotalTime has to run before progress appears, because setCurrentTime moves the seek bar only
 * when totalTime is above zero. release cancels the timer, clears the handler's queue and sets
 * handler to null.
 */
package cn.mivovia.elephantclip.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;


import app.player.listener.RedoClickListener;
import app.player.listener.RevertClickListener;
import app.player.listener.ProgressTimerTask;
import app.player.listener.SeekBarChangeListener;
import app.player.listener.PlayIconClickListener;
import app.player.listener.VideoViewClickListener;
import app.player.listener.VideoCompletionListener;
import app.player.listener.VideoPreparedListener;
import app.player.listener.VideoErrorListener;
import app.player.listener.LeftClickListener;
import app.player.listener.RightClickListener;
import app.manager.MessageHandler;

import app.task.Cancelable;
import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.ContextHolder;
import app.util.Logger;
import app.cache.disk.DataCacheKey;
import com.danikula.videocache.HttpProxyCacheServer;
import wheat.lang.text.util.FormatLog;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.application.App;

import com.alipay.sdk.app.PayResultActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VideoViewWithProgressBar extends LinearLayout {

    public ArrowClickCallback arrowClickCallback;
    public ImageView coverImage;
    /**
     * Last position in milliseconds given to setCurrentTime; startPlay seeks back to it when it is
     * above zero and needRestart is false.
     */
    public int currentTime;
    public TextView currentTimeText;
    /**
     * When true, startPlay skips the seek to currentTime and resets the time to 0 after starting;
     * seekTo and startPlay both clear it.
     */
    public boolean needRestart;
    public RelativeLayout playerContainer;
    public ImageView playIcon;
    public PlayStateListener playStateListener;
    public ProgressCallback progressCallback;
    /**
     * Obtained from App.getProxy in initView and used only to rewrite http paths into proxy URLs.
     */
    public HttpProxyCacheServer proxyServer;
    public LinearLayout leftArrowLayout;
    public ImageView leftArrow;
    public LinearLayout loadingLayout;
    public SeekBar seekBar;
    public ImageView rightArrow;
    public LinearLayout rightArrowLayout;
    public ImageView redoButton;
    public ImageView revertButton;
    public TextView totalTimeText;

    /**
     * Formatted form of totalTime, written by setTotalTime and appended to every time label by
     * setTimeText.
     */
    public String totalTimeString;
    /**
     * When non-null on API 26 or later, seeks go through MediaPlayer.seekTo with mode 3
     * (SEEK_CLOSEST); otherwise they use VideoView.seekTo.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Handle to the repeating progress task; non-null and not canceled means polling is running,
     * and startPlay schedules a new one only when neither holds, so repeated starts do not stack
     * timers.
     */
    public Cancelable progressTimerTask;
    public VideoView videoView;
    public String videoPath;
    /**
     * Also used as the seek bar maximum, so seek bar progress and currentTime share the same unit.
     */
    public int totalTime;

    public int lastPosition = -1;

    /**
     * Each of the three constructors ends in initView, so all child views and listeners exist as
     * soon as construction returns.
     */
    public VideoViewWithProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public VideoViewWithProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public VideoViewWithProgressBar(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initView(context);
    }

    // Message 201 refreshes the displayed playback time
    public MessageHandler handler = new MessageHandler() {
        @Override
        public void handleMessage(Message message) {
            // The null check keeps a queued message from touching a missing player.
            if (message.what == 201 && videoView != null) {
                setCurrentTime(videoView.getCurrentPosition());
            }
        }
    };

    /**
     * Static entry point forwarding to the private setVideoPlayingIcon, so code holding only an
     * instance can switch the icon and restart its delayed message.
     */
    public static void updatePlayingIcon(VideoViewWithProgressBar videoViewWithProgressBar, boolean z) {
        videoViewWithProgressBar.setVideoPlayingIcon(z);
    }

    /**
     * true selects icon_play_1 and false selects icon_play_0; startPlay passes true and pausePlay
     * passes false.
     */
    private void setPlayIcon(boolean z) {
        if (z) {
            this.playIcon.setImageDrawable(PayResultActivity.Utils.getDrawable(R.drawable.icon_play_1));
        } else {
            this.playIcon.setImageDrawable(PayResultActivity.Utils.getDrawable(R.drawable.icon_play_0));
        }
    }

    /**
     * Builds the formatted current time, then the string resource tga, then totalTimeString; for
     * example, "00:15" with a total of "01:30" gives "00:15", the resource text and "01:30" joined
     * in that order, and both labels get that same string.
     */
    private void setTimeText(String str) {
        TextView textView = this.currentTimeText;
        textView.setText(FormatLog.newBuilder(str).append(PayResultActivity.Utils.getString(R.string.tga)).append(this.totalTimeString).toString());
        TextView textView2 = this.totalTimeText;
        textView2.setText(FormatLog.newBuilder(str).append(PayResultActivity.Utils.getString(R.string.tga)).append(this.totalTimeString).toString());
    }

    /**
     * Removes any pending message 200 and posts it again 3000 ms later, so a fast run of play and
     * pause calls leaves one delayed message instead of several.
     */
    private void setVideoPlayingIcon(boolean z) {
        this.handler.mainHandler.removeMessages(200);
        this.handler.mainHandler.sendEmptyMessageDelayed(200, 3000);
        setPlayIcon(z);
    }

    public final void initView(Context context) {
        this.proxyServer = App.getProxy(context);
        View inflateView = LayoutInflater.from(context).inflate(R.layout.layout_one_video_view_auto_crop, this);
        this.playerContainer = (RelativeLayout) CommonUtil.findViewSafe(inflateView, R.id.video_layout_container);
        this.videoView = (VideoView) CommonUtil.findViewSafe(this, R.id.video_view);
        this.loadingLayout = (LinearLayout) CommonUtil.findViewSafe(this, R.id.loading_layout);
        this.seekBar = (SeekBar) CommonUtil.findViewSafe(this, R.id.sbProgress);

        // 创建自定义 Thumb Drawable
        Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb);
        // The decoded thumb is scaled to a square whose side is the homed dimension in pixels
        // before it is wrapped as a drawable.
        int thumbSize = PayResultActivity.Utils.getDimensionPixelSize(R.dimen.homed);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(thumbBitmap, thumbSize, thumbSize, true);
        BitmapDrawable thumbDrawable = new BitmapDrawable(getResources(), scaledBitmap);

        // 设置自定义 Thumb Drawable
        this.seekBar.setThumb(thumbDrawable);

        // 设置按钮偏移量
        int offset = PayResultActivity.Utils.dpToPx(8f);
        // 8 dp is converted to pixels before it is applied, so the offset looks the same on every
        // screen density.
        this.seekBar.setThumbOffset(offset);

        // 设置滑动监听器
        this.seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
        this.playIcon = (ImageView) CommonUtil.findViewSafe(inflateView, R.id.ivPlay);
        this.currentTimeText = (TextView) CommonUtil.findViewSafe(inflateView, R.id.currenttime);
        this.totalTimeText = (TextView) CommonUtil.findViewSafe(inflateView, R.id.totaltime);
        this.leftArrowLayout = (LinearLayout) CommonUtil.findViewSafe(inflateView, R.id.left_arrow_layout);
        this.leftArrow = (ImageView) CommonUtil.findViewSafe(inflateView, R.id.leftarrow);
        this.rightArrow = (ImageView) CommonUtil.findViewSafe(inflateView, R.id.rightarrow);
        this.rightArrowLayout = (LinearLayout) CommonUtil.findViewSafe(inflateView, R.id.right_arrow_layout);
        this.redoButton = (ImageView) CommonUtil.findViewSafe(inflateView, R.id.redo);
        this.revertButton = (ImageView) CommonUtil.findViewSafe(inflateView, R.id.revert);
        this.coverImage = (ImageView) CommonUtil.findViewSafe(inflateView, R.id.cover);
        // All four action buttons start disabled and unselected until the owner enables them.
        setRedoToInitOnClickable(false);
        setLeftArrowOnClickable(false);
        setRevertToLastOnClickable(false);
        setRightArrowOnClickable(false);
        this.playIcon.setOnClickListener(new PlayIconClickListener(this));
        this.videoView.setOnClickListener(new VideoViewClickListener(this));
        this.videoView.setOnCompletionListener(new VideoCompletionListener(this));
        this.videoView.setOnPreparedListener(new VideoPreparedListener(this));
        this.videoView.setOnErrorListener(new VideoErrorListener(this));
        this.leftArrow.setOnClickListener(new LeftClickListener(this));
        this.rightArrow.setOnClickListener(new RightClickListener(this));
        this.redoButton.setOnClickListener(new RedoClickListener(this));
        this.revertButton.setOnClickListener(new RevertClickListener(this));
    }

    /**
     * The timer is canceled only while still active, and removeCallbacksAndMessages(null) drops
     * every queued message and runnable, including pending 200 and 201 messages.
     */
    public void release() {
        if (this.progressTimerTask != null && !this.progressTimerTask.isCanceled()) {
            this.progressTimerTask.cancel();
        }
        if (this.handler != null) {
            this.handler.mainHandler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    public void showCover() {
        CommonUtil.setVisible(this.coverImage, true);
    }

    /**
     * Does nothing unless a path is set, the video is playing and the view reports it can pause.
     */
    public void pausePlay() {
        Logger.info("VideoViewWithProgressBar", "pausePlayVideo");
        if (!CommonUtil.isEmpty(this.videoPath) && this.videoView.isPlaying() && this.videoView.canPause()) {
            this.videoView.pause();
            setVideoPlayingIcon(false);
            if (!(this.progressTimerTask == null || this.progressTimerTask.isCanceled())) {
                this.progressTimerTask.cancel();
                this.progressTimerTask = null;
            }
            // Any queued refresh is dropped and one is sent at once, so the labels settle on the
            // exact paused position after the timer stops.
            if (this.handler.mainHandler.hasMessages(201)) {
                this.handler.mainHandler.removeMessages(201);
            }
            this.handler.mainHandler.sendEmptyMessage(201);
        }
    }

    /**
     * The UI is updated through setCurrentTime before the player seeks, so the seek bar jumps
     * right away. An IllegalStateException from the player is printed and swallowed, and onSeek is
     * still called.
     */
    public void seekTo(int i) {
        this.needRestart = false;
        setCurrentTime(i);
        try {
            if (this.mediaPlayer == null || Build.VERSION.SDK_INT < 26) {
                this.videoView.seekTo(i);
            } else {
                this.mediaPlayer.seekTo(i, 3);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (this.playStateListener != null) {
            this.playStateListener.onSeek();
        }
        // If the cover is showing, it is set to GONE 200 ms after the seek; the runnable checks
        // coverImage for null again when it runs.
        if (CommonUtil.isVisible(this.coverImage)) {
            ThreadPoolUtil.postDelayed(new Runnable() {
                public void run() {
                    if (VideoViewWithProgressBar.this.coverImage != null) {
                        VideoViewWithProgressBar.this.coverImage.setVisibility(8);
                    }
                }
            }, 200);
        }
    }

    /**
     * Enabled and selected are set together so the button's look matches whether it reacts to
     * clicks; the three setters below follow the same pattern.
     */
    public void setLeftArrowOnClickable(boolean z) {
        this.leftArrow.setEnabled(z);
        this.leftArrow.setSelected(z);
    }

    /**
     * Showing goes through CommonUtil.setVisible, while hiding sets GONE directly after a null
     * check.
     */
    public void setLoadingVisible(boolean z) {
        if (z) {
            CommonUtil.setVisible(this.loadingLayout, true);
            return;
        }
        if (this.loadingLayout != null) {
            this.loadingLayout.setVisibility(8);
        }
    }

    /**
     * Returns -1 when there is no VideoView; otherwise the int position in milliseconds is widened
     * to long.
     */
    public long getCurrentPosition() {
        if (this.videoView == null) {
            return -1;
        }
        return (long) this.videoView.getCurrentPosition();
    }

    public int getCurrentTime() {
        return this.currentTime;
    }

    /**
     * Delegates straight to the VideoView with no null check, unlike the width, height and
     * position getters.
     */
    public int getDuration() {
        return this.videoView.getDuration();
    }

    public boolean getPlayStatus() {
        return this.videoView.isPlaying();
    }

    public RelativeLayout getPlayerContainer() {
        return this.playerContainer;
    }

    public int getVideoHeight() {
        if (this.videoView == null) {
            return -1;
        }
        return this.videoView.getHeight();
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public VideoView getVideoView() {
        return this.videoView;
    }

    public int getVideoWidth() {
        if (this.videoView == null) {
            return -1;
        }
        return this.videoView.getWidth();
    }

    /**
     * Example: with currentTime 5000 and needRestart false, the player seeks to 5000 and then
     * starts. With needRestart true there is no seek, and after start the time is reset to 0 and
     * the flag cleared. The progress task runs with no initial delay and a 15 ms period.
     */
    public void startPlay() {
        Logger.info("VideoViewWithProgressBar", "startPlayVideo");
        if (!CommonUtil.isEmpty(this.videoPath)) {
            if (this.currentTime > 0 && !this.needRestart) {
                try {
                    if (this.mediaPlayer == null || Build.VERSION.SDK_INT < 26) {
                        this.videoView.seekTo(this.currentTime);
                    } else {
                        this.mediaPlayer.seekTo(this.currentTime, 3);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            this.videoView.start();
            setVideoPlayingIcon(true);
            if (this.progressTimerTask == null || this.progressTimerTask.isCanceled()) {
                this.progressTimerTask = ThreadPoolUtil.scheduleRepeating(new ProgressTimerTask(this), 0, 15, TimeUnit.MILLISECONDS);
            }
            if (this.needRestart) {
                Logger.info("VideoViewWithProgressBar", "restart play");
                setCurrentTime(0);
                this.needRestart = false;
            }
            if (this.playStateListener != null) {
                this.playStateListener.onStartPlay();
            }
        }
    }

    /**
     * Accepts only View.VISIBLE (0), INVISIBLE (4) and GONE (8) and applies the value to both
     * arrow layouts; any other value is ignored.
     */
    public void setArrowVisible(int i) {
        if (i == 0 || i == 4 || i == 8) {
            this.leftArrowLayout.setVisibility(i);
            this.rightArrowLayout.setVisibility(i);
        }
    }

    /**
     * A null key does nothing. The posted runnable reads the cached frame file on the main thread
     * and loads it into the cover with fitCenter.
     */
    public void setCoverImg(final DataCacheKey key) {
        if (key != null) {
            ThreadPoolUtil.postMain(new Runnable() {
                public void run() {
                    File file = CommonUtil.getFrameDiskCache().get(key);
                    Context context = ContextHolder.appContext;
                    ((RequestBuilder) Glide.with(context).load(file).fitCenter()).into(VideoViewWithProgressBar.this.coverImage);
                }
            });
        }
    }

    /**
     * The value is stored and passed to the callback even when out of range. The seek bar and
     * labels change only when totalTime is above 0 and currentTime is at most totalTime; for
     * example, with totalTime 60000, a value of 61000 is logged as an error and stored, but the
     * bar stays put.
     */
    public void setCurrentTime(int i) {
        Logger.debug("VideoViewWithProgressBar", "current time = " + i);
        this.currentTime = i;
        if (this.progressCallback != null) {
            this.progressCallback.videoProgressCallback(i);
        }
        if (this.totalTime <= 0) {
            Logger.error("VideoViewWithProgressBar", "totalTime error! maybe has't been init");
        } else if (this.currentTime > this.totalTime) {
            Logger.error("VideoViewWithProgressBar", "currentTime > totalTime, error!");
        } else {
            this.seekBar.setProgress(this.currentTime);
            setTimeText(CommonUtil.formatTime(this.currentTime));
        }
    }

    public void setPlayOrSeekListener(PlayStateListener playStateListener2) {
        this.playStateListener = playStateListener2;
    }

    public void setPlayProgressCallback(ProgressCallback progressCallback2) {
        this.progressCallback = progressCallback2;
    }

    public void setRedoToInitOnClickable(boolean z) {
        this.redoButton.setEnabled(z);
        this.redoButton.setSelected(z);
    }

    public void setRevertToLastOnClickable(boolean z) {
        this.revertButton.setEnabled(z);
        this.revertButton.setSelected(z);
    }

    public void setRightArrowOnClickable(boolean z) {
        this.rightArrow.setEnabled(z);
        this.rightArrow.setSelected(z);
    }

    public void setSeekBarVisible(boolean z) {
        if (z) {
            CommonUtil.setVisible(this.seekBar, z);
            return;
        }
        if (this.seekBar != null) {
            this.seekBar.setVisibility(8);
        }
    }

    /**
     * Must precede progress updates, because setCurrentTime refuses to move the bar while
     * totalTime is 0 or less.
     */
    public void setTotalTime(int i) {
        this.totalTime = i;
        this.seekBar.setMax(this.totalTime);
        this.totalTimeString = CommonUtil.formatTime(i);
    }

    public void setVideoArrowOnClickCallback(ArrowClickCallback arrowOnClickCallback) {
        this.arrowClickCallback = arrowOnClickCallback;
    }

    public void setVideoOnTouchListener(OnTouchListener onTouchListener) {
        if (this.videoView != null) {
            this.videoView.setOnTouchListener(onTouchListener);
        }
    }

    /**
     * Resets currentTime to 0 so the following startPlay does not seek to a position from a
     * previous video. The listener hears onSetPathAndPlay before playback starts.
     */
    public void setVideoPath(String str) {
        this.videoPath = str;
        this.currentTime = 0;
        // Remote videos are played through the caching proxy
        boolean z = !CommonUtil.isEmpty(str) ? str.startsWith("http") : false;
        if (z) {
            this.videoView.setVideoPath(this.proxyServer.getProxyUrl(str));
        } else {
            this.videoView.setVideoPath(str);
        }
        if (this.playStateListener != null) {
            this.playStateListener.onSetPathAndPlay();
        }
        startPlay();
    }

    /**
     * Applies the same path and proxy handling, but neither notifies the listener nor starts
     * playback; startPlay must be called separately.
     */
    public void setVideoPathOnly(String str) {
        this.videoPath = str;
        this.currentTime = 0;
        boolean z = !CommonUtil.isEmpty(str) ? str.startsWith("http") : false;
        if (z) {
            this.videoView.setVideoPath(this.proxyServer.getProxyUrl(str));
        } else {
            this.videoView.setVideoPath(str);
        }
    }

    /**
     * Receiver for the four action buttons, stored by setVideoArrowOnClickCallback in
     * arrowClickCallback.
     */
    public interface ArrowClickCallback {
        void onClickLeft();

        void onClickRedoToInit();

        void onClickRevertToLast();

        void onClickRight();
    }

    /**
     * This class itself calls onSeek, onSetPathAndPlay and onStartPlay.
     */
    public interface PlayStateListener {
        void onBufferingEnd();

        void onBufferingStart();

        void onError();

        void onPrepareFinished();

        void onSeek();

        void onSetPathAndPlay();

        void onStartPlay();
    }

    public interface ProgressCallback {
        void videoProgressCallback(int i);
    }

    /**
     * Adds no members; setPlayOrSeekListener takes the base PlayStateListener type, so either
     * interface can be passed.
     */
    public interface PlayOrSeekListener extends PlayStateListener {
    }

    /**
     * Adds no members; setPlayProgressCallback takes the base ProgressCallback type.
     */
    public interface PlayProgressCallback extends ProgressCallback {
    }
}
