/*
 * Shows the face-analysis results for one video as a list of time periods, lets the user tick
 * periods, previews the ticked ones back to back in the embedded player, and submits them for
 * composing. The period data comes from FaceAnalysisStore into faceList, and the ticked beans are
 * mirrored in selectedList, which both preview and compose read. Preview turns periods into
 * preClips, and the player's progress callback walks through them by previewPosition. Compose
 * builds the same intervals on a worker thread and reacts to the view model's progress, success
 * and failure callbacks. setNewData relies on the views and adapter that initView creates.
 */
package cn.mivovia.elephantclip.ui.faceanalysis;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import editing.videoframe.VideoExtractorManager;

import app.event.EventMessage;
import app.ui.dialog.DownloadProgressDialog;
import app.editing.face.FaceAnalysisStore;
import app.cache.disk.DataCacheKey;
import app.face.ui.FaceAnalysisAdapter;
import app.ui.face.listener.FaceItemListener;
import app.toast.ToastView;
import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.NetworkUtil;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.base.BaseActivity;
import cn.mivovia.elephantclip.ui.editing.video.compose.bean.Interval;
import cn.mivovia.elephantclip.ui.editing.video.compose.bean.VideoComposeStatusBean;
import cn.mivovia.elephantclip.ui.editing.video.compose.callback.IVideoComposeListener;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceAnalysisContentBean;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceTimePeriodBean;
import cn.mivovia.elephantclip.ui.editing.video.vm.VideoComposeViewModel;
import cn.mivovia.elephantclip.ui.view.VideoViewWithProgressBar;

import com.alipay.sdk.app.PayResultActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * One object serves as the frame-extraction listener, the player state listener, the face row
 * listener and the compose listener, so all of those callbacks share the fields below.
 */
public class FaceAnalysisActivity extends BaseActivity implements VideoExtractorManager.PlaybackListener, VideoViewWithProgressBar.PlayStateListener, FaceItemListener, IVideoComposeListener {

    public static final String TAG = "FaceAnalysisActivity";
    public ImageView back;
    public RecyclerView faceListView;
    public TextView preview, compose;
    public VideoViewWithProgressBar videoPlayer;
    public List<FaceAnalysisContentBean> faceList = new ArrayList<>();
    public FaceAnalysisAdapter adapter;
    /**
     * isPrepared and isError are set only by the player callbacks; onStartPlay reads them to
     * decide between loading, an error toast or normal play.
     */
    public boolean isPrepared;
    public boolean isError;
    /**
     * Lets onResume skip its first call, since initData has already chosen a cover by then.
     */
    public boolean isFirstEnter = true;

    /**
     * Holds the same bean instances that sit in faceList, so removing a row's bean here matches
     * the object the adapter reported.
     */
    public List<FaceTimePeriodBean> selectedList = new ArrayList<>();

    public String videoPath, resourceId, projectId;
    /**
     * Seeded from the intent, replaced by the player's duration in onPrepareFinished, and filled
     * by getDuration only while it is still zero or negative.
     */
    public long videoDuration;
    public DownloadProgressDialog dialog;
    public VideoComposeViewModel viewModel;

    /**
     * Played in list order; previewPosition indexes it, and isPreviewEnd latches once the last
     * clip has finished.
     */
    public List<Interval> preClips = new ArrayList<>();//Preview clips

    public int previewPosition;//Preview clip index
    public boolean isPreView = false;
    public boolean isPreviewEnd;

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_analysis;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void initView() {
        super.initView();
        back = (ImageView) CommonUtil.findView(this, R.id.back);
        preview = (TextView) CommonUtil.findView(this, R.id.preview);
        compose = (TextView) CommonUtil.findView(this, R.id.compose);

        videoPlayer = (VideoViewWithProgressBar) CommonUtil.findView(this, R.id.videoPlayer);
        // The current-time label is hidden and only the total-time label stays visible.
        View currentTimeText = videoPlayer.currentTimeText;
        if (currentTimeText != null) currentTimeText.setVisibility(View.GONE);
        CommonUtil.setVisible(videoPlayer.totalTimeText, true);
        videoPlayer.setArrowVisible(View.GONE);
        videoPlayer.setPlayOrSeekListener(this);
        videoPlayer.setPlayProgressCallback(videoPlayProgressCallback);

        faceListView = (RecyclerView) CommonUtil.findView(this, R.id.faceList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        faceListView.setLayoutManager(layoutManager);
        // The adapter gets the faceList instance itself, so setNewData can refill that list and
        // just call notifyDataSetChanged.
        adapter = new FaceAnalysisAdapter(faceList);
        adapter.listener = this;
        faceListView.setAdapter(adapter);

        setListener();
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is loaded: the list stays empty and the buttons keep their layout
        // state.
        if (bundle == null) return;

        // Reads only the store, not the extras, so it can run before they are parsed.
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
            // The unboxing cast needs the extra to be stored as a long; a value stored as an int
            // would throw ClassCastException here.
            videoDuration = (long) bundle.get("video_duration");
        }
        if (CommonUtil.isNotEmpty(videoPath)) {
            videoPlayer.setVideoPathOnly(videoPath);
        }
        // A zero duration is skipped here and filled in later by getDuration or onPrepareFinished.
        if (videoPlayer != null && videoDuration != 0) {
            videoPlayer.setTotalTime((int) videoDuration);
            videoPlayer.setCurrentTime(0);
        }

        SparseArray<DataCacheKey> sparseArray = VideoExtractorManager.instance.frames;
        // If the extractor already has its first frame, that frame becomes the cover and the
        // method returns, so this activity is not registered as a listener.
        if (sparseArray != null && sparseArray.size() > 0 && VideoExtractorManager.instance.frames.valueAt(0) != null) {
            if (videoPlayer != null) {
                videoPlayer.setCoverImg(VideoExtractorManager.instance.frames.valueAt(0));
                return;
            }
        }
        if (videoPlayer != null) {
            videoPlayer.setLoadingVisible(true);
        }

        // No frame is available yet, so wait for the first extracted one
        List<VideoExtractorManager.PlaybackListener> listeners = VideoExtractorManager.instance.listeners;
        // After registering, onFirstFrame supplies the cover; onDestroy removes the registration
        // again.
        if (listeners != null) {
            listeners.add(this);
        }
    }

    @Override
    public void initViewModel() {
        viewModel = getViewModel(VideoComposeViewModel.class);
        // Compose callbacks reach this activity through the proxy the view model builds from it
        // and this interface.
        viewModel.listener = viewModel.createProxy(this, this, IVideoComposeListener.class);
    }

    // Stops at the end of the last preview clip, otherwise jumps to the next one
    public VideoViewWithProgressBar.ProgressCallback videoPlayProgressCallback = new VideoViewWithProgressBar.ProgressCallback() {
        @Override
        public void videoProgressCallback(int currentPosition) {
            // Clip timestamps are divided by 1000 to compare with the player position. Example
            // with two clips: when the position passes clip 0's end, previewPosition becomes 1 and
            // a seek to clip 1's start follows; passing clip 1's end pauses playback and sets
            // isPreviewEnd, so later ticks do nothing.
            if (isPreView && !isPreviewEnd && currentPosition >= ((Interval) PayResultActivity.Utils.getItem(preClips, previewPosition)).endTimeStamp / 1000) {
                if (previewPosition == preClips.size() - 1) {
                    videoPlayer.pausePlay();
                    isPreviewEnd = true;
                } else {
                    isPreviewEnd = false;
                    // The index is bumped before the delayed seek so the runnable reads the next
                    // clip's start.
                    previewPosition++;
                    ThreadPoolUtil.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoPlayer.seekTo((int) preClips.get(previewPosition).startTimeStamp / 1000);
                        }
                    }, 200);
                }
            }
        }
    };

    @Override
    public void onSetPathAndPlay() {
        // Loading a new path clears both flags until the player reports prepared or error again.
        isPrepared = false;
        isError = false;
        if (videoPlayer != null) {
            videoPlayer.setLoadingVisible(true);
        }
    }

    @Override
    public void onStartPlay() {
        // After a playback error, pressing play only repeats the toast.
        if (isError) {
            ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.video_play_error_tip));
            return;
        }
        if (!isPrepared) {
            if (videoPlayer != null) {
                videoPlayer.setLoadingVisible(true);
            }
        }
        // Replaying after a finished preview restarts at clip 0. isPreviewEnd stays set until the
        // delayed seek, so ticks still at the old position, past clip 0's end, are not taken as
        // clip 0 ending.
        if (isPreView && isPreviewEnd) {
            previewPosition = 0;
            ThreadPoolUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isPreviewEnd = false;
                    videoPlayer.seekTo((int) preClips.get(0).startTimeStamp / 1000);
                }
            }, 200);
        }
    }

    @Override
    public void onSeek() {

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
    public void onPrepareFinished() {
        isPrepared = true;
        if (videoPlayer != null) {
            videoPlayer.setLoadingVisible(false);
            // The player's own duration overrides the value from the intent.
            videoDuration = videoPlayer.getDuration();
        }
    }

    @Override
    public void onError() {
        isError = true;
        ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.video_play_error_tip));

        if (videoPlayer != null) {
            videoPlayer.setLoadingVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On later resumes the cover is refreshed to match the current playback position.
        if (isFirstEnter) {
            isFirstEnter = false;
            return;
        }

        DataCacheKey frameAtSecond = null;
        // Looks up a frame by the current time divided by 1000 and falls back to frameAt with the
        // undivided time.
        if (VideoExtractorManager.instance.frameAtSecond(videoPlayer.getCurrentTime() / 1000) != null) {
            frameAtSecond = VideoExtractorManager.instance.frameAtSecond(videoPlayer.getCurrentTime() / 1000);
        } else {
            frameAtSecond = VideoExtractorManager.instance.frameAt(videoPlayer.getCurrentTime());
        }

        if (frameAtSecond != null) {
            videoPlayer.setCoverImg(frameAtSecond);
        }
        // The cover is shown even when neither lookup found a frame.
        videoPlayer.showCover();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPlayer.pausePlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        List<VideoExtractorManager.PlaybackListener> listeners = VideoExtractorManager.instance.listeners;
        if (listeners != null) {
            // Unregistering keeps the extractor's listener list from holding this finished
            // activity.
            listeners.remove(this);
        }
    }

    private void setListener() {
        CommonUtil.setOnClickListener(back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CommonUtil.setOnClickListener(preview, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPreview();
            }
        });

        CommonUtil.setOnClickListener(compose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoCompose();
            }
        });
    }

    /**
     * Rebuilds faceList from the store, clears isPlaying on every period and collects the periods
     * already marked selected. With an empty store it returns right after clearing faceList, so
     * selectedList and the button states stay as they were.
     */
    private void setNewData() {
        List<FaceAnalysisContentBean> faces = FaceAnalysisStore.instance.faces;
        faceList.clear();
        if (PayResultActivity.Utils.isEmpty(faces)) return;

        selectedList.clear();
        // Null face beans, empty period lists and null periods are skipped.
        for (int i = 0; i < faces.size(); i++) {
            FaceAnalysisContentBean bean = faces.get(i);
            if (bean != null) {
                List<FaceTimePeriodBean> timePeriods = bean.timePeriods;
                if (PayResultActivity.Utils.isEmpty(timePeriods)) continue;
                for (int j = 0; j < timePeriods.size(); j++) {
                    FaceTimePeriodBean periodBean = timePeriods.get(j);
                    if (periodBean != null) {
                        periodBean.isPlaying = false;
                        if (periodBean.isSelected) {
                            selectedList.add(periodBean);
                        }
                    }
                }
            }
        }

        // Preview and compose are enabled only while at least one period is selected.
        if (PayResultActivity.Utils.isEmpty(selectedList)) {
            compose.setEnabled(false);
            preview.setEnabled(false);
        } else {
            compose.setEnabled(true);
            preview.setEnabled(true);
        }

        // The store's own bean objects are added, so their selection flags carry over to the list
        // rows.
        faceList.addAll(faces);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemFaceSelected(FaceTimePeriodBean bean, int position, boolean selected) {
        // A selection is appended without a duplicate check; a deselection removes one matching
        // entry and disables the buttons only when none remain.
        if (selected) {
            selectedList.add(bean);
            compose.setEnabled(true);
            preview.setEnabled(true);
        } else {
            selectedList.remove(bean);
            if (selectedList.size() == 0) {
                compose.setEnabled(false);
                preview.setEnabled(false);
            }
        }
    }

    @Override
    public void onClickFaceListItem(FaceTimePeriodBean bean) {
        // Clears isPlaying on the first other period found playing, refreshes that row and stops
        // there, so at most one period is cleared per tap.
        boolean hasPlaying = false;
        List<FaceAnalysisContentBean> adapterItems = adapter.items;
        for (int i = 0; i < PayResultActivity.Utils.size(adapterItems); i++) {
            FaceAnalysisContentBean faceAnalysisContentBean = adapterItems.get(i);
            for (int j = 0; j < PayResultActivity.Utils.size(faceAnalysisContentBean.timePeriods); j++) {
                FaceTimePeriodBean faceTimePeriodBean = faceAnalysisContentBean.timePeriods.get(j);
                if (faceTimePeriodBean != bean && faceTimePeriodBean.isPlaying) {
                    faceTimePeriodBean.isPlaying = false;
                    adapter.notifyItemChanged(i);
                    hasPlaying = true;
                    break;
                }
            }
            if (hasPlaying) break;
        }

        // The tapped period alone becomes the preview: preClips is replaced by whatever
        // addInterval returns for that single interval.
        preClips.clear();
        Interval interval = new Interval();
        interval.startTimeStamp = bean.startTimeStamp;
        interval.endTimeStamp = bean.endTimeStamp;
        preClips = CommonUtil.addInterval(preClips, interval);
        previewPosition = 0;
        isPreView = true;
        isPreviewEnd = false;
        // Playback is paused and the seek bar hidden first; after 200 ms the player seeks to the
        // clip start and starts if it is not already playing.
        if (videoPlayer.getPlayStatus()) {
            videoPlayer.pausePlay();
        }
        videoPlayer.setSeekBarVisible(false);

        ThreadPoolUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoPlayer.seekTo((int) preClips.get(0).startTimeStamp / 1000);
                if (!videoPlayer.getPlayStatus()) {
                    videoPlayer.startPlay();
                }
            }
        }, 200);
    }

    /**
     * Clears the first playing period found, then builds preClips from the selected periods and
     * plays them in sequence through the progress callback.
     */
    private void videoPreview() {
        boolean hasPlaying = false;
        List<FaceAnalysisContentBean> adapterItems = adapter.items;
        for (int i = 0; i < PayResultActivity.Utils.size(adapterItems); i++) {
            FaceAnalysisContentBean faceAnalysisContentBean = adapterItems.get(i);
            for (int j = 0; j < PayResultActivity.Utils.size(faceAnalysisContentBean.timePeriods); j++) {
                FaceTimePeriodBean faceTimePeriodBean = faceAnalysisContentBean.timePeriods.get(j);
                if (faceTimePeriodBean.isPlaying) {
                    faceTimePeriodBean.isPlaying = false;
                    adapter.notifyItemChanged(i);
                    hasPlaying = true;
                    break;
                }
            }
            if (hasPlaying) break;
        }

        preClips.clear();
        // Intervals go through addInterval in selectedList order, which is the order the user
        // ticked them.
        for (int i = 0; i < selectedList.size(); i++) {
            Interval interval = new Interval();
            interval.startTimeStamp = selectedList.get(i).startTimeStamp;
            interval.endTimeStamp = selectedList.get(i).endTimeStamp;
            preClips = CommonUtil.addInterval(preClips, interval);
        }

        previewPosition = 0;
        isPreView = true;
        isPreviewEnd = false;
        if (videoPlayer.getPlayStatus()) {
            videoPlayer.pausePlay();
        }
        videoPlayer.setSeekBarVisible(false);

        ThreadPoolUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoPlayer.seekTo((int) preClips.get(0).startTimeStamp / 1000);
                if (!videoPlayer.getPlayStatus()) {
                    videoPlayer.startPlay();
                }
            }
        }, 200);
    }

    private void videoCompose() {
        // Without a network connection only a toast appears; a missing view model returns before
        // the dialog is shown.
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.network_error_tip));
            return;
        }
        if (viewModel == null) return;
        // The dialog opens on the calling thread, while the intervals are built on a worker thread
        // that reads selectedList.
        showAIProgress();

        ThreadPoolUtil.submitNormal(new Runnable() {
            @Override
            public void run() {
                List<Interval> intervals = new ArrayList<>();
                for (int i = 0; i < selectedList.size(); i++) {
                    Interval interval = new Interval();
                    interval.startTimeStamp = selectedList.get(i).startTimeStamp;
                    interval.endTimeStamp = selectedList.get(i).endTimeStamp;
                    intervals = CommonUtil.addInterval(intervals, interval);
                }
                // The outcome arrives through onVideoComposeProgress, onVideoComposeSuccess or
                // onVideoComposeFailed.
                viewModel.startCompose(projectId, resourceId, intervals);
            }
        });
    }

    @Override
    public void getDuration(long duration) {
        // Applies only when no duration is known yet, so a value from the intent or the player is
        // never overwritten.
        if (videoDuration <= 0) {
            videoDuration = duration;
            videoPlayer.setTotalTime((int) duration);
            videoPlayer.setCurrentTime(0);
        }
    }

    @Override
    public void onFirstFrame(Bitmap bitmap, DataCacheKey key) {
        // The UI work is posted to the main thread; only the cache key is used for the cover, and
        // the bitmap is ignored.
        ThreadPoolUtil.postMain(new Runnable() {
            @Override
            public void run() {
                if (videoPlayer != null) {
                    videoPlayer.setCoverImg(key);
                    videoPlayer.setLoadingVisible(false);
                }
            }
        });
    }

    private void showAIProgress() {
        // One dialog is created and reused, and its percent is reset to 0 on each show.
        if (dialog == null) {
            dialog = new DownloadProgressDialog(this);
        }
        dialog.setPercent(0);
        dialog.show();
    }

    private void setAiProgress(int percent) {
        // Progress updates are dropped while the dialog is not showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.setPercent(percent);
        }
    }

    private void dismissProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onVideoComposeStart(int resultCode, String projectId) {

    }

    @Override
    public void onVideoComposeProgress(int progress) {
        setAiProgress(progress);
    }

    @Override
    public void onVideoComposeSuccess(VideoComposeStatusBean bean) {
        // An event is broadcast on EventBus before the result extras are set and the activity
        // closes.
        EventBus.getDefault().post(new EventMessage("update_video_works"));

        dismissProgress();
        ToastView.getInstance().showResMessage(this, R.string.ai_edit_success);
        Intent intent = new Intent();
        intent.putExtra("KEY_VIDEO_FILE_CODE", bean.resourceId);
        intent.putExtra("KEY_VIDEO_PROJECT_ID", bean.resourceId);
        intent.putExtra("KEY_VIDEO_PATH", bean.previewUrl);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onVideoComposeFailed() {
        // On failure the activity stays open with its selections intact, so compose can be pressed
        // again.
        dismissProgress();
        ToastView.getInstance().showResMessage(this, R.string.ai_edit_failed);
    }
}
