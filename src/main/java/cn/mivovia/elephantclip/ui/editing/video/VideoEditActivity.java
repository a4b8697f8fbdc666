/*
 * Drives the video editing screen. It takes the video's path, resource code, project id and
 * duration from the launching intent, extracts frames through the shared VideoExtractorManager
 * and, once the first frame arrives, lays a brush canvas or a rectangle editor over the player.
 * The bottom menu items switch between brush, single-color box, universal, face and subtitle modes
 * by setting videoDeWatermarkType and the menu status, which the submit button reads to choose the
 * VideoEditViewModel job. Job callbacks drive one shared PaymentStatusDialog and swap the playing
 * video. The save button checks export rights, downloads the result into the camera folder and
 * triggers a media scan.
 */
package cn.mivovia.elephantclip.ui.editing.video;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.login.LoginManager;
import app.event.EventMessage;
import app.ui.dialog.PaymentStatusDialog;
import app.dialog.download.UnableDownloadDialog;
import app.download.FileDownloader;
import app.download.FreeCountResponseHandler;
import app.ui.video.edit.subtitle.model.SubtitleEntry;
import editing.videoframe.ExtractorSetupTask;
import editing.videoframe.VideoExtractorManager;
import app.cache.disk.DataCacheKey;
import app.editing.face.FaceAnalysisStore;
import app.editing.text.ExactSubtitleStore;
import app.ui.video.edit.watermark.model.WatermarkCache;
import app.player.listener.PaintCaptureTask;
import app.player.listener.PaintGestureListener;
import app.toast.ToastView;
import app.watermark.dialog.WaterMarkDialog;
import doodle.BitmapListener;
import gesture.scale.MultiTouchDetector;
import doodle.brush.DoodleContext;
import doodle.brush.DoodleLayer;
import org.greenrobot.eventbus.EventBus;
import http.request.HttpClient;
import http.request.HttpEvent;
import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.ContextHolder;
import app.util.Logger;
import app.util.NetworkUtil;
import wheat.lang.text.util.FormatLog;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.application.App;
import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.ui.base.BaseActivity;
import cn.mivovia.elephantclip.ui.download.callback.ICheckFileListener;
import cn.mivovia.elephantclip.ui.download.http.DownLoadFreeCountHttpEvent;
import cn.mivovia.elephantclip.ui.editing.contants.VideoDeWatermarkType;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.bean.WaterMarkBitMap;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.bean.WatermarkLocation;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.callback.IVideoDeWatermarkCallback;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.ExactSubtitleContentBean;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.Location;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.callback.IVideoExactSubtitleCallback;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean.FaceAnalysisContentBean;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.callback.IVideoFaceAnalysisCallback;
import cn.mivovia.elephantclip.ui.editing.video.faceanalysis.task.VideoFaceAnalysisProcessTask;
import cn.mivovia.elephantclip.ui.editing.video.redo.task.VideoRedoTask;
import cn.mivovia.elephantclip.ui.editing.video.vm.VideoEditViewModel;
import cn.mivovia.elephantclip.ui.faceanalysis.FaceAnalysisActivity;
import cn.mivovia.elephantclip.ui.subtitleanalysis.SubtitleAnalysisActivity;
import cn.mivovia.elephantclip.ui.view.BottomBarItem;
import cn.mivovia.elephantclip.ui.view.BoxEditView;
import cn.mivovia.elephantclip.ui.view.VideoPaintView;
import cn.mivovia.elephantclip.ui.view.VideoViewWithProgressBar;
import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayResultActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 编辑视频页面
 */
public class VideoEditActivity extends BaseActivity implements IVideoDeWatermarkCallback, IVideoExactSubtitleCallback, IVideoFaceAnalysisCallback,
        ICheckFileListener,
        BoxEditView.BoxEditListener,
        VideoViewWithProgressBar.ArrowClickCallback,
        VideoViewWithProgressBar.PlayOrSeekListener, VideoExtractorManager.PlaybackListener {

    /**
     * Intent extra keys read by initData and, for a returned result, by onActivityResult.
     * KEY_VIDEO_NET marks a remote source, which switches frame extraction and metadata reads to
     * their network variants.
     */
    public static final String KEY_VIDEO_PATH = "KEY_VIDEO_PATH";
    public static final String KEY_VIDEO_FILE_CODE = "KEY_VIDEO_FILE_CODE";
    public static final String KEY_VIDEO_PROJECT_ID = "KEY_VIDEO_PROJECT_ID";
    public static final String KEY_VIDEO_NET = "KEY_VIDEO_FROM_NET";
    public static final String KEY_VIDEO_DURATION = "KEY_VIDEO_DURATION";
    public static final String KEY_VIDEO_SIZE = "KEY_VIDEO_SIZE";
    /**
     * REQUEST_CODE is shared by the face and subtitle analysis screens, and an OK result from
     * either is handled the same way in onActivityResult. REQUEST_CODE_DOWNLOAD tags the storage
     * permission request made before export.
     */
    public static final int REQUEST_CODE = 0x2D9;
    public static final int REQUEST_CODE_DOWNLOAD = 30000;

    public VideoViewWithProgressBar videoPlayer;//进度播放器
    public BottomBarItem extractSubtitleLayout;
    public BottomBarItem boxDeWatermark;
    public BottomBarItem universalDeWatermarkLayout;
    public BottomBarItem paintDeWatermarkLayout;
    public LinearLayout back;
    /**
     * 画布
     */
    public VideoPaintView doodleView;
    public BoxEditView boxEditView;//单色盒子
    public VideoEditViewModel mVideoEditViewModel;
    public List<BottomBarItem> menuItems = new ArrayList<>();
    /**
     * Its fields are reused with other meanings: path holds the server resource id, startTime the
     * project id, and content and name the playable path or URL. When it exists, the same object
     * is handed to the view model.
     */
    public SubtitleEntry mVideoEditData;//需要处理的视频数据源
    public WaterMarkDialog waterMarkDialog;//通用去水印弹窗
    public Bitmap paintBitMap;//蒙版返回的图片
    /**
     * isError and isPrepared track the current player load. onSetPathAndPlay resets both,
     * onPrepareFinished and onError set them, and onStartPlay reads them to choose between a
     * failure toast and the loading spinner.
     */
    public boolean isError;
    public boolean isPrepared;
    public View go;
    public String videoPath;//视频地址
    /**
     * Id of the last de-watermark job, recorded in onVideoDeWatermarkStart and passed to
     * VideoRedoTask by both revert actions.
     */
    public String lastTaskId;
    public String originResourceId;//最原始的资源id
    /**
     * lastPreviewUrl and lastResourceId hold the result that onClickRedoToInit replaced, so
     * onClickRevertToLast can switch back to it. Loading a returned video clears both.
     */
    public String lastPreviewUrl;
    public String lastResourceId;
    /**
     * Reported through needCancelToast(). It is set true while the screen opens and false just
     * before leaving, around the exit toast.
     */
    public boolean needCancelToast;
    /**
     * 标记是否来自云空间
     */
    public boolean isFromCloud = false;
    public BottomBarItem faceAnalysisLayout;
    public BottomBarItem subtitleAnalysisLayout;
    /**
     * Comes from the intent, the extractor or the prepared player. Job time ranges fall back to
     * the extractor's durationUs while it is zero or less.
     */
    public long videoDuration;

    /**
     * Lets onResume skip its first call, so the cover refresh only runs when the user comes back
     * to the screen.
     */
    public boolean isFirstEnter = true;
    /**
     * First extracted frame. The brush canvas is built on it, so addPaintView does nothing until
     * onFirstFrame sets it.
     */
    public Bitmap coverBitMap;
    public ImageView save;
    public static final String[] PERMISSION = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public String fileName;
    public File dir;
    public static final String DIRECTORY = "Camera";

    /**
     * Resolved once when the class loads; getDir places exports in the Camera folder under it.
     */
    public static final String DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();

    /**
     * Brush color, resolved once at class load from the accent color.
     */
    public static final DoodleColor DOODLE_COLOR = new DoodleColor(PayResultActivity.Utils.getColor(R.color.colorAccent));
    /**
     * Shared progress dialog, created by whichever of showAIProgress, showAnalysisProgress or
     * onCheckFileSuccess runs first. Later callers reuse it and switch its status with
     * updateStatus, so the status passed to the constructor only matters for the first creation.
     */
    public PaymentStatusDialog dialog;
    /**
     * Current edit mode, read by the submit, undo, redo and revert handlers. Mask matches the
     * brush menu item that initView preselects.
     */
    public VideoDeWatermarkType videoDeWatermarkType = VideoDeWatermarkType.Mask;

    @Override
    public SubtitleEntry getVideoEditData() {
        return mVideoEditData;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_edit_2;
    }

    @Override
    public void initData() {
        // Without extras nothing is set, mVideoEditData stays null and no extraction starts.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        mVideoEditData = new SubtitleEntry();
        // 视频来源云端
        if (bundle.containsKey(KEY_VIDEO_NET) && bundle.getBoolean(KEY_VIDEO_NET)) {
            isFromCloud = true;

            // The general read of KEY_VIDEO_PATH below repeats these assignments for every source
            // and also sets name, so cloud and local videos end with the same fields.
            if (bundle.containsKey(KEY_VIDEO_PATH)) {
                videoPath = (String) bundle.get(KEY_VIDEO_PATH);
                mVideoEditData.content = (String) bundle.get(KEY_VIDEO_PATH);
            }
        } else {
            isFromCloud = false;
        }

        if (bundle.containsKey(KEY_VIDEO_FILE_CODE)) {
            mVideoEditData.path = (String) bundle.get(KEY_VIDEO_FILE_CODE);
            originResourceId = (String) bundle.get(KEY_VIDEO_FILE_CODE);
        }
        // A non-empty project id enables the save button at once; the save click handler also
        // requires this id.
        if (bundle.containsKey(KEY_VIDEO_PROJECT_ID)) {
            mVideoEditData.startTime = (String) bundle.get(KEY_VIDEO_PROJECT_ID);
            if(CommonUtil.isNotEmpty(mVideoEditData.startTime)){
                setSaveButtonStatus(true);
            }
        }
        if (bundle.containsKey(KEY_VIDEO_PATH)) {
            videoPath = (String) bundle.get(KEY_VIDEO_PATH);
            mVideoEditData.name = videoPath;
            mVideoEditData.content = videoPath;
        }
        // The cast expects the extra to be stored as a Long. getDuration and onPrepareFinished can
        // replace the value later.
        if (bundle.containsKey(KEY_VIDEO_DURATION)) {
            videoDuration = (Long) bundle.get(KEY_VIDEO_DURATION);
        }
        if (CommonUtil.isNotEmpty(videoPath)) {
            startExtractFrame(videoPath);
        }
        if (CommonUtil.isNotEmpty(videoPath)) {
            videoPlayer.setVideoPathOnly(videoPath);
        }
        // With a zero duration the timeline stays unset until getDuration reports the extractor's
        // value.
        if (videoPlayer != null && videoDuration != 0) {
            videoPlayer.setTotalTime((int) videoDuration);
            videoPlayer.setCurrentTime(0);
        }
        // Preloading runs on the thread pool, so the preference read and JSON parsing stay off the
        // main thread.
        ThreadPoolUtil.submitNormal(new Runnable() {
            @Override
            public void run() {
                // 初始化水印
                initWatermark();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Cleared before the toast, so needCancelToast() reports false while the screen closes.
        needCancelToast = false;
        ToastView.getInstance().showResMessage(VideoEditActivity.this, R.string.toast_audio_edit_exit_leave);
        super.onBackPressed();
    }

    @Override
    public void initView() {
        super.initView();
        // This dialog stays up until onFirstFrame or onError dismisses it, and cancelling it
        // closes the screen.
        initProgressDialog(2131427491);
        setProgressDialogCancelable(true);
        setProgressDialogCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        showProgressDialog();
        needCancelToast = true;
        videoPlayer = CommonUtil.findView(this, R.id.videoView);
        videoPlayer.setVideoArrowOnClickCallback(this);
        videoPlayer.setPlayOrSeekListener(this);
        extractSubtitleLayout = CommonUtil.findView(this, R.id.aliStick_layout);
        boxDeWatermark = CommonUtil.findView(this, R.id.box_de_watermark);
        universalDeWatermarkLayout = CommonUtil.findView(this, R.id.universal_de_watermark_layout);
        paintDeWatermarkLayout = CommonUtil.findView(this, R.id.paint_de_watermark_layout);
        faceAnalysisLayout = CommonUtil.findView(this, R.id.face_analysis);
        subtitleAnalysisLayout = CommonUtil.findView(this, R.id.subtitle_analysis);
        // menuItems is rebuilt in this order for resetMenuStatus, which unselects every entry in
        // it.
        PayResultActivity.Utils.clear(menuItems);
        menuItems.add(extractSubtitleLayout);
        menuItems.add(boxDeWatermark);
        menuItems.add(universalDeWatermarkLayout);
        menuItems.add(paintDeWatermarkLayout);
        menuItems.add(faceAnalysisLayout);
        menuItems.add(subtitleAnalysisLayout);
        // Brush mode is preselected to match the default videoDeWatermarkType; the canvas itself
        // is added when the first frame arrives.
        paintDeWatermarkLayout.setStatus(true);
        back = CommonUtil.findView(this, R.id.layout_back);
        save = CommonUtil.findView(this, R.id.save);
        go = CommonUtil.findView(this, R.id.layout_go);
        // The submit button stays hidden until a stroke or rectangle exists.
        go.setVisibility(View.GONE);
        // setListener attaches handlers to the views found above, so it must come after these
        // lookups.
        setListener();
    }

    @Override
    public void initViewModel() {
        mVideoEditViewModel = getViewModel(VideoEditViewModel.class);
        // The view model then works on the same SubtitleEntry object, so field changes made by
        // either side are seen by both.
        if (mVideoEditData != null) {
            mVideoEditViewModel.videoEditData = mVideoEditData;
        }
    }

    /**
     * 初始化通用去水印资源
     */
    private void initWatermark() {
        // The preference holds a JSON array of image URLs; an empty value skips preloading.
        String url = PayResultActivity.Utils.getPreference("waterMarks");
        if (CommonUtil.isEmpty(url)) {
            return;
        }
        try {
            List<String> arrays = JSON.parseArray(url, String.class);
            for (int i = 0; i < PayResultActivity.Utils.size(arrays); i++) {
                // Each image is loaded into an empty target, which only warms Glide's cache; the
                // delivered bitmap is dropped.
                Glide.with(ContextHolder.appContext).asBitmap().load(PayResultActivity.Utils.getItem(arrays, i)).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    }
                });
            }
        } catch (Exception e) {
            // A parse failure or load setup error is only printed; preloading is best effort.
            e.printStackTrace();
        }

    }

    /**
     * 提取视频帧
     */
    private void startExtractFrame(String localPath) {
        Logger.info(getTag(), "startExtractFrame");
        videoPath = localPath;
        VideoExtractorManager extractorHelper = VideoExtractorManager.instance;
        boolean newMode = isFromCloud;
        Logger.info("VideoExtractorManager", "startExtractFrame");
        // The singleton is reset on every call: a new listener list and frame map replace those of
        // any earlier extraction, and this activity becomes the only listener.
        extractorHelper.listeners = new ArrayList<>();
        extractorHelper.frames = new SparseArray<>();
        extractorHelper.diskCache = CommonUtil.getFrameDiskCache();
        extractorHelper.videoPath = localPath;
        extractorHelper.listeners.add(this);

        // Setup runs on the pool, and its results come back through onFirstFrame and getDuration.
        ThreadPoolUtil.submitNormal(new ExtractorSetupTask(extractorHelper, newMode, this));
    }

    /**
     * 视频首帧回调
     */
    @Override
    public void onFirstFrame(final Bitmap firstFrame, final DataCacheKey cacheKey) {
        // The callback can arrive from a worker thread, so the UI work is posted to the main
        // thread.
        ThreadPoolUtil.postMain(new Runnable() {
            @Override
            public void run() {
                if (videoPlayer != null) {
                    videoPlayer.setCoverImg(cacheKey);
                }
                coverBitMap = firstFrame;
                // Ends the loading dialog opened in initView, and also the one shown again after
                // onActivityResult loads a new video.
                dismissProgressDialog();
                // If face or subtitle analysis was selected while frames loaded, that choice is
                // kept. Otherwise brush mode is restored and the canvas is added, now that
                // coverBitMap exists.
                if (!faceAnalysisLayout.getStatus() && !subtitleAnalysisLayout.getStatus()) {
                    videoDeWatermarkType = VideoDeWatermarkType.Mask;
                    paintDeWatermarkLayout.setStatus(true);
                    addPaintView();
                }
            }
        });


    }

    @Override
    public void getDuration(long duration) {
        // Only a positive value that differs from the stored one resets the timeline, so repeated
        // reports of the same duration leave the current time alone.
        if (duration > 0 && videoDuration != duration) {
            videoDuration = duration;
            videoPlayer.setTotalTime((int) videoDuration);
            videoPlayer.setCurrentTime(0);
        }
    }

    private void setListener() {
        // The universal item uses a separate listener class that reads and writes this activity's
        // public fields.
        UniversalDeWatermarkClickListener listener = new UniversalDeWatermarkClickListener(this);
        CommonUtil.setOnClickListener(universalDeWatermarkLayout, listener);
        // 画笔去水印
        CommonUtil.setOnClickListener(paintDeWatermarkLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //已经选中该菜单
                if (paintDeWatermarkLayout.getStatus()) {
                    return;
                }
                //隐藏提交按钮
                if (go != null) {
                    go.setVisibility(View.GONE);
                }
                resetArrow();//设置左右箭头不可点击
                removeBoxEditView();//去除单色去水印容器
                resetMenuStatus();//菜单全部置为未选中
                videoDeWatermarkType = VideoDeWatermarkType.Mask;
                paintDeWatermarkLayout.setStatus(true);//设置笔刷去水印菜单为选中
                addPaintView();//添加画笔去水印容器

            }
        });
        // 单色去水印
        CommonUtil.setOnClickListener(boxDeWatermark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already active item is ignored, which keeps the rectangles drawn so
                // far.
                if (boxDeWatermark.getStatus()) {
                    return;
                }
                if (go != null) {
                    go.setVisibility(View.GONE);
                }
                resetArrow();
                resetMenuStatus();
                boxDeWatermark.setStatus(true);
                removePaintView();
                videoDeWatermarkType = VideoDeWatermarkType.Position;
                // addBoxEditView reuses an existing editor, so the clear below also removes a
                // rectangle left over from subtitle mode.
                addBoxEditView();
                //清空原有的矩形方框
                boxEditView.clearRectangles();
                //设置可以画多个框框
                boxEditView.setMaxRectCount(Integer.MAX_VALUE);
                //设置类型为单一颜色去水印
                boxEditView.setType(0);
            }
        });

        // 人脸分析
        CommonUtil.setOnClickListener(faceAnalysisLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other items, this one has no early return when already selected, so
                // each tap reruns startFaceAnalysis. That call either reopens cached results or
                // starts a new analysis.
                resetArrow();
                resetMenuStatus();
                faceAnalysisLayout.setStatus(true);
                removePaintView();
                removeBoxEditView();
                if (go != null) {
                    go.setVisibility(View.GONE);
                }
                startFaceAnalysis();
            }
        });
        // 局部ocr
        CommonUtil.setOnClickListener(subtitleAnalysisLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subtitleAnalysisLayout.getStatus()) {
                    return;
                }
                resetArrow();
                resetMenuStatus();
                subtitleAnalysisLayout.setStatus(true);
                // With None set, the undo, redo and revert handlers ignore the box while it frames
                // subtitles.
                videoDeWatermarkType = VideoDeWatermarkType.None;
                removePaintView();
                // With no stored subtitle results, the user first marks the subtitle area. Once
                // results exist, the tap opens the analysis screen directly.
                if (!PayResultActivity.Utils.isNotEmpty(ExactSubtitleStore.instance.contents)) {
                    if (boxEditView == null) {
                        addBoxEditView();
                    }
                    //清空原有的矩形方框
                    boxEditView.clearRectangles();
                    //设置可以画1个框框
                    boxEditView.setMaxRectCount(1);
                    //设置类型为字幕
                    boxEditView.setType(1);

                    // Default rectangle: left at 5% of the video width and 90% wide, top at 68% of
                    // the height and 30% tall, clamped to the editor's size. For a 1000 by 500
                    // video that gives left 50, right 950, top 340 and bottom 490.
                    int videoWidth = videoPlayer.getVideoWidth();
                    int videoHeight = videoPlayer.getVideoHeight();
                    float offsetX = 0.1F * videoWidth / 2.0F;
                    float y = 0.68F * videoHeight;
                    float endY = videoHeight * 0.3F;
                    float endX = videoWidth * 0.9F;
                    //添加一个矩形，超出编辑框时截到边界
                    if (PayResultActivity.Utils.size(boxEditView.rectangleBeanList) < boxEditView.maxRectCount) {
                        BoxEditView.RectangleBean rectangle = new BoxEditView.RectangleBean();
                        rectangle.selected = true;
                        float right = endX + offsetX;
                        float maxRight = boxEditView.viewWidth;
                        if (right < maxRight) {
                            rectangle.left = offsetX;
                            rectangle.right = right;
                        } else {
                            rectangle.left = offsetX;
                            rectangle.right = maxRight;
                        }
                        float bottom = endY + y;
                        float maxBottom = boxEditView.viewHeight;
                        if (bottom < maxBottom) {
                            rectangle.top = y;
                            rectangle.bottom = bottom;
                        } else {
                            rectangle.top = y;
                            rectangle.bottom = maxBottom;
                        }
                        // The rectangle goes into both lists so undo and redo can see it. Its
                        // index is set after insertion, so the first rectangle gets 1.
                        boxEditView.rectangleBeanList.add(rectangle);
                        boxEditView.allRectangleBeanList.add(rectangle);
                        rectangle.index = PayResultActivity.Utils.size(boxEditView.rectangleBeanList);
                        boxEditView.setSelectedRectangle(PayResultActivity.Utils.size(boxEditView.rectangleBeanList) - 1);
                    }
                    // Submit appears right away because a rectangle already exists without any
                    // touch.
                    if (go != null) {
                        go.setVisibility(View.VISIBLE);
                    }
                } else {
                    removeBoxEditView();
                    if (go != null) {
                        go.setVisibility(View.GONE);
                    }
                    // Cached results are shown for the current resource and project, and an OK
                    // result comes back through onActivityResult.
                    Intent intent = new Intent(VideoEditActivity.this, SubtitleAnalysisActivity.class);
                    intent.putExtra("video_path", mVideoEditData.content);
                    intent.putExtra("video_duration", videoDuration);
                    intent.putExtra("resource_id", mVideoEditData.path);
                    intent.putExtra("project_id", mVideoEditData.startTime);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });

        //右上角提交按钮点击事件
        CommonUtil.setOnClickListener(go, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subtitle mode takes precedence over videoDeWatermarkType and sends the first
                // rectangle for subtitle analysis.
                if (subtitleAnalysisLayout.getStatus()) {
                    startGetSubtitleTask();
                    return;
                }
                //单一颜色去水印
                if (videoDeWatermarkType == VideoDeWatermarkType.Position) {
                    if (dialog != null) {
                        dialog.updateStatus(102, 0);
                    }
                    videoPlayer.pausePlay();//暂停播放器
                    // showAIProgress must come before setWaitTime, which only acts on a showing
                    // dialog.
                    showAIProgress();
                    setWaitTime(3);
                    if (mVideoEditViewModel != null) {
                        mVideoEditViewModel.bindDeWatermarkCallback(VideoEditActivity.this, VideoEditActivity.this);
                    }
                    // View and video sizes are read here on the main thread; the worker below only
                    // uses these copies and the rectangle list.
                    int videoWidth = videoPlayer.getVideoWidth();
                    int videoHeight = videoPlayer.getVideoHeight();
                    int boxWidth = boxEditView.getMeasuredWidth();
                    int boxHeight = boxEditView.getMeasuredHeight();
                    List<BoxEditView.RectangleBean> rectangleBeanList = boxEditView.getRectangleBeanList();
                    // buildLocations opens the video with MediaMetadataRetriever, which can be
                    // slow for a remote source, so mapping and job start run on the pool.
                    ThreadPoolUtil.submitNormal(new Runnable() {
                        @Override
                        public void run() {
                            List<WatermarkLocation> locations = buildLocations(rectangleBeanList, videoWidth, videoHeight, boxWidth, boxHeight);
                            WatermarkCache.instance.locations = locations;
                            startDeWatermarkTask(VideoDeWatermarkType.Position);
                        }
                    });
                }
                //画笔去水印
                else if (videoDeWatermarkType == VideoDeWatermarkType.Mask) {
                    // No mask has been captured yet, for example before the first stroke's
                    // PaintCaptureTask finishes, so there is nothing to submit.
                    if (paintBitMap == null) {
                        return;
                    }
                    if (dialog != null) {
                        dialog.updateStatus(102, 0);
                    }
                    videoPlayer.pausePlay();//暂停播放器
                    showAIProgress();
                    setWaitTime(3);
                    if (mVideoEditViewModel != null) {
                        mVideoEditViewModel.bindDeWatermarkCallback(VideoEditActivity.this, VideoEditActivity.this);
                    }

                    List<WaterMarkBitMap> bitMaps = new ArrayList<>();
                    WaterMarkBitMap waterMarkBitMap = new WaterMarkBitMap();
                    // A single Base64 mask covers the whole video, from 0 to the duration times
                    // 1000. It falls back to the extractor's durationUs when videoDuration is zero
                    // or less.
                    waterMarkBitMap.imgMask = CommonUtil.bitmapToBase64(paintBitMap);
                    waterMarkBitMap.startTimestamp = 0L;
                    waterMarkBitMap.endTimestamp = (videoDuration > 0 ? videoDuration : VideoExtractorManager.instance.extractor.durationUs) * 1000L;
                    bitMaps.add(waterMarkBitMap);
                    WatermarkCache.instance.bitmaps = bitMaps;
                    startDeWatermarkTask(VideoDeWatermarkType.Mask);
                }
            }
        });

        CommonUtil.setOnClickListener(save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export needs both a resource id and a project id; without either, the tap does
                // nothing.
                if (mVideoEditData == null || CommonUtil.isEmpty(mVideoEditData.path) || CommonUtil.isEmpty(mVideoEditData.startTime)) {
                    return;
                }
                // When permissions are missing, a request is made and onRequestPermissionsResult
                // continues with checkFile.
                if (checkUserPermission(true, REQUEST_CODE_DOWNLOAD)) {
                    checkFile();
                }
            }
        });

        //界面左上角返回箭头
        CommonUtil.setOnClickListener(back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needCancelToast = false;
                ToastView.getInstance().showResMessage(VideoEditActivity.this, R.string.toast_audio_edit_exit_leave);
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from either analysis screen returns the screen to brush mode. With result
        // data, it also replaces the video being edited.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (go != null) {
                go.setVisibility(View.GONE);
            }
            resetArrow();//设置左右箭头不可点击
            removeBoxEditView();//去除单色去水印容器
            resetMenuStatus();//菜单全部置为未选中
            videoDeWatermarkType = VideoDeWatermarkType.Mask;
            paintDeWatermarkLayout.setStatus(true);//设置笔刷去水印菜单为选中
            // Without data, the current video is kept and only the canvas is restored.
            if (data == null) {
                addPaintView();//添加画笔去水印容器
                return;
            }
            // The returned video is always treated as remote. It becomes the new original for
            // redo-to-init, both revert buttons are disabled, and the last-result pair is cleared.
            isFromCloud = true;
            videoPath = data.getStringExtra(KEY_VIDEO_PATH);
            mVideoEditData.content = videoPath;
            mVideoEditData.name = videoPath;
            mVideoEditData.startTime = data.getStringExtra(KEY_VIDEO_PROJECT_ID);
            mVideoEditData.path = data.getStringExtra(KEY_VIDEO_FILE_CODE);
            videoPlayer.setVideoPathOnly(videoPath);
            videoPlayer.setRevertToLastOnClickable(false);
            videoPlayer.setRedoToInitOnClickable(false);
            originResourceId = mVideoEditData.path;
            lastPreviewUrl = null;
            lastResourceId = null;
            showProgressDialog();//开启进度弹窗
            // Old frames and analysis results belong to the previous video. After they are
            // cleared, extraction restarts and onFirstFrame reapplies brush mode.
            VideoExtractorManager.instance.release();//释放视频帧
            PayResultActivity.Utils.clear(ExactSubtitleStore.instance.contents);
            PayResultActivity.Utils.clear(FaceAnalysisStore.instance.faces);
            startExtractFrame(videoPath);
        }
    }

    /**
     * 添加画笔去水印
     */
    private void addPaintView() {
        // Does nothing while a canvas exists or before the cover frame is known, so repeated calls
        // add at most one canvas.
        if (doodleView == null && coverBitMap != null) {
            doodleView = new VideoPaintView(this, coverBitMap,true,new DoodleListener());//添加画笔去水印容器
            // Touches go through PaintGestureListener, and strokes end in DoodleListener, which
            // updates paintBitMap and the submit button.
            doodleView.setDefaultTouchDetector(new MultiTouchDetector(this, new PaintGestureListener(doodleView, null)));
            doodleView.setShowOriginal(false);
            doodleView.setColor(DOODLE_COLOR);//设置笔刷颜色
            doodleView.setPen(DoodlePen.BRUSH);//设置笔类型
            doodleView.setShape(DoodleShape.HAND_WRITE);//设置形状
            videoPlayer.getPlayerContainer().addView(doodleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//将画笔去水印布局添加到播放器容器中
            doodleView.refresh();
        }
    }

    /**
     * 添加单色去水印
     */
    private void addBoxEditView() {
        if (boxEditView == null) {
            // The editor takes the video view's current pixel size. With a zero height, the float
            // division below gives Infinity, or NaN when both sizes are zero.
            int videoWidth = videoPlayer.getVideoView().getWidth();//获取视频宽度
            int videoHeight = videoPlayer.getVideoView().getHeight();//获取视频高度
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
            boxEditView = new BoxEditView(this);
            boxEditView.setBoxEditListener(this);
            float videoRate = (float) videoPlayer.getVideoView().getWidth() / (float) videoPlayer.getVideoView().getHeight();
            boxEditView.setRate(videoRate);
            boxEditView.setMeasuredWidth(videoWidth);
            boxEditView.setMeasuredHeight(videoHeight);
            videoPlayer.getPlayerContainer().addView(boxEditView, params);//添加新的单一颜色去容器到盒子布局中
        }
    }

    /**
     * 映射wh
     */
    private List<WatermarkLocation> buildLocations(List<BoxEditView.RectangleBean> rectangleBeans, int videoWidth, int videoHeight, int boxWidth, int boxHeight) {
        // Converts rectangles drawn in the box editor into source-video pixels by scaling with the
        // ratio of the file's encoded size to the editor's measured size. Each location gets the
        // full video time range.
        Logger.info(getTag(), "buildLocations");
        List<WatermarkLocation> locations = new ArrayList<>();
        //将mp4视频文件加载到mediaMetadataRetriever
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // Remote sources use the overload that takes a header map and accepts a URL; local ones
        // use the plain path form.
        if (isFromCloud) {
            mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
        } else {
            mediaMetadataRetriever.setDataSource(videoPath);
        }
        String heightText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String widthText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        //横竖视频的判断
        int originalHeight;
        int originalWidth;
        // Metadata width and height can be swapped relative to what is displayed, so the larger
        // side is assigned by whether the player shows the video wider than tall. Metadata 1080 by
        // 1920 with a landscape player gives originalWidth 1920 and originalHeight 1080.
        if (videoWidth > videoHeight) {//video宽打于高，是横屏
            originalHeight = Math.min(PayResultActivity.Utils.parseInt(heightText, 0), PayResultActivity.Utils.parseInt(widthText, 0));
            originalWidth = Math.max(PayResultActivity.Utils.parseInt(heightText, 0), PayResultActivity.Utils.parseInt(widthText, 0));
        } else {
            originalHeight = Math.max(PayResultActivity.Utils.parseInt(heightText, 0), PayResultActivity.Utils.parseInt(widthText, 0));
            originalWidth = Math.min(PayResultActivity.Utils.parseInt(heightText, 0), PayResultActivity.Utils.parseInt(widthText, 0));
        }
        // 视频显示区域大小
        int playerWidth = boxWidth;
        int playerHeight = boxHeight;
        // 映射wh
        float widthRate = 1;
        float heightRate = 1;
        // Missing or unparsable metadata parses to 0 and leaves both rates at 1, so editor
        // coordinates pass through unscaled. A 1920 by 1080 source in a 960 by 540 editor gives
        // both rates 2, so a left edge of 100 becomes lux 200.
        if (originalHeight != 0 && originalWidth != 0) {
            heightRate = (originalHeight * 1.0F) / (playerHeight * 1.0F);
            widthRate = (originalWidth * 1.0F) / (playerWidth * 1.0F);
        }

        for (int i = 0; i < PayResultActivity.Utils.size(rectangleBeans); i++) {
            BoxEditView.RectangleBean rectangle = PayResultActivity.Utils.getItem(rectangleBeans, i);
            // Null entries are skipped, so the result can be shorter than the input.
            if (rectangle != null) {
                WatermarkLocation location = new WatermarkLocation();
                location.lux = (int) (rectangle.left * widthRate);
                location.luy = (int) (rectangle.top * heightRate);
                location.rdx = (int) (rectangle.right * widthRate);
                location.rdy = (int) (rectangle.bottom * heightRate);
                // Every location spans the whole video, from 0 to the duration times 1000, with
                // the same durationUs fallback as the Mask submit.
                long duration = videoDuration > 0 ? videoDuration : VideoExtractorManager.instance.extractor.durationUs;
                long endTimestamp = duration * 1000L;
                location.startTimestamp = 0L;
                location.endTimestamp = endTimestamp;
                locations.add(location);
            }
        }
        return locations;
    }


    /**
     * 开始人脸分析
     */
    private void startFaceAnalysis() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.toast_network_error));
            return;
        }
        // Faces stored from an earlier run are shown directly, without a new request.
        if (PayResultActivity.Utils.isNotEmpty(FaceAnalysisStore.instance.faces)) {
            Intent intent = new Intent(VideoEditActivity.this, FaceAnalysisActivity.class);
            intent.putExtra("video_path", mVideoEditData.content);
            intent.putExtra("video_duration", videoDuration);
            intent.putExtra("resource_id", mVideoEditData.path);
            intent.putExtra("project_id", mVideoEditData.startTime);
            startActivityForResult(intent, REQUEST_CODE);
        } else if (mVideoEditViewModel != null) {
            // The analysis dialog is shown before setWaitTime, which only updates a showing
            // dialog.
            showAnalysisProgress();//显示分析进度
            setWaitTime(5);
            videoPlayer.pausePlay();
            // The proxy routes the task's face callbacks to this activity; if createProxy returns
            // null, only a warning is logged and no task starts.
            mVideoEditViewModel.faceAnalysisCallback = mVideoEditViewModel.createProxy(this, this, IVideoFaceAnalysisCallback.class);
            Logger.info("VideoEditViewModel", "startAnalysisFace");
            if (mVideoEditViewModel.faceAnalysisCallback == null) {
                Logger.warn("VideoEditViewModel", "startAnalysisFace, listener is null");
            } else {
                // The task reads the view model's videoEditData, which is the same object as
                // mVideoEditData when initViewModel shared it.
                mVideoEditViewModel.processTask = new VideoFaceAnalysisProcessTask(mVideoEditViewModel.new InnerVideoEditingListener(),
                        mVideoEditViewModel.videoEditData);
                mVideoEditViewModel.processTask.start();
            }
        }
    }

    /**
     * 开启字幕分析
     */
    private void startGetSubtitleTask() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.toast_network_error));
            return;
        }
        if (mVideoEditViewModel != null) {
            showAnalysisProgress();//显示分析进度
            setWaitTime(5);
            videoPlayer.pausePlay();
            // Callbacks from the view model's subtitle job reach this activity through this proxy.
            mVideoEditViewModel.exactSubtitleCallback = mVideoEditViewModel.createProxy(this, this, IVideoExactSubtitleCallback.class);
            int videoWidth = videoPlayer.getVideoWidth();
            int videoHeight = videoPlayer.getVideoHeight();
            //获取第一个检测框
            BoxEditView.RectangleBean firstRectangleBean = PayResultActivity.Utils.getItem(boxEditView.getRectangleBeanList(), 0);
            // The first rectangle and the video sizes were taken on the main thread; the worker
            // only reads their values.
            ThreadPoolUtil.submitNormal(new Runnable() {
                @Override
                public void run() {
                    //将mp4视频文件加载到mediaMetadataRetriever
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    // Remote sources read the current content URL with the header-map overload;
                    // local ones read videoPath.
                    if(isFromCloud && mVideoEditData!=null && CommonUtil.isNotEmpty(mVideoEditData.content)){
                        mediaMetadataRetriever.setDataSource(mVideoEditData.content,new HashMap<String, String>());
                    }else{
                        mediaMetadataRetriever.setDataSource(videoPath);
                    }

                    String heightText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String widthText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    //横竖视频的判断
                    int originalHeight;
                    int originalWidth;
                    if (videoWidth > videoHeight) {//video宽打于高，是横屏
                        originalHeight = Math.min(PayResultActivity.Utils.parseInt(heightText, 0), PayResultActivity.Utils.parseInt(widthText, 0));
                        originalWidth = Math.max(PayResultActivity.Utils.parseInt(heightText, 0), PayResultActivity.Utils.parseInt(widthText, 0));
                    } else {
                        originalHeight = Math.max(PayResultActivity.Utils.parseInt(heightText, 0), PayResultActivity.Utils.parseInt(widthText, 0));
                        originalWidth = Math.min(PayResultActivity.Utils.parseInt(heightText, 0), PayResultActivity.Utils.parseInt(widthText, 0));
                    }
                    // 映射wh
                    float widthRate = 1;
                    float heightRate = 1;
                    // Unlike buildLocations, scaling here divides by the player's video size
                    // rather than the editor's measured size.
                    if (originalHeight != 0 && originalWidth != 0) {
                        widthRate = (originalWidth * 1.0F) / (videoWidth * 1.0F);
                        heightRate = (originalHeight * 1.0F) / (videoHeight * 1.0F);
                    }
                    Location location;
                    // With no rectangle, a default band covers the bottom 40% with about 0.5%
                    // margin on each side. A 1920 by 1080 source gives offsetX about 9.6, so lux
                    // 9, luy 648, rbx 1910 and rby 1080.
                    if (firstRectangleBean == null) {
                        location = new Location();
                        //如果未设置，则默认底部40%
                        float offsetX = 0.00999999F * originalWidth / 2.0F;
                        location.lux = (int) offsetX;
                        float bottom = 1.0F * originalHeight;
                        location.luy = (int) (bottom - originalHeight * 0.4F);
                        location.rbx = (int) (originalWidth * 0.99F + offsetX);
                        location.rby = (int) bottom;
                    } else {
                        location = new Location();
                        location.lux = (int) (firstRectangleBean.left * widthRate);
                        location.luy = (int) (firstRectangleBean.top * heightRate);
                        location.rbx = (int) (firstRectangleBean.right * widthRate);
                        location.rby = (int) (firstRectangleBean.bottom * heightRate);
                    }
                    // The region is passed on the shared data object that startExactSubtitle works
                    // from.
                    mVideoEditData.location = location;
                    mVideoEditViewModel.startExactSubtitle();
                }
            });
        }
    }

    /**
     * 开启去水印任务
     */
    public final void startDeWatermarkTask(VideoDeWatermarkType videoDeWatermarkType) {
        // The submit handler calls this for Position and Mask, and WaterMarkDialogListener calls
        // it for Customization. For the first two, the job input is placed in WatermarkCache
        // beforehand.
        if (mVideoEditViewModel != null) {
            mVideoEditViewModel.startDeWatermark(videoDeWatermarkType);
        }
    }

    /**
     * 左右箭头都置为不可点击
     */
    final void resetArrow() {
        if (videoPlayer != null) {
            videoPlayer.setLeftArrowOnClickable(false);
        }
        if (videoPlayer != null) {
            videoPlayer.setRightArrowOnClickable(false);
        }
    }


    /**
     * 菜单项：重置去水印操作，将所有点击状态置为未选中
     */
    final void resetMenuStatus() {
        for (int i = 0; i < PayResultActivity.Utils.size(menuItems); i++) {
            BottomBarItem menuItem = PayResultActivity.Utils.getItem(menuItems, i);
            if (menuItem != null) {
                menuItem.setStatus(false);
            }
        }
    }

    /**
     * Removes the canvas from the player and recycles the captured mask; clearPaintView keeps the
     * canvas and only empties it.
     */
    final void removePaintView() {
        if (doodleView != null) {
            if (go != null) {
                go.setVisibility(View.GONE);
            }
            doodleView.clear();
            videoPlayer.getPlayerContainer().removeView(doodleView);
            doodleView = null;
        }
        if (paintBitMap != null && !paintBitMap.isRecycled()) {
            paintBitMap.recycle();
            paintBitMap = null;
        }
    }

    /**
     * The editor is discarded, so the next addBoxEditView builds a new one sized to the current
     * video view.
     */
    final void removeBoxEditView() {
        if (boxEditView != null) {
            boxEditView.clearRectangles();
            videoPlayer.getPlayerContainer().removeView(boxEditView);
            boxEditView = null;
        }
    }

    private void clearPaintView() {
        if (doodleView != null) {
            doodleView.clear();
            if (go != null) {
                go.setVisibility(View.GONE);
            }
        }
        if (paintBitMap != null && !paintBitMap.isRecycled()) {
            paintBitMap.recycle();
            paintBitMap = null;
        }
    }

    private void clearBoxView() {
        if (boxEditView != null) {
            boxEditView.clearRectangles();
        }
    }

    @Override
    public void onBoxEditViewTouchDown() {
        // While a rectangle is drawn or moved, submit and redo-to-init stay hidden until
        // onBoxEditViewTouchUp decides them again.
        if (go != null) {
            go.setVisibility(View.GONE);
        }
        videoPlayer.setRedoToInitOnClickable(false);
    }

    @Override
    public void onBoxEditViewTouchUp() {
        // Redo-to-init is offered only when the current resource id differs from the original one,
        // and only for single-color boxes (type 0), not for the subtitle box.
        if (!CommonUtil.equalsSafe(originResourceId, mVideoEditData.path)) {
            if (boxEditView != null && boxEditView.getType() == 0) {
                videoPlayer.setRedoToInitOnClickable(true);
            } else {
                videoPlayer.setRedoToInitOnClickable(false);
            }
        } else {
            videoPlayer.setRedoToInitOnClickable(false);
        }
        // Submit appears whenever rectangles exist, but undo through the left arrow is enabled
        // only for single-color boxes.
        if (boxEditView != null && !PayResultActivity.Utils.isEmpty(boxEditView.getRectangleBeanList())) {
            if (go != null) {
                go.setVisibility(View.VISIBLE);
            }
            if (videoPlayer != null && boxEditView != null && boxEditView.getType() == 0) {
                videoPlayer.setLeftArrowOnClickable(true);
            }
        } else {
            if (go != null) {
                go.setVisibility(View.GONE);
            }
            if (videoPlayer != null) {
                videoPlayer.setLeftArrowOnClickable(false);
            }
        }
    }

    @Override
    public void onRectangleRemoved() {
        // The arrows follow the two lists: left stays enabled while rectangles remain, and right
        // is enabled whenever allRectangleBeanList holds more entries than the visible list.
        if (boxEditView == null || PayResultActivity.Utils.isEmpty(boxEditView.getRectangleBeanList())) {
            if (go != null) {
                go.setVisibility(View.GONE);
            }
        }
        if (PayResultActivity.Utils.isEmpty(boxEditView.getRectangleBeanList())) {
            videoPlayer.setLeftArrowOnClickable(false);
        } else {
            videoPlayer.setLeftArrowOnClickable(true);
        }
        if (PayResultActivity.Utils.size(boxEditView.getAllRectangleBeanList()) == PayResultActivity.Utils.size(boxEditView.getRectangleBeanList())) {
            videoPlayer.setRightArrowOnClickable(false);
        } else {
            videoPlayer.setRightArrowOnClickable(true);
        }
    }

    @Override
    public void onClickLeft() {
        editUndo();
    }

    @Override
    public void onClickRight() {
        editRedo();
    }

    @Override
    public void onClickRedoToInit() {
        // The active overlay is emptied before the video switches back.
        if (videoDeWatermarkType == VideoDeWatermarkType.Position) {
            clearBoxView();
        } else if (videoDeWatermarkType == VideoDeWatermarkType.Mask) {
            clearPaintView();
        }
        resetArrow();
        // The original path is played, the current result is saved in lastResourceId and
        // lastPreviewUrl for onClickRevertToLast, and the data is pointed back at the original
        // resource.
        videoPlayer.setVideoPath(videoPath);
        if (mVideoEditData != null) {
            lastResourceId = mVideoEditData.path;
            lastPreviewUrl = mVideoEditData.content;
            mVideoEditData.name = videoPath;
            mVideoEditData.path = originResourceId;
            // content ends up equal to videoPath, by way of name.
            mVideoEditData.content = mVideoEditData.name;
            if (mVideoEditViewModel != null) {
                // VideoRedoTask receives the project id, the restored resource id and lastTaskId.
                new VideoRedoTask(mVideoEditData.startTime, mVideoEditData.path, lastTaskId).startAsync();
            }
        }
        // The two buttons are kept opposite: after returning to the original only revert-to-last
        // is offered, and onClickRevertToLast does the reverse.
        videoPlayer.setRedoToInitOnClickable(false);
        videoPlayer.setRevertToLastOnClickable(true);
        if (go != null) {
            go.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickRevertToLast() {
        if (videoDeWatermarkType == VideoDeWatermarkType.Position) {
            clearBoxView();
        } else if (videoDeWatermarkType == VideoDeWatermarkType.Mask) {
            clearPaintView();
        }
        resetArrow();
        // Plays the result saved by onClickRedoToInit; both saved values start null and are
        // cleared when a new video is loaded.
        videoPlayer.setVideoPath(lastPreviewUrl);
        if (mVideoEditData != null) {
            mVideoEditData.path = lastResourceId;
            mVideoEditData.content = lastPreviewUrl;
           if (mVideoEditViewModel != null) {
                new VideoRedoTask(mVideoEditData.startTime, mVideoEditData.path, lastTaskId).startAsync();
            }
        }
        videoPlayer.setRedoToInitOnClickable(true);
        videoPlayer.setRevertToLastOnClickable(false);
        if (go != null) {
            go.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permissions are checked again without a new request, so a denial ends here; only the
        // download request goes on to checkFile.
        if (checkUserPermission(false, requestCode)) {
            if (requestCode == REQUEST_CODE_DOWNLOAD) {
                checkFile();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPlayer.pausePlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume comes from start-up and is skipped; later ones refresh the cover to the
        // frame at the player's position.
        if (isFirstEnter) {
            isFirstEnter = false;
            return;
        }
        DataCacheKey cacheKey = null;
        // A frame cached per whole second is preferred, then the exact-time lookup. A position of
        // 12500 asks for second 12 first.
        if (VideoExtractorManager.instance.frameAtSecond(videoPlayer.getCurrentTime() / 1000) != null) {
            cacheKey = VideoExtractorManager.instance.frameAtSecond(videoPlayer.getCurrentTime() / 1000);
        } else {
            cacheKey = VideoExtractorManager.instance.frameAt(videoPlayer.getCurrentTime());
        }
        if (cacheKey != null) {
            videoPlayer.setCoverImg(cacheKey);
        }
        videoPlayer.showCover();
    }

    @Override
    public void onSetPathAndPlay() {
        isPrepared = false;
        isError = false;
        if (videoPlayer != null) {
            videoPlayer.setLoadingVisible(true);
        }
    }

    @Override
    public void onPrepareFinished() {
        isPrepared = true;
        if (videoPlayer != null) {
            videoPlayer.setLoadingVisible(false);
            // The prepared player's duration replaces any earlier value, including the one from
            // the intent.
            this.videoDuration = videoPlayer.getDuration();
        }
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
    public void onStartPlay() {
        if (isError) {
            ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.load_failed));
            return;
        }
        if (!isPrepared) {
            if (videoPlayer != null) {
                videoPlayer.setLoadingVisible(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        if (mVideoEditViewModel != null) {
            // Stops any de-watermark job through the view model before the screen goes away.
            mVideoEditViewModel.stopDeWatermark();
        }
        // The extractor and both result stores are process-wide singletons, so they are released
        // and cleared here and the next edit screen starts empty.
        VideoExtractorManager.instance.release();
        PayResultActivity.Utils.clear(ExactSubtitleStore.instance.contents);
        PayResultActivity.Utils.clear(FaceAnalysisStore.instance.faces);
        PayResultActivity.Utils.clear(menuItems);
        menuItems = null;
        // Both bitmaps are recycled behind the same null and recycled checks used elsewhere, since
        // removePaintView or clearPaintView may already have handled paintBitMap.
        if (paintBitMap != null && !paintBitMap.isRecycled()) {
            paintBitMap.recycle();
            paintBitMap = null;
        }
        if (coverBitMap != null && !coverBitMap.isRecycled()) {
            coverBitMap.recycle();
            coverBitMap = null;
        }
    }

    @Override
    public void onError() {
        // The start-up dialog is dismissed as well, so a load failure does not leave the screen
        // blocked behind it.
        isError = true;
        dismissProgressDialog();
        ToastView.getInstance().showMessage(VideoEditActivity.this, PayResultActivity.Utils.getString(R.string.load_failed));
        if (videoPlayer != null) {
            videoPlayer.setLoadingVisible(false);
        }
    }

    /**
     * 去水印开始
     */
    @Override
    public void onVideoDeWatermarkStart(String taskId, String wait) {
        Logger.info(getTag(), "onVideoDeWatermarkStart：" + taskId);
        // Recorded so the revert actions can pass it to VideoRedoTask.
        lastTaskId = taskId;
        if (videoPlayer != null) {
            videoPlayer.pausePlay();
        }
        // The server's wait text is parsed with 1 as the default value.
        int waitTime = PayResultActivity.Utils.parseInt(wait, 1);
        showAIProgress();
        setWaitTime(waitTime);
        setAiProgress(0);
        setDialogBottomEnable(true);
    }

    private void setDialogBottomEnable(boolean status) {
        if (dialog != null && dialog.isShowing()) {
            dialog.actionButton.setEnabled(status);
        }
    }

    /**
     * 设置进度弹窗的进度
     */
    private void setAiProgress(int progress) {
        // Updates are dropped while the dialog is hidden, so callers show it first.
        if (dialog != null && dialog.isShowing()) {
            dialog.updateStatus(102, progress);
        }
    }

    /**
     * 设置进度弹窗的进度
     */
    private void setAnalysisProgress(int progress) {
        if (dialog != null && dialog.isShowing()) {
            dialog.updateStatus(106, progress);
        }
    }

    /**
     * 需要花费的时间，秒为单位
     * @param second
     */
    public final void setWaitTime(int second) {
        // Like the progress setters, this has no effect until the dialog is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.setCountdown(second);
        }
    }

    /**
     * 去水印进度回调
     */
    @Override
    public void onVideoDeWatermarkProgress(int progress) {
        FormatLog.log("onVideoDeWatermarkProgress：", progress, getTag());
        // Playback is paused on every progress report, so playback started during the job stops
        // again at the next update.
        if (videoPlayer != null) {
            videoPlayer.pausePlay();
        }
        setAiProgress(progress);
    }

    /**
     * 去水印成功
     */
    @Override
    public void onVideoDeWatermarkSuccess(String originKey, String resourceId, String projectId) {
        Logger.info(getTag(), "onVideoDeWatermarkSuccess");
        dismissProgress();
        // A new result is loaded, so redo-to-init is offered and revert-to-last is withdrawn.
        videoPlayer.setRedoToInitOnClickable(true);
        videoPlayer.setRevertToLastOnClickable(false);
        // update_video_works is posted on success, failure and unidentified outcomes, so EventBus
        // subscribers to it are notified in each case.
        EventBus.getDefault().post(new EventMessage("update_video_works"));
        // Save is only ever enabled here, never disabled, and it needs both returned ids.
        if (CommonUtil.isNotEmpty(resourceId) && CommonUtil.isNotEmpty(projectId)) {
            setSaveButtonStatus(true);
        }
        if (videoDeWatermarkType == VideoDeWatermarkType.Position) {
            clearBoxView();
        } else if (videoDeWatermarkType == VideoDeWatermarkType.Mask) {
            clearPaintView();
        }
        resetArrow();
        // The player switches to whatever mVideoEditData.content holds at this point.
        if(mVideoEditData != null && CommonUtil.isNotEmpty(mVideoEditData.content)){
            videoPlayer.setVideoPath(mVideoEditData.content);
        }
        ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.audio_edit_handle_success));
    }

    /**
     * 去水印失败
     */
    @Override
    public void onVideoDeWatermarkFailed() {
        Logger.info(getTag(), "onVideoDeWatermarkFailed");
        videoDealFail();
        EventBus.getDefault().post(new EventMessage("update_video_works"));
    }

    /**
     * 去水印未识别水印
     */
    @Override
    public void onVideoDeWatermarkUnidentified() {
        dismissProgress();
        EventBus.getDefault().post(new EventMessage("update_video_works"));
        ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.video_water_unidentified));
    }

    /**
     * 精准字幕识别开始
     */
    @Override
    public void onVideoExactSubtitleStart(int wait, String taskId) {
        Logger.info(getTag(), "onVideoExactSubtitleStart：" + taskId);
        // showAIProgress first resets the dialog to the de-watermark status; the
        // setAnalysisProgress call below then switches it to the analysis status at 0.
        showAIProgress();
        setWaitTime(wait);
        setAnalysisProgress(0);
        setDialogBottomEnable(true);
    }

    /**
     * 精准字幕识别进度回调
     */
    @Override
    public void onVideoExactSubtitleProgress(int progress) {
        FormatLog.log("onVideoExactSubtitleProgress：", progress, getTag());
        setAnalysisProgress(progress);
    }

    /**
     * 精准字幕识别失败
     */
    @Override
    public void onVideoExactSubtitleFailed() {
        Logger.info(getTag(), "onVideoExactSubtitleFailed");
        videoDealFail();
    }

    @Override
    public void onVideoExactSubtitleSuccess(List<ExactSubtitleContentBean> list, String resourceId) {
        EventBus.getDefault().post(new EventMessage("update_video_works"));
        dismissProgress();
        // Results are appended to the store, and a non-empty store makes the next subtitle tap
        // open the analysis screen directly.
        ExactSubtitleStore.instance.addContents(list);
        Intent intent = new Intent(this, SubtitleAnalysisActivity.class);
        intent.putExtra("video_path", mVideoEditData.content);
        intent.putExtra("video_duration", videoDuration);
        intent.putExtra("resource_id", mVideoEditData.path);
        intent.putExtra("project_id", mVideoEditData.startTime);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onVideoExactSubtitleUnidentified() {
        dismissProgress();
        ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.video_subtitle_unidentified));
    }

    @Override
    public void onVideoFaceAnalysisStart(int wait, String taskId) {
        Logger.info(getTag(), "onVideoFaceAnalysisStart：" + taskId);
        showAIProgress();
        setWaitTime(wait);
        setAnalysisProgress(0);
        setDialogBottomEnable(true);
    }

    @Override
    public void onVideoFaceAnalysisProgress(int progress) {
        FormatLog.log("onVideoFaceAnalysisProgress：", progress, getTag());
        setAnalysisProgress(progress);
    }

    @Override
    public void onVideoFaceAnalysisFailed() {
        Logger.info(getTag(), "onVideoFaceAnalysisFailed");
        videoDealFail();
    }

    @Override
    public void onVideoFaceAnalysisSuccess(List<FaceAnalysisContentBean> list, String resourceId) {
        EventBus.getDefault().post(new EventMessage("update_video_works"));
        dismissProgress();
        FaceAnalysisStore faceAnalysisStore = FaceAnalysisStore.instance;
        if (faceAnalysisStore.faces == null) {
            faceAnalysisStore.faces = new ArrayList<>();
        }
        // Face results replace the earlier ones instead of adding to them.
        PayResultActivity.Utils.clear(faceAnalysisStore.faces);
        faceAnalysisStore.faces.addAll(list);
        Intent intent = new Intent(this, FaceAnalysisActivity.class);
        intent.putExtra("video_path", mVideoEditData.content);
        intent.putExtra("video_duration", videoDuration);
        intent.putExtra("resource_id", mVideoEditData.path);
        intent.putExtra("project_id", mVideoEditData.startTime);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onVideoFaceAnalysisUnidentified() {
        dismissProgress();
        ToastView.getInstance().showMessage(this, "该视频未识别到人物");
    }

    private void videoDealFail() {
        dismissProgress();
        ToastView.getInstance().showResMessage(this, R.string.audio_edit_handle_fail);
    }

    private void dismissProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 蒙版编辑的顶部撤销
     */
    private void editUndo() {
        if (videoDeWatermarkType == VideoDeWatermarkType.Mask) {
            boolean isUndo;
            // Undo moves exactly one stroke: step is min(size, 1), so the top item leaves the item
            // stack and canvas and goes to the front of the redo stack.
            if (doodleView.itemStack.size() > 0) {
                // 撤销最后一笔，移入重做栈
                int step = Math.min(doodleView.itemStack.size(), 1);
                List<DoodleLayer> items = new ArrayList<>(doodleView.itemStack.subList(doodleView.itemStack.size() - step, doodleView.itemStack.size()));
                for (DoodleLayer item : items) {
                    if (doodleView.itemStack.remove(item)) {
                        doodleView.itemsOnCanvas.remove(item);
                        doodleView.pendingItems.remove(item);
                        item.onRemove();
                        doodleView.addFlag(2);
                        doodleView.refresh();
                    }
                    doodleView.redoItemStack.add(0, item);
                }
                // Calling onBitmapSaved again recaptures the mask, so paintBitMap matches the
                // strokes that remain.
                doodleView.doodleListener.onBitmapSaved(doodleView.doodleBitmap);
                isUndo = true;
            } else {
                isUndo = false;
            }
            if (!isUndo) {
                Logger.error(getTag(), "editUndo 不能再上一步了");
            } else {
                // With no strokes left, undo and submit are hidden; redo is always enabled after a
                // successful undo.
                if (doodleView.getItemCount() < 1) {
                    videoPlayer.setLeftArrowOnClickable(false);
                    if (CommonUtil.isVisible(go)) {
                        if (go != null) {
                            go.setVisibility(View.GONE);
                        }
                    }
                }
                doodleView.notifyItemsChanged();
                videoPlayer.setRightArrowOnClickable(true);
                doodleView.refresh();
            }
        }else if (videoDeWatermarkType == VideoDeWatermarkType.Position) {
            // Box undo drops the last visible rectangle, while allRectangleBeanList keeps it for
            // redo.
            if (!PayResultActivity.Utils.isEmpty(boxEditView.rectangleBeanList)) {
                List<BoxEditView.RectangleBean> rectangles = boxEditView.rectangleBeanList;
                rectangles.remove(PayResultActivity.Utils.size(rectangles) - 1);
                boxEditView.invalidate();
            }
            videoPlayer.setRightArrowOnClickable(true);
            if (PayResultActivity.Utils.isEmpty(boxEditView.getRectangleBeanList())) {
                videoPlayer.setLeftArrowOnClickable(false);
                if (CommonUtil.isVisible(go)) {
                    if (go != null) {
                        go.setVisibility(View.GONE);
                    }
                }
            }
            // Redo is disabled again when no hidden rectangle remains.
            if (PayResultActivity.Utils.size(boxEditView.getAllRectangleBeanList()) == PayResultActivity.Utils.size(boxEditView.getRectangleBeanList())) {
                videoPlayer.setRightArrowOnClickable(false);
            }
        }
    }

    /**
     * 蒙版编辑的顶部反撤销
     */
    private void editRedo() {
        if (videoDeWatermarkType == VideoDeWatermarkType.Mask) {
            boolean isRedo;
            if (doodleView.redoItemStack.isEmpty()) {
                isRedo = false;
            } else {
                // 从重做栈取回一笔
                for (int i = 0; i < 1 && !doodleView.redoItemStack.isEmpty(); i++) {
                    // The loop runs at most once, restoring the front of the redo stack through
                    // addItem.
                    doodleView.addItem(doodleView.redoItemStack.remove(0), true);
                }
                isRedo = true;
            }
            if (!isRedo) {
                Logger.error(getTag(), "editRedo 不能再下一步了");
            } else {
                if (doodleView.getRedoItemCount() < 1) {
                    videoPlayer.setRightArrowOnClickable(false);
                }
                doodleView.notifyItemsChanged();
                videoPlayer.setLeftArrowOnClickable(true);
                if (go != null) {
                    go.setVisibility(View.VISIBLE);
                }
                doodleView.refresh();
            }
        } else if (videoDeWatermarkType == VideoDeWatermarkType.Position) {
            // Redo relies on the visible list being a prefix of allRectangleBeanList and restores
            // the entry at the visible count. With three drawn and one visible, entry 1 is
            // re-added, leaving two visible.
            if (!PayResultActivity.Utils.isEmpty(boxEditView.allRectangleBeanList) && PayResultActivity.Utils.size(boxEditView.rectangleBeanList) != PayResultActivity.Utils.size(boxEditView.allRectangleBeanList)) {
                List<BoxEditView.RectangleBean> rectangles = boxEditView.rectangleBeanList;
                PayResultActivity.Utils.add(rectangles, PayResultActivity.Utils.getItem(boxEditView.allRectangleBeanList, PayResultActivity.Utils.size(rectangles)));
                boxEditView.invalidate();
            }
            videoPlayer.setLeftArrowOnClickable(true);
            if (go != null) {
                go.setVisibility(View.VISIBLE);
            }
            if (PayResultActivity.Utils.isEmpty(boxEditView.getRectangleBeanList())) {
                videoPlayer.setLeftArrowOnClickable(false);
            }
            if (PayResultActivity.Utils.size(boxEditView.getAllRectangleBeanList()) == PayResultActivity.Utils.size(boxEditView.getRectangleBeanList())) {
                videoPlayer.setRightArrowOnClickable(false);
            }
        }
    }


    /**
     * @param enable 保存是否可以点击
     */
    private void setSaveButtonStatus(boolean enable) {
        if (save == null) {
            return;
        }
        save.setEnabled(enable);
        save.setSelected(enable);
        save.setClickable(enable);
    }

    /**
     * 检查文件是否可以导出
     */
    private void checkFile() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.toast_network_error));
            return;
        }
        if (mVideoEditViewModel != null) {
            // The view model's answer comes back through the proxy as onCheckFileSuccess or
            // onCheckFileFailed.
            mVideoEditViewModel.checkFileListener = mVideoEditViewModel.createProxy(this, this, ICheckFileListener.class);
            mVideoEditViewModel.checkFile();
        }
    }

    /**
     * 从服务器给的地址截取名字
     */
    private String getNameFromUrl(String url) {
        // The millisecond time is put before the last path segment, so repeated downloads get
        // different names. A URL ending in /clip.mp4 gives the time followed by clip.mp4, a string
        // without a slash is used whole, and an empty value gives only the time plus .mp4.
        if (CommonUtil.isEmpty(url)) {
            return System.currentTimeMillis() + ".mp4";
        }
        return System.currentTimeMillis() + url.substring(url.lastIndexOf("/") + 1);
    }

    @Override
    public void onCheckFileSuccess() {
        if (mVideoEditData == null || CommonUtil.isEmpty(mVideoEditData.path)) {
            return;
        }
        // The shared dialog is reused and switched to status 103 with its buttons hidden;
        // onDownloading later updates the same status.
        if (dialog == null) {
            dialog = new PaymentStatusDialog(this, 1, 103);
        }
        dialog.setButtonsVisible(false);
        dialog.updateStatus(103, 0);
        dialog.show();

        // The file name is taken from mVideoEditData.name, the playable path or URL, while the
        // download itself is addressed by the resource id.
        fileName = getNameFromUrl(mVideoEditData.name);
        FileDownloader.getInstance().download(APIStore.BASE_URL + "upload-file-service/api/file/download?resourceId=" + mVideoEditData.path, fileName, new FileDownloadListener());
    }

    @Override
    public void onCheckFileFailed(String code) {
        doCheckFileFailed(code);
    }

    private void doCheckFileFailed(String code) {
        Logger.info(getTag(), "doCheckFileFailed code：" + code);
        // Empty and unknown codes share the generic message; only 1003 opens a dialog instead of a
        // toast.
        if (CommonUtil.isEmpty(code)) {
            ToastView.getInstance().showMessage(this, "视频导出失败请稍后重试");
        } else if (CommonUtil.equalsSafe("1001", code)) {
            ToastView.getInstance().showMessage(this, "服务器出错，该视频不存在");
        } else if (CommonUtil.equalsSafe("1002", code)) {
            ToastView.getInstance().showMessage(this, "对不起，该视频您没有导出权限");
        } else if (CommonUtil.equalsSafe("1003", code)) {
            unableDownloadDialog = new UnableDownloadDialog(this);
            unableDownloadDialog.show();
        } else {//默认
            ToastView.getInstance().showMessage(this, "视频导出失败请稍后重试");
        }
    }

    public UnableDownloadDialog unableDownloadDialog;

    /**
     * Receives FileDownloader events; dismissing the dialog and showing toasts are posted through
     * ThreadPoolUtil.
     */
    private class FileDownloadListener implements FileDownloader.DownloadListener {

        @Override
        public void onDownloadSuccess() {
            Logger.info("TAG", "onComplete ");
            // The path is rebuilt from getDir and fileName for the media scan broadcast, which
            // makes the file visible to gallery apps.
            firstFile = new File(getDir(), fileName);
            // 更新媒体库
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(firstFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            // The non-VIP branch covers both a disabled VIP feature and a non-VIP user. These
            // users get a free-count request whose outcome picks the closing toast after 1 s,
            // while VIP users get a plain success toast after 1.5 s.
            if (!App.vipEnabled || !LoginManager.instance.isVip()) {//非VIP
                FileDownloader downloader = FileDownloader.getInstance();
                FileDownloader.FreeCountCallback callback = new FileDownloader.FreeCountCallback() {
                    @Override
                    public void onSuccess(int count) {
                        ThreadPoolUtil.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                ToastView.getInstance().showMessage(VideoEditActivity.this, PayResultActivity.Utils.getString(R.string.toast_vip_well_download_success_free_count, FormatLog.appendValue(new StringBuilder(), count, "")));
                            }
                        }, 1000);
                    }

                    @Override
                    public void onFailed() {
                        ThreadPoolUtil.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                ToastView.getInstance().showMessage(VideoEditActivity.this, PayResultActivity.Utils.getString(R.string.toast_download_success));
                            }
                        }, 1000);
                    }
                };
                HttpEvent freeCountEvent = new DownLoadFreeCountHttpEvent();
                freeCountEvent.setMethod("POST");
                // FreeCountResponseHandler reports the outcome through the callback above: the
                // remaining count on success, or the plain success toast on failure.
                HttpClient.getInstance().request(freeCountEvent, new FreeCountResponseHandler(downloader, callback));
            } else {
                ThreadPoolUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ToastView.getInstance().showMessage(VideoEditActivity.this, PayResultActivity.Utils.getString(R.string.toast_download_success));
                    }
                }, 1500);
            }
        }

        @Override
        public void onDownloadFailed() {
            Logger.info("TAG", "onFailed ");
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    ToastView.getInstance().showMessage(VideoEditActivity.this, PayResultActivity.Utils.getString(R.string.toast_download_failed));
                }
            });
        }

        @Override
        public void onDownloading(int percent) {
            Logger.info("TAG", "onProgressUpdate percent := " + percent);
            // Progress can arrive off the main thread, so the dialog update is posted.
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    dialog.updateStatus(103, percent);
                }
            });
        }
    }

    public File firstFile;

    private File getDir() {
        // The folder is rebuilt and created again if it was deleted since the last export.
        if (dir == null || !dir.exists()) {
            dir = new File(DCIM, DIRECTORY);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    private boolean checkUserPermission(boolean needRequest, final int request) {
        // Before Android M, storage permissions are granted at install, so the check passes. From
        // M on, both read and write must be granted, and needRequest decides whether a prompt is
        // shown.
        int write;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int read = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            write = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (read != PackageManager.PERMISSION_GRANTED || write != PackageManager.PERMISSION_GRANTED) {
                if (needRequest) {
                    requestPermission(request);
                }
                return false;
            }
        }
        return true;
    }

    private void requestPermission(final int request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSION, request);
        }
    }

    @Override
    public boolean needCancelToast() {
        return needCancelToast;
    }

    @Override
    public void onSeek() {

    }


    /**
     * Connects the brush canvas to the activity: stroke start and end toggle submit and
     * redo-to-init, and each saved bitmap starts a PaintCaptureTask that produces paintBitMap.
     */
    private class DoodleListener implements doodle.DoodleListener {

        @Override
        public void onContextReady(DoodleContext context) {
            Logger.info(getTag(), "DoodlerListener onReady");
        }

        @Override
        public void onStart() {
            // Same redo-to-init rule as for boxes: it is offered only while the current resource
            // id differs from the original one.
            if (!CommonUtil.equalsSafe(originResourceId, mVideoEditData.path)) {
                videoPlayer.setRedoToInitOnClickable(true);
            } else {
                videoPlayer.setRedoToInitOnClickable(false);
            }
            // Submit is visible only while the canvas holds at least one stroke.
            if (doodleView.getItemCount() < 1) {
                if (CommonUtil.isVisible(go)) {
                    if (go != null) {
                        go.setVisibility(View.GONE);
                    }
                }
            } else {
                if (go != null) {
                    go.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onBitmapSaved(Bitmap bitmap) {
            Logger.info(getTag(), "DoodlerListener drawDoodleViewFinish");
            // The canvas is captured now so that a result arriving after removePaintView, or after
            // a new canvas is built, can be recognized as stale.
            VideoPaintView paintView = doodleView;
            BitmapListener listener = new BitmapListener() {
                @Override
                public void onBitmapReady(final Bitmap bitmap) {
                    Logger.info(getTag(), "DoodlerListener onSaveCoatingPicture");
                    // Stale captures are recycled and ignored, so they never replace paintBitMap.
                    if (doodleView == null || doodleView != paintView) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        return;
                    }
                    // Stored for the Mask submit path, which encodes it to Base64.
                    paintBitMap = bitmap;
                    if (videoPlayer != null) {
                        // The arrows follow the canvas stacks: undo with at least one stroke, redo
                        // with at least one undone stroke.
                        videoPlayer.setLeftArrowOnClickable(doodleView.getItemCount() >= 1);
                        videoPlayer.setRightArrowOnClickable(doodleView.getRedoItemCount() >= 1);
                    }
                    if (!CommonUtil.equalsSafe(originResourceId, mVideoEditData.path)) {
                        videoPlayer.setRedoToInitOnClickable(true);
                    } else {
                        videoPlayer.setRedoToInitOnClickable(false);
                    }
                    if (doodleView.getItemCount() < 1) {
                        if (CommonUtil.isVisible(go)) {
                            if (go != null) {
                                go.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (go != null) {
                            go.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
            new PaintCaptureTask(paintView, listener).execute(new Void[0]);
        }

        @Override
        public void onFinish() {
            // Hides submit, withdraws redo-to-init and pauses playback.
            if (CommonUtil.isVisible(go)) {
                if (go != null) {
                    go.setVisibility(View.GONE);
                }
            }
            videoPlayer.setRedoToInitOnClickable(false);
            if (videoPlayer != null) {
                videoPlayer.pausePlay();
            }
        }
    }

    public final void showAIProgress() {
        // Creates the shared dialog on first use, then resets it to the de-watermark status at 0
        // with its buttons shown; showAnalysisProgress does the same for the analysis status.
        if (dialog == null) {
            dialog = new PaymentStatusDialog(this, 1, 102);
        }
        dialog.updateStatus(102, 0);
        dialog.setButtonsVisible(true);
        dialog.show();
    }

    private void showAnalysisProgress() {
        if (dialog == null) {
            dialog = new PaymentStatusDialog(this, 1, 106);
        }
        dialog.updateStatus(106, 0);
        dialog.setButtonsVisible(true);
        dialog.show();
    }


}
