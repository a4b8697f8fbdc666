/*
 * Shows a video as a horizontal strip of thumbnail slots, one per 1000 time units, with a clip
 * view laid over it, and fills the slots from frames extracted on a background thread.
 * startExtractFrame resets the shared state, builds empty slots and submits a
 * FrameExtractRunnable. Each frame arrives through onFrameExtracted, is written to diskCache, and
 * its key is recorded in frameCache, which is guarded by synchronized(this). Early frames are
 * posted to the main thread through frameHandler to fill their slots. onExtractFinished fills the
 * rest and stops extraction, while touch and clip-view events are forwarded to the
 * VideoEditOperationListener.
 */
package cn.mivovia.elephantclip.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.manager.MessageHandler;
import app.player.listener.FrameExtractRunnable;
import app.player.listener.SelectPageRunnable;
import app.player.listener.EditScrollListener;
import editing.videoframe.VideoExtractor;
import app.cache.disk.DataCacheKey;
import app.cache.disk.DiskCacheWriter;
import app.ui.video.edit.frame.FrameAdapter;
import app.ui.video.edit.frame.FrameItem;
import cn.mivovia.elephantclip.R;
import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.Logger;
import wheat.lang.text.util.FormatLog;

import com.alipay.sdk.app.PayResultActivity;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.util.ArrayList;

public class VideoEditOperationView extends RelativeLayout implements VideoClipView.Listener, VideoExtractor.FrameCallback {
    public HorizontalScrollView horizontalScrollView;
    public RecyclerView frameListView;
    public FrameAdapter frameAdapter;
    public FrameAdapter frameAdapterBackup;

    public VideoClipView videoClipView;

    public VideoEditOperationListener videoEditOperationListener;

    public VideoExtractor videoExtractor;

    /**
     * Duration in the same time units as frame times; dividing by 1000 gives the slot count, so
     * 12500 gives 12 slots.
     */
    public long videoDuration;

    public String videoPath;

    /**
     * Holds the extracted bitmaps; it is cleared on every startExtractFrame, so keys from an
     * earlier video stop resolving.
     */
    public DiskCache diskCache;
    // 帧时间 -> 磁盘缓存key
    public SparseArray<DataCacheKey> frameCache = new SparseArray<>();

    /**
     * Set by onExtractFinished so that late frame callbacks no longer post slot updates.
     */
    public boolean stopped;
    /**
     * True until the first cached key has been reported through onCoverExtracted;
     * startExtractFrame resets it.
     */
    public boolean coverPending = true;

    /**
     * Runs on the main thread and fills a thumbnail slot once its frame key is known.
     */
    public MessageHandler frameHandler = new MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            // A message that arrives before the adapter exists only triggers building the adapter,
            // which looks up already cached frames itself; the message is then dropped.
            if (frameAdapter == null) {
                if (videoExtractor != null) {
                    initFrameAdapter(videoExtractor.durationUs);
                }
                return;
            }

            switch (msg.what) {
                case 13:
                    // The frame time becomes the slot index, so time 4200 fills slot 4; times past
                    // the last slot are ignored.
                    int position = (int) msg.obj / 1000;
                    if (position >= frameAdapter.getItemCount()) {
                        return;
                    }

                    FrameItem target = frameAdapter.getItem(position);
                    // Only an empty slot is filled, so a slot keeps its first key even if a closer
                    // frame arrives later.
                    if (target.frame == null) {
                        target.frame = findFrameBySecond(position);
                        frameAdapter.notifyItemChanged(position);
                    }

                    break;
            }
        }
    };
    public VideoEditOperationView(Context context) {
        super(context);
        initView(context);
    }

    public VideoEditOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoEditOperationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onFrameExtracted(int time, Bitmap bt) {
        Logger.debug("VideoEditOperationView", "onBitmap, time:" + time);
        // A null bitmap is neither cached nor posted, but the cover check below is also skipped.
        if (bt == null) {return;}

        Logger.debug("VideoEditOperationView", "cacheBitmap, time:" + time);
        // Runs on the extraction thread, so the put into frameCache is synchronized against the
        // main-thread readers.
        if (diskCache != null && frameCache != null) {
            DiskCacheWriter writer = new DiskCacheWriter(bt);
            DataCacheKey key = new DataCacheKey(videoPath, FormatLog.concat("", time));
            diskCache.put(key, writer);
            synchronized (this) {
                frameCache.put(time, key);
            }
            // The bitmap is recycled right after the cache write and must not be touched
            // afterwards.
            bt.recycle();
            Logger.debug("VideoEditOperationView", "cacheBitmap end, time:" + time);
        }

        // The first cached frame becomes the cover, reported once; coverPending stops repeat
        // callbacks. valueAt(0) is the entry with the smallest time key, and it is skipped if
        // nothing has been cached yet, e.g. when diskCache is null.
        synchronized (this) {
            if (coverPending && frameCache.size() > 0 && frameCache.valueAt(0) != null) {
                videoEditOperationListener.onCoverExtracted(frameCache.valueAt(0));
                coverPending = false;
            }
        }

        if (stopped) {return;}
        Message msg = Message.obtain();
        msg.what = 13;
        msg.obj = time;
        // Only slots 0 to 14 are filled live, e.g. time 14999 posts but 15000 does not; later
        // slots wait for onExtractFinished.
        if (time / 1000 < 15) {
            frameHandler.mainHandler.sendMessage(msg);
        }
    }

    @Override
    public void onExtractFinished() {
        Logger.info("VideoEditOperationView", "updaterAdapter.");
        if (frameListView != null) {
            if (frameAdapter == null) {
                if (videoExtractor != null) {
                    initFrameAdapter(videoExtractor.durationUs);
                }
            } else {
                // Fills each slot that is still empty with the nearest earlier frame and posts a
                // SelectPageRunnable for it. The slot count comes from videoDuration, which must
                // not exceed the adapter's item count.
                int frameNumber = (int) (videoDuration / 1000L);
                for (int i = 0; i < frameNumber; i++) {
                    long second = i * 1000;
                    FrameItem target = frameAdapter.getItem(i);
                    if (target.frame == null) {
                        target.frame = getFrameAt(second);
                        frameListView.post(new SelectPageRunnable(this, i));
                    }
                }
            }
        }
        // Stops further posting, tells the extractor to end its loop and drops any slot messages
        // that are still queued.
        stopped = true;
        if (videoExtractor != null) {
            Logger.info("VideoExtractor", "stop.");
            videoExtractor.running = false;
        }
        if (frameHandler != null) {
            frameHandler.mainHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Returns the key stored exactly at usec. Otherwise it returns the key with the largest time
     * not above usec, and if every stored time is above usec, the smallest one. With keys 500 and
     * 1500, usec 1200 gives 500 and usec 200 also gives 500. It returns null only when the cache
     * is empty.
     */
    public synchronized DataCacheKey getFrameAt(long usec) {
        DataCacheKey dataCacheKey = null;
        if (frameCache != null && frameCache.size() > 0) {
            if (frameCache.indexOfKey((int)usec) < 0) {
                dataCacheKey = frameCache.get(frameCache.keyAt(0));
                // SparseArray keeps its keys sorted ascending, so scanning down from the end finds
                // the largest key that is not above usec.
                for (int i = frameCache.size() - 1; i >= 0; i--) {
                    long last = frameCache.keyAt(i);
                    if (last <= usec) {
                        Logger.info("VideoEditOperationView", "getBitmap zhangsan time = " + usec);
                        dataCacheKey = frameCache.get(frameCache.keyAt(i));
                        break;
                    }
                }
            } else {
                Logger.info("VideoEditOperationView", "getBitmap time = " + usec);
                dataCacheKey = frameCache.get((int)usec);
            }
        }
        return dataCacheKey;
    }

    /**
     * Unlike getFrameAt, this lookup returns null when no stored time lies within 1000 of
     * second*1000, so a slot stays empty rather than borrowing a distant frame.
     */
    public synchronized DataCacheKey findFrameBySecond(int second) {
        DataCacheKey dataCacheKey = null;
        int usec = second * 1000;
        if (frameCache != null && frameCache.size() > 0) {
            if (frameCache.indexOfKey(usec) < 0) {
                // 没找到确定时间，则找个相近的
                for (int i = frameCache.size() - 1; i >= 0; i--) {
                    // The backward scan picks the largest key within range. For second 3 with keys
                    // 2500 and 3400, the target is 3000 and the scan returns 3400.
                    if (Math.abs(frameCache.keyAt(i) - usec) < 1000) {
                        FormatLog.log("getBitmap zhangsan time = ", usec, "VideoEditOperationView");
                        dataCacheKey = frameCache.get(frameCache.keyAt(i));
                        break;
                    }
                }

            } else {
                FormatLog.log("getBitmap time = ", usec, "VideoEditOperationView");
                dataCacheKey = frameCache.get(usec);
            }
        }
        return dataCacheKey;
    }

    /**
     * Reports down, move and up to the listener before normal dispatch, so the listener must be
     * set before touches arrive.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            videoEditOperationListener.onScrollViewTouchMoving();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            videoEditOperationListener.onScrollViewTouchUp();
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            videoEditOperationListener.onScrollViewTouchDown();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Every constructor calls this method, so the layout, list and clip view exist before any
     * other method runs.
     */
    public final void initView(Context context) {
        diskCache = CommonUtil.getFrameDiskCache();
        View rootView = LayoutInflater.from(context).inflate(R.layout.video_edit_layout, this);

        horizontalScrollView = CommonUtil.findViewSafe(rootView, R.id.activity_video_edit_scroll);
        frameListView = (RecyclerView)CommonUtil.findViewSafe(rootView, R.id.activity_video_edit_rv);
        frameListView.setHasFixedSize(true);
        frameListView.setItemAnimator(null);

        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        frameListView.setLayoutManager(manager);

        // 首尾各留出半个屏幕宽度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)frameListView.getLayoutParams();
        params.leftMargin = CommonUtil.getScreenWidth(getContext()) / 2;
        params.rightMargin = CommonUtil.getScreenWidth(getContext()) / 2;
        frameListView.setLayoutParams(params);

        videoClipView = CommonUtil.findViewSafe(rootView, R.id.activity_video_edit_clip_view);
        videoClipView.setVideoClipViewListener(this);
        // setOnScrollChangeListener on a View needs API 23, so older devices get no scroll
        // callbacks from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            horizontalScrollView.setOnScrollChangeListener(new EditScrollListener(this));
        }
    }

    /**
     * videoDuration must already be set, because it decides how many empty slots are created; a
     * duration of 0 gives an empty strip.
     */
    public void startExtractFrame(String videoPath) {
        stopped = false;
        coverPending = true;
        this.videoPath = videoPath;
        // The previous extractor is released before the caches are cleared, and pending slot
        // messages are removed, so frames of the old video cannot land in the new strip.
        if (videoExtractor != null) {
            videoExtractor.release();
        }

        if (diskCache != null) {
            diskCache.clear();
        }

        if (frameHandler != null) {
            frameHandler.mainHandler.removeMessages(13);
        }

        if (frameCache == null) {
            frameCache = new SparseArray<>();
        }
        synchronized (this) {
            frameCache.clear();
        }
        int frameNumber = (int) (videoDuration / 1000L);
        ArrayList<FrameItem> frameList = new ArrayList<>(frameNumber);
        for (int i = 0; i < frameNumber; i++) {
            frameList.add(new FrameItem());
        }
        frameAdapter = new FrameAdapter(getContext(), frameList, false);
        frameListView.setAdapter(frameAdapter);
        Logger.info("VideoEditOperationView", "startExtractFrame");
        // Extraction runs on the thread pool; results come back through onFrameExtracted and
        // onExtractFinished.
        FrameExtractRunnable frameExtractRunnable = new FrameExtractRunnable(this, videoPath);
        ThreadPoolUtil.submitNormal(frameExtractRunnable);
    }

    public RecyclerView getFrameListView() {
        return frameListView;
    }

    public HorizontalScrollView getHorizontalScrollView() {
        return horizontalScrollView;
    }

    /**
     * Returns 0 when there is no clip view, otherwise the count of its rectangle list.
     */
    public int getVideoClipRectangleSize() {
        Logger.info("VideoEditOperationView", "getVideoClipRectangleSize");
        if (videoClipView == null) {
            Logger.warn("VideoEditOperationView", "getVideoClipRectangleSize: videoClipView is null");
            return 0;
        }

        return PayResultActivity.Utils.size(videoClipView.getRectangleDataList());
    }

    public VideoClipView getVideoClipView() {
        return videoClipView;
    }

    public void setVideoEditOperationListener(
            VideoEditOperationListener uiListener) {
        this.videoEditOperationListener = uiListener;
    }

    /**
     * Builds the adapter once; later calls return at once while an adapter exists. Slots already
     * present in frameCache are filled from the start, so frames cached before layout are not
     * lost.
     */
    public void initFrameAdapter(long usec) {
        Logger.info("VideoEditOperationView", "initLayoutParams");
        if (frameAdapter != null) return;

        // The stored duration falls back to the extractor's value when usec is 0, but the strip is
        // only built for a positive usec.
        if (usec != 0L) {
            videoDuration = usec;
        } else if (videoExtractor != null){
            videoDuration = videoExtractor.durationUs;
        } else {
            return;
        }

        if (usec <= 0) return;

        int frameNumber = (int) (usec / 1000L);
        ArrayList<FrameItem> frameList = new ArrayList<>(frameNumber);
        for (int i = 0; i < frameNumber; i++) {
            if (findFrameBySecond(i) != null) {
                FrameItem item = new FrameItem();
                item.frame = findFrameBySecond(i);
                frameList.add(item);
            } else {
                frameList.add(new FrameItem());
            }
        }
        frameAdapter = new FrameAdapter(getContext(), frameList, false);
        frameListView.setAdapter(frameAdapter);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoClipView.getLayoutParams();
        // Each slot is 56dp wide, and the clip view is 24dp wider than the strip, extending 12dp
        // past each end. For example, 10 slots give a clip view of dpToPx(560) plus dpToPx(24).
        int framesWidth = PayResultActivity.Utils.dpToPx(frameNumber * 56);
        params.width = PayResultActivity.Utils.dpToPx(24.0F) + framesWidth;
        // The half-screen margins match those of the frame list, less the 12dp overhang, so the
        // clip view stays aligned with the thumbnails.
        params.leftMargin = CommonUtil.getScreenWidth(getContext()) / 2 - PayResultActivity.Utils.dpToPx(12.0F);
        params.rightMargin = CommonUtil.getScreenWidth(getContext()) / 2 - PayResultActivity.Utils.dpToPx(12.0F);
        videoClipView.setLayoutParams(params);
    }

    public void setSelectedRectangle(int mSelectedRectangleIndex) {
        Logger.info("VideoEditOperationView", "setSelectedRectangle");
        if (videoClipView != null) {
            videoClipView.setSelectedRectangle(mSelectedRectangleIndex);
        } else {
            Logger.warn("VideoEditOperationView", "setSelectedRectangle : videoClipView is null");
        }
    }

    @Override
    public void onVideoClipViewRectSelected(int position) {
        videoEditOperationListener.onClipViewRectSelected(position);
    }

    /**
     * The rightChange flag is not passed on; the listener only learns that a rectangle changed.
     */
    @Override
    public void onVideoClipViewRectUpdate(boolean rightChange) {
        videoEditOperationListener.onClipViewUpdated();
    }

    /**
     * Callbacks through which the hosting screen learns of the cover frame, clip rectangle
     * selection and changes, and touches on the strip.
     */
    public interface VideoEditOperationListener {
        void onCoverExtracted(DataCacheKey cacheKey);
        void onClipViewRectSelected(int position);
        void onClipViewUpdated();
        void onClipViewUnTouch();
        void onScrollViewScrolled(int l, int t);
        void onScrollViewTouchDown();
        void onScrollViewTouchMoving();
        void onScrollViewTouchUp();
    }
}
