/*
 * Plays a video above a scrollable list of subtitles taken from ExactSubtitleStore, lets the user
 * tick subtitles, and then previews or composes the ticked time ranges. The player's progress
 * callback drives playback. It highlights and centres the subtitle under the playhead, stops
 * single-subtitle playback at that subtitle's end, and steps a preview through the ticked clips
 * one after another. Cover frames and load state arrive from VideoExtractorManager through the
 * PlaybackListener callbacks. Composing runs through VideoComposeViewModel, whose listener
 * callbacks drive a progress dialog and, on success, finish the screen with a result. selectedMap,
 * preClips, previewPosition, clickBean and the preview flags are the state these paths share.
 */
package cn.mivovia.elephantclip.ui.subtitleanalysis;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.LinearSnapHelper;

import editing.videoframe.VideoExtractorManager;

import app.event.EventMessage;
import app.ui.dialog.DownloadProgressDialog;
import app.cache.disk.DataCacheKey;
import app.editing.text.ExactSubtitleStore;
import app.subtitle.adapter.SubtitleAdapter;
import app.subtitle.callback.SubtitleListener;
import app.toast.ToastView;
import wheat.lang.text.util.FormatLog;
import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.NetworkUtil;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.base.BaseActivity;
import cn.mivovia.elephantclip.ui.editing.video.compose.bean.Interval;
import cn.mivovia.elephantclip.ui.editing.video.compose.bean.VideoComposeStatusBean;
import cn.mivovia.elephantclip.ui.editing.video.compose.callback.IVideoComposeListener;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.ExactSubtitleContentBean;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.SubtitleShowBean;
import cn.mivovia.elephantclip.ui.editing.video.vm.VideoComposeViewModel;
import cn.mivovia.elephantclip.ui.view.CenterLayoutManager;
import cn.mivovia.elephantclip.ui.view.VideoViewWithProgressBar;

import com.alipay.sdk.app.PayResultActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SubtitleAnalysisActivity extends BaseActivity implements VideoExtractorManager.PlaybackListener, VideoViewWithProgressBar.PlayOrSeekListener, IVideoComposeListener {

    public static final String TAG = "SubtitleAnalysisActivity";
    public ImageView back;
    public VideoViewWithProgressBar videoPlayer;
    public TextView preview;
    public TextView compose;
    public RecyclerView subtitleView;
    public SubtitleAdapter adapter;
    public LinearSnapHelper linearSnapHelper;
    public String resourceId;
    public String projectId;
    public String videoPath;
    /**
     * Set by onPrepareFinished and cleared by onSetPathAndPlay; while it is false, a play request
     * shows the loading indicator.
     */
    public boolean isPrepared;
    /**
     * Set on a playback error; later play requests then only repeat the error toast until
     * onSetPathAndPlay clears it.
     */
    public boolean isError;
    /**
     * Comes from the intent first; getDuration fills it only while it is zero or negative, and
     * onPrepareFinished overwrites it with the player's own value.
     */
    public long videoDuration;
    public VideoComposeViewModel viewModel;

    /**
     * Subtitle being played on its own after a row tap; while it is non-null, the progress
     * callback skips preview stepping and onStartPlay skips the preview restart.
     */
    public ExactSubtitleContentBean clickBean;
    public DownloadProgressDialog dialog;


    /**
     * Lets onResume skip its cover refresh on the first resume after creation.
     */
    public boolean isFirstEnter = true;
    /**
     * Last subtitle index highlighted; starting at -1 means the first matched index, even 0,
     * counts as a change.
     */
    public int lastPosition = -1;

    public List<SubtitleShowBean> subtitleList = new ArrayList<>();
    /**
     * Keys are adapter row indices, so SparseArray's ascending key order makes the clips built
     * from it come out in list order.
     */
    public SparseArray<SubtitleShowBean> selectedMap = new SparseArray<>(); // 选中的字幕列表
    public List<Interval> preClips = new ArrayList<>(); // 预览列表
    /**
     * Index into preClips of the clip now playing; it is reset to 0 each time a preview starts or
     * restarts.
     */
    public int previewPosition;  // 预览进度
    public boolean isPreviewEnd; // 是否预览结束

    /**
     * Set by a videoPreview call that finds clips; it is only cleared when preview is pressed with
     * nothing ticked.
     */
    public boolean isPreView = false;



    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_subtitle_analysis;
    }

    @Override
    public void initData() {
        // With no extras, the screen keeps an empty subtitle list and no video path.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        // setNewData calls adapter.notifyDataSetChanged, so initView must already have created the
        // adapter before this runs.
        setNewData();

        if (bundle.containsKey("resource_id")) {
            resourceId = (String) bundle.get("resource_id");
        }
        if (bundle.containsKey("project_id")) {
            projectId = (String) bundle.get("project_id");
        }
        if (bundle.containsKey("video_path")) {
            videoPath = (String) bundle.get("video_path");
        }
        if (bundle.containsKey("video_duration")) {
            // The extra is unboxed through a Long cast, so a duration stored as an Integer would
            // throw ClassCastException.
            videoDuration = (long) bundle.get("video_duration");
        }

        if (CommonUtil.isNotEmpty(videoPath)) {
            videoPlayer.setVideoPathOnly(videoPath);
        }

        // A zero duration leaves the time labels for getDuration to fill later.
        if (videoPlayer != null && videoDuration != 0) {
            videoPlayer.setTotalTime((int) videoDuration);
            videoPlayer.setCurrentTime(0);
        }

        // An already extracted first frame becomes the cover straight away, and the method returns
        // without registering for extractor callbacks; otherwise loading shows until onFirstFrame
        // delivers a frame.
        if (VideoExtractorManager.instance.frames != null && VideoExtractorManager.instance.frames.size() > 0 && VideoExtractorManager.instance.frames.valueAt(0) != null) {
            if (videoPlayer != null) {
                DataCacheKey frame = VideoExtractorManager.instance.frames.valueAt(0);
                videoPlayer.setCoverImg(frame);
                return;
            }
        }
        if (videoPlayer != null) {
            videoPlayer.setLoadingVisible(true);
        }
        List<VideoExtractorManager.PlaybackListener> listeners = VideoExtractorManager.instance.listeners;
        if (listeners != null) {
            listeners.add(this);
        }
    }

    @Override
    public void initView() {
        super.initView();
        back = CommonUtil.findView(this, R.id.back);
        videoPlayer = CommonUtil.findView(this, R.id.video_player);

        // Only the total time label stays visible, and this activity receives play and seek events
        // and every progress tick.
        if (videoPlayer.currentTimeText != null) {
            videoPlayer.currentTimeText.setVisibility(View.GONE);
        }
        CommonUtil.setVisible(videoPlayer.totalTimeText, true);
        videoPlayer.setArrowVisible(View.GONE);
        videoPlayer.setPlayOrSeekListener(this);
        videoPlayer.setPlayProgressCallback(videoPlayProgressCallback);

        preview = CommonUtil.findView(this, R.id.preview);
        compose = CommonUtil.findView(this, R.id.compose);
        subtitleView = CommonUtil.findView(this, R.id.subtitle_view);
        CenterLayoutManager layoutManager = new CenterLayoutManager(this);
        linearSnapHelper = new LinearSnapHelper();
        subtitleView.setLayoutManager(layoutManager);
        linearSnapHelper.attachToRecyclerView(subtitleView);
        adapter = new SubtitleAdapter(subtitleList);
        adapter.listener = new SubtitleListener() {
            @Override
            public void onItemSelected(SubtitleShowBean show, int index, boolean isCheck) {
                // The picked subtitles, keyed by row, are what preview and compose use.
                show.picked = isCheck;
                if (isCheck) {
                    selectedMap.put(index, show);
                } else {
                    selectedMap.remove(index);
                }
                // Redraws only this row, so its tick state matches show.picked.
                adapter.notifyItemChanged(index);
            }

            @Override
            public void onItemClick(ExactSubtitleContentBean bean, int index) {
                // Plays this subtitle alone; the progress callback pauses at its end.
                clickBean = bean;
                videoPlayer.seekTo(bean.start);
                // Play starts only if the video is paused; a video that is already playing just
                // jumps to the subtitle start.
                if (!videoPlayer.getPlayStatus()) {
                    videoPlayer.startPlay();
                }
            }
        };
        subtitleView.setAdapter(adapter);

        setListener();
    }

    @Override
    public void initViewModel() {
        viewModel = getViewModel(VideoComposeViewModel.class);
        // The proxy built around this activity receives the compose start, progress, success and
        // failure callbacks below.
        viewModel.listener = viewModel.createProxy(this, this, IVideoComposeListener.class);
    }

    @Override
    public void onBufferingStart() {
        if (videoPlayer != null) {
            videoPlayer.setLoadingVisible(true);
        }
    }

    @Override
    public void onBufferingEnd() {
        if (videoPlayer != null) {
            videoPlayer.setLoadingVisible(false);
        }
    }

    @Override
    public void onError() {
        // Blocks later play attempts in onStartPlay, which repeat this toast instead.
        isError = true;
        ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.doubao_tips15));
        if (videoPlayer != null) {
            videoPlayer.setLoadingVisible(false);
        }
    }

    @Override
    public void onPrepareFinished() {
        isPrepared = true;
        if (videoPlayer != null) {
            videoPlayer.setLoadingVisible(false);
            // The player's own duration replaces whatever the intent or getDuration supplied.
            videoDuration = videoPlayer.getDuration();
        }
    }

    @Override
    public void getDuration(long duration) {
        // Fills the duration only when the intent gave none, so an intent value is never replaced
        // here.
        if (videoDuration <= 0) {
            videoDuration = duration;
            videoPlayer.setTotalTime((int) videoDuration);
            videoPlayer.setCurrentTime(0);
        }
    }

    @Override
    public void onFirstFrame(Bitmap bitmap, final DataCacheKey frame) {
        // The view update is posted through ThreadPoolUtil.postMain, and only the cached frame key
        // is used, not the Bitmap.
        ThreadPoolUtil.postMain(new Runnable() {
            @Override
            public void run() {
                if (videoPlayer != null) {
                    videoPlayer.setCoverImg(frame);
                    videoPlayer.setLoadingVisible(false);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal also runs when initData returned early without adding this listener; List.remove
        // of an absent element just returns false.
        List<VideoExtractorManager.PlaybackListener> listeners = VideoExtractorManager.instance.listeners;
        if (listeners != null) {
            listeners.remove(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves with RESULT_OK but no data, the same as the back icon.
        setResult(Activity.RESULT_OK, null);
        finish();
    }

    private void setListener() {

        CommonUtil.setOnClickListener(back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_OK, null);
                finish();
            }
        });

        CommonUtil.setOnClickListener(preview, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoPreview();
            }
        });

        CommonUtil.setOnClickListener(compose, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoCompose();
            }
        });
    }

    /**
     * Builds the preview list from ticked subtitles, using start and end as given, whereas
     * videoCompose scales them by 1000.
     */
    private void videoPreview() {
        preClips.clear();
        clickBean = null;
        for (int i = 0; i < selectedMap.size(); i++) {
            Interval interval = new Interval();
            interval.startTimeStamp = selectedMap.valueAt(i).start;
            interval.endTimeStamp = selectedMap.valueAt(i).end;
            // The list returned by addInterval replaces preClips each time, so the loop keeps
            // whatever that helper builds from the intervals in key order.
            preClips = CommonUtil.addInterval(preClips, interval);
        }
        // With nothing ticked there is nothing to preview, and an earlier preview ends.
        if (preClips.isEmpty()) {
            isPreView = false;
            isPreviewEnd = false;
            return;
        }
        // Pressing preview again restarts from the first clip, and any single-subtitle playback is
        // dropped because clickBean was cleared above.
        previewPosition = 0;
        isPreView = true;
        isPreviewEnd = false;
        if (videoPlayer.getPlayStatus()) {
            videoPlayer.pausePlay();
        }
        videoPlayer.setSeekBarVisible(false);
        // Seeks to the first clip 200 ms after the pause, then the progress callback walks the
        // remaining clips.
        ThreadPoolUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoPlayer.seekTo((int) preClips.get(0).startTimeStamp);
                if (!videoPlayer.getPlayStatus()) {
                    videoPlayer.startPlay();
                }
            }
        }, 200);
    }

    private void videoCompose() {
        clickBean = null;
        // Composing needs a connection; without one, only a toast shows and nothing is submitted.
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.doubao_tips6));
            return;
        }
        if (viewModel == null) {
            return;
        }
        showAIProgress();

        // Building the clips and calling startCompose run through submitNormal, and progress comes
        // back through the view model listener.
        ThreadPoolUtil.submitNormal(new Runnable() {
            @Override
            public void run() {
                List<Interval> videoClips = new ArrayList<>();
                for (int i = 0; i < selectedMap.size(); i++) {
                    Interval interval = new Interval();
                    // Values are scaled by 1000 for the compose request, so a subtitle from 1500
                    // to 3200 is sent as 1500000 to 3200000.
                    interval.startTimeStamp = selectedMap.valueAt(i).start * 1000;
                    interval.endTimeStamp = selectedMap.valueAt(i).end * 1000;
                    videoClips = CommonUtil.addInterval(videoClips, interval);
                }
                viewModel.startCompose(projectId, resourceId, videoClips);
            }
        });
    }

    private void showAIProgress() {
        // One dialog is created lazily and reused, and each compose resets it to 0 percent.
        if (dialog == null) {
            dialog = new DownloadProgressDialog(this);
        }
        dialog.setPercent(0);
        dialog.show();
    }

    private void dismissProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void setAiProgress(int progress) {
        // Progress that arrives after the dialog is dismissed is dropped.
        if (dialog != null && dialog.isShowing()) {
            dialog.setPercent(progress);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the activity leaves the foreground, and onResume then shows a
        // cover frame instead of resuming.
        videoPlayer.pausePlay();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume follows creation, where initData already set a cover, so the refresh is
        // skipped.
        if (isFirstEnter) {
            isFirstEnter = false;
            return;
        }

        DataCacheKey frame = null;
        // Looks the frame up by the current time divided by 1000 first, then falls back to frameAt
        // with the undivided time; a time of 4500 tries frameAtSecond(4) and then frameAt(4500).
        if (VideoExtractorManager.instance.frameAtSecond(videoPlayer.getCurrentTime() / 1000) != null) {
            frame = VideoExtractorManager.instance.frameAtSecond(videoPlayer.getCurrentTime() / 1000);
        } else {
            frame = VideoExtractorManager.instance.frameAt(videoPlayer.getCurrentTime());
        }
        if (frame != null) {
            videoPlayer.setCoverImg(frame);
        }
        // The cover is shown even when no frame was found, keeping whatever cover was set before.
        videoPlayer.showCover();
    }

    public VideoViewWithProgressBar.PlayProgressCallback videoPlayProgressCallback = new VideoViewWithProgressBar.PlayProgressCallback() {
        @Override
        public void videoProgressCallback(int progress) {
            if (subtitleView != null && adapter != null) {
                FormatLog.log("videoProgressCallback, progress = ", progress, getTag());
                // A negative index means no subtitle covers this position, so the highlight stays
                // where it is.
                int currentIndex = ExactSubtitleStore.instance.findIndexAt(progress);
                // Scrolling and highlighting happen only when the index changes, not on every tick
                // inside one subtitle.
                if (currentIndex >= 0 && currentIndex != lastPosition) {
                    synchronized (this) {
                        lastPosition = currentIndex;
                        subtitleView.smoothScrollToPosition(currentIndex);
                        adapter.setSelectedPosition(currentIndex);
                    }
                }
            }

            // A tapped subtitle takes priority over preview: reaching its end pauses playback and
            // clears it, and later ticks step the preview again if isPreView is still set.
            if (clickBean != null) {
                if(progress >= clickBean.end) {
                    videoPlayer.pausePlay();
                    clickBean = null;
                }


            } else if (isPreView) {
                // When the current clip's end is reached, the last clip pauses and marks the
                // preview ended; any other clip advances previewPosition at once, so later ticks
                // compare against the next clip's end.
                if (!isPreviewEnd && progress >= ((Interval) PayResultActivity.Utils.getItem(preClips, previewPosition)).endTimeStamp) {
                    if (previewPosition == preClips.size() - 1) {
                        videoPlayer.pausePlay();
                        isPreviewEnd = true;
                    } else {
                        isPreviewEnd = false;
                        previewPosition++;
                        // Example: with clips 1000-2000 and 5000-6000, at progress 2010
                        // previewPosition becomes 1 and 200 ms later the player seeks to 5000;
                        // ticks in between check against 6000 and do nothing.
                        ThreadPoolUtil.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                videoPlayer.seekTo((int) preClips.get(previewPosition).startTimeStamp);
                            }
                        }, 200);
                    }
                }
            }
        }
    };

    @Override
    public void onStartPlay() {
        // After a playback error, nothing beyond the toast runs.
        if (isError) {
            ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.doubao_tips15));
            return;
        }

        if (!isPrepared) {
            if (videoPlayer != null) {
                videoPlayer.setLoadingVisible(true);
            }
        }

        // A tapped subtitle's playback is left alone, and the preview restart applies only
        // otherwise.
        if(clickBean != null) return;

        // Playing again after a preview finished restarts at the first clip; isPreviewEnd stays
        // true until the delayed seek, so ticks in between cannot trigger stepping.
        if (isPreView && isPreviewEnd) {
            previewPosition = 0;
            ThreadPoolUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isPreviewEnd = false;
                    videoPlayer.seekTo((int) preClips.get(0).startTimeStamp);
                }
            }, 200);
        }
    }

    @Override
    public void onSeek() {

    }

    @Override
    public void onSetPathAndPlay() {
        // A new path resets both load flags and shows loading until onPrepareFinished or onError
        // arrives.
        isPrepared = false;
        isError = false;
        if (videoPlayer != null) {
            videoPlayer.setLoadingVisible(true);
        }
    }

    @Override
    public void onVideoComposeStart(int progress, String result) {

    }

    @Override
    public void onVideoComposeProgress(int progress) {
        setAiProgress(progress);
    }

    @Override
    public void onVideoComposeSuccess(VideoComposeStatusBean videoComposeStatusBean) {
        // Posts update_video_works on the default EventBus before this screen closes.
        EventBus.getDefault().post(new EventMessage("update_video_works"));
        dismissProgress();
        ToastView.getInstance().showResMessage(this, R.string.doubao_tips7);

        // The result carries the composed resource id under both the file code and project id
        // keys, plus the preview URL as the path.
        Intent intent = new Intent();
        intent.putExtra("KEY_VIDEO_FILE_CODE", videoComposeStatusBean.resourceId);
        intent.putExtra("KEY_VIDEO_PROJECT_ID", videoComposeStatusBean.resourceId);
        intent.putExtra("KEY_VIDEO_PATH", videoComposeStatusBean.previewUrl);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onVideoComposeFailed() {
        // The screen stays open after a failure, so compose can be pressed again with the same
        // ticked subtitles.
        dismissProgress();
        ToastView.getInstance().showResMessage(this, R.string.doubao_tips8);
    }

    private void setNewData() {
        // The list is rebuilt from ExactSubtitleStore's contents; with empty data, the list is
        // left cleared and the method returns before notifying the adapter.
        List<ExactSubtitleContentBean> data = ExactSubtitleStore.instance.contents;
        subtitleList.clear();
        if (PayResultActivity.Utils.isEmpty(data)) {
            return;
        }
        subtitleList.addAll(communityToShowAdapterList(data));
        adapter.notifyDataSetChanged();
    }

    private List<SubtitleShowBean> communityToShowAdapterList(List<ExactSubtitleContentBean> subs) {
        // Wraps each content bean in a SubtitleShowBean in store order, and returns null for null
        // input.
        if (subs == null) {
            return null;
        }
        int max = PayResultActivity.Utils.size(subs);
        List<SubtitleShowBean> list = new ArrayList<>();
        for (int i = 0; i < max; i++) {
            list.add(new SubtitleShowBean(subs.get(i)));
        }
        return list;
    }
}
