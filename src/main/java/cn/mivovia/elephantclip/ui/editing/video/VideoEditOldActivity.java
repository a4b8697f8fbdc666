/*
 * Hosts the editing screen for one video, which can be local or from the cloud. Users remove
 * watermarks, remove subtitles or extract subtitles, then download the result. initData reads the
 * intent extras into a SubtitleEntry and starts frame extraction, and initViewModel hands that
 * entry to VideoEditViewModel. Tool taps add boxes to a CutView laid over the player; for
 * watermark removal each box is mirrored as a row on the timeline's VideoClipView. Executing a
 * tool scales the boxes from view pixels to video pixels and starts a view-model task, whose
 * proxied callbacks drive a progress dialog. The timeline maps 56dp to one second of video:
 * playback scrolls the timeline, and user scrolls seek the player through a queued message.
 */
package cn.mivovia.elephantclip.ui.editing.video;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;


import app.manager.MessageHandler;
import app.video.clip.util.VideoFrameTask;
import app.video.clip.util.VideoFrameUtils;

import app.ui.dialog.PaymentStatusDialog;
import app.dialog.download.UnableDownloadDialog;
import app.download.FileDownloader;
import app.ui.video.edit.callback.EditCallback;
import app.ui.video.edit.subtitle.model.SubtitleEntry;
import editing.videoframe.VideoExtractor;
import app.cache.disk.DataCacheKey;
import app.editing.text.ExactSubtitleStore;
import app.ui.video.edit.frame.FrameAdapter;
import app.ui.video.edit.frame.FrameItem;
import app.ui.video.edit.watermark.model.WatermarkCache;
import app.toast.ToastView;
import app.player.listener.FrameExtractRunnable;
import app.watermark.dialog.WaterMarkDialog;
import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.Logger;
import app.util.NetworkUtil;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.ui.base.BaseActivity;
import cn.mivovia.elephantclip.ui.download.callback.ICheckFileListener;
import cn.mivovia.elephantclip.ui.editing.contants.VideoDeWatermarkType;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.bean.WatermarkLocation;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.callback.IVideoDeWatermarkCallback;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.ExactSubtitleContentBean;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.Location;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.callback.IVideoExactSubtitleCallback;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.ui.ExtractSubTitlePreviewActivity;
import cn.mivovia.elephantclip.ui.editing.video.removesubtitle.callback.IVideoRemoveSubtitleCallback;
import cn.mivovia.elephantclip.ui.editing.video.removesubtitle.task.VideoRemoveSubtitleTask;
import cn.mivovia.elephantclip.ui.editing.video.view.GetColorView;
import cn.mivovia.elephantclip.ui.editing.video.vm.VideoEditViewModel;
import cn.mivovia.elephantclip.ui.view.BottomBarItem;
import cn.mivovia.elephantclip.ui.view.CutView;
import cn.mivovia.elephantclip.ui.view.EditToolView;
import cn.mivovia.elephantclip.ui.view.VideoClipView;
import cn.mivovia.elephantclip.ui.view.VideoEditOperationView;
import cn.mivovia.elephantclip.ui.view.VideoViewWithProgressBar;

import com.alipay.sdk.app.PayResultActivity;
import com.bumptech.glide.load.engine.cache.DiskCache;

import wheat.lang.text.util.FormatLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 *
 * 用于视频的编辑，包括去除字幕，水印,以及提取字幕
 * */
public class VideoEditOldActivity extends BaseActivity implements IVideoDeWatermarkCallback,
	IVideoExactSubtitleCallback,IVideoRemoveSubtitleCallback, ICheckFileListener,
	EditToolView.ToolCallback, VideoViewWithProgressBar.PlayProgressCallback,
	CutView.CutViewListener, VideoEditOperationView.VideoEditOperationListener,
	GetColorView.OnPosChangeListener, VideoViewWithProgressBar.PlayOrSeekListener{
	/**
	 * Extra holding the video path; initData copies it into videoPath and mVideoEditData.name, and
	 * for cloud videos also into mVideoEditData.content.
	 */
	public static final String KEY_VIDEO_PATH="KEY_VIDEO_PATH";
	/**
	 * Boolean extra; only when present and true does initData set isFromCloud, which picks the
	 * networked setDataSource overload in buildLocations.
	 */
	public static final String KEY_VIDEO_NET = "KEY_VIDEO_FROM_NET";
	/**
	 * Extra holding the duration; a zero or missing value makes initData fill the timeline with
	 * four blank frames, and updateScrollView later reads the real duration from the player.
	 */
	public static final String KEY_VIDEO_DURATION="KEY_VIDEO_DURATION";
	/**
	 * Extra stored in mVideoEditData.path; the save button and onCheckFileSuccess use it as the
	 * resourceId of the download URL.
	 */
	public static final String KEY_VIDEO_FILE_CODE="KEY_VIDEO_FILE_CODE";
	/**
	 * Extra stored in mVideoEditData.startTime; a non-empty value enables saving at once and is
	 * one of the two values the save click requires.
	 */
	public static final String KEY_VIDEO_PROJECT_ID="KEY_VIDEO_PROJECT_ID";
	public static final String KEY_VIDEO_SIZE = "KEY_VIDEO_SIZE";
	/**
	 * The only message scrollHandler acts on; onScrollViewScrolled removes any pending copy before
	 * sending it, so a burst of scroll events ends in one seek.
	 */
	public static final int MSG_SEEK = 1;
	public WaterMarkDialog waterMarkDialog;
	/**
	 * Subfolder of the public DCIM directory that getDir creates and downloads are written into.
	 */
	public static final String DIRECTORY = "Camera";
	/*checkFile的部分*/
	public UnableDownloadDialog unableDownloadDialog;
	//SDCARD路径
	public static final String DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
	/**
	 * Cached by getDir and rebuilt only if the folder has disappeared.
	 */
	public File dir;
	/**
	 * Both storage permissions are requested together and checkUserPermission requires both to be
	 * granted.
	 */
	public static final String[] PERMISSION = {
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	// 权限请求码，也是下载请求码
	public static final int REQUEST_CODE_DOWNLOAD = 30000;
	/**
	 * Name the download is saved under; set in onCheckFileSuccess and read again in
	 * VideoDownloadListener to build the file for the media scan.
	 */
	public String fileName;
	/**
	 * Points at the downloaded file once the download succeeds.
	 */
	public File firstFile;
	public BottomBarItem extractSubtitleLayout;
	public BottomBarItem boxDeWatermark;//去水印
	public BottomBarItem universalDeWatermarkLayout;//一键去水印
	public BottomBarItem paintDeWatermarkLayout;//画笔去水印
	public BottomBarItem deSubtitleLayout;
	/**
	 * Holds the five bottom-bar items in one list so resetMenuStatus can deselect them all before
	 * one is marked active; it is nulled in onDestroy.
	 */
	public List<BottomBarItem> menuItems = new ArrayList<BottomBarItem>();
	//videoPlayer
	public VideoViewWithProgressBar videoPlayer;
	/**
	 * Timeline: frame strip, horizontal scroll view and VideoClipView rows; most scroll and box
	 * syncing in this class goes through it.
	 */
	public VideoEditOperationView videoEditOperationView;

	/**
	 * Box overlay on the player, created lazily by addCutView; it stays null until the first box
	 * tool is used, which the many null checks rely on.
	 */
	public CutView cutView;
	public String videoPath;
	public ImageView back, save, what;
	/**
	 * Set in initViewModel; every background task is started through it and reports back through
	 * proxies it creates.
	 */
	public VideoEditViewModel mVideoEditViewModel;
	/**
	 * Shared with the view model, which reads the path, content and location set here when it
	 * starts tasks.
	 */
	public SubtitleEntry mVideoEditData;
	/**
	 * One dialog reused for processing progress with status 102 and download progress with status
	 * 103.
	 */
	public PaymentStatusDialog dialog;//去水印/去字幕进度显示
	public EditToolView boxToolView;
	/**
	 * Reported to the base class through needCancelToast(); leaving the screen clears it so the
	 * exit toast can stay visible.
	 */
	public boolean needCancelToast;
	public GetColorView getColorView;
	/**
	 * Frame captured at the current play position for colour picking; onPosChange reads pixels
	 * from it, and finishGetColor drops it.
	 */
	public Bitmap bitmapGetColor;
	public boolean isFromCloud = false;//是否来源于上传
	public long videoDuration;
	/**
	 * True while a finger drags the timeline; it makes scrolls seek the player and stops playback
	 * from scrolling the timeline meanwhile.
	 */
	public boolean isScrollViewTouchMoving = false;
	/**
	 * Set when a timeline box is selected or moved, so the scroll that follows also seeks;
	 * onScrollViewScrolled clears it after one use.
	 */
	public boolean isScrollByClipView = false;
	/**
	 * Captured on touch-down so the seek handler can resume playback only if the video was playing
	 * before the drag.
	 */
	public boolean isPlayingBeforeScroll = true;
	/**
	 * Lets onResume skip its first call, because initData only shows a cover and must not be
	 * followed by automatic playback.
	 */
	public boolean isFirstEnter = true;
	//滚动结束后，按滚动位置seek视频
	public MessageHandler scrollHandler = new MessageHandler() {
		// Runs on the handler's main thread after a scroll and turns the timeline offset into a
		// seek position.
		@Override public void onHandleMessage(Message message) {
			if (message.what == MSG_SEEK) {
				if (videoPlayer != null
					&& videoPlayer.getVideoView() != null
					&& videoEditOperationView != null
					&& videoEditOperationView.getHorizontalScrollView() != null) {
					// 56dp of timeline is one second, so the offset in pixels divided by 56dp and
					// times 1000 gives milliseconds; at density 3, 56dp is 168px and a scrollX of
					// 504 gives 3000 ms.
					int position = (int) (videoEditOperationView.getHorizontalScrollView().getScrollX() * 1.0f
						/ PayResultActivity.Utils.dpToPx(56.0F) * 1000.0f);
					// Seeks only when the player is paused; onScrollViewScrolled pauses it before
					// sending the message, so this holds for drag-driven scrolls.
					if (!videoPlayer.getVideoView().isPlaying()) {
						videoPlayer.seekTo(position);
						if (isPlayingBeforeScroll) {
							videoPlayer.startPlay();
						}
					}
				} else {
					Logger.warn(getTag(), "layout is null");
				}
			}
		}
	};

	@Override public int getLayoutId() {
		return 2131427376;
	}

	/**
	 * Needs initView to have run first: without the timeline view it stops after filling
	 * mVideoEditData and extracts no frames.
	 */
	@Override public void initData() {
		Bundle bundle = getIntent().getExtras();
		// With no extras nothing is set, mVideoEditData stays null, and save and the processing
		// tasks have no data to work with.
		if (bundle == null) return;
		mVideoEditData = new SubtitleEntry();
		// Cloud videos also store the path as content, which later calls prefer over videoPath as
		// the data source and the playback path.
		if (bundle.containsKey(KEY_VIDEO_NET) && bundle.getBoolean(KEY_VIDEO_NET)) {
			isFromCloud = true;
			if (bundle.containsKey(KEY_VIDEO_PATH)) {
				videoPath = (String) bundle.get(KEY_VIDEO_PATH);
				mVideoEditData.content = (String) bundle.get(KEY_VIDEO_PATH);
			}
		} else {
			isFromCloud = false;
		}
		if (bundle.containsKey(KEY_VIDEO_FILE_CODE)) {
			mVideoEditData.path = (String) bundle.get(KEY_VIDEO_FILE_CODE);
		}
		if (bundle.containsKey(KEY_VIDEO_PROJECT_ID)) {
			mVideoEditData.startTime = (String) bundle.get(KEY_VIDEO_PROJECT_ID);
			// Only a non-empty project id enables saving here; processing results can also enable
			// it later.
			if (CommonUtil.isNotEmpty(mVideoEditData.startTime)) {
				setSaveButtonStatus(true);
			}
		}
		if (bundle.containsKey(KEY_VIDEO_PATH)) {
			videoPath = (String) bundle.get(KEY_VIDEO_PATH);
			mVideoEditData.name = videoPath;
		}

		if (bundle.containsKey(KEY_VIDEO_DURATION)) {
			// The extra must be stored as a long; the cast unboxes whatever object the bundle
			// returns.
			videoDuration = (long) bundle.get(KEY_VIDEO_DURATION);
		}

		if(videoEditOperationView == null){
			return;
		}

		// Blank frames give the strip a visible width until real frames and the duration arrive.
		if (videoDuration == 0) {
			//初始化4张默认图
			Logger.info("VideoEditOperationView", "initDefaultParams");
			if (videoEditOperationView.frameAdapter == null) {
				ArrayList<FrameItem> list = new ArrayList<FrameItem>(4);
				for (int i = 0; i < 4; i++) {
					list.add(new FrameItem());
				}
				FrameAdapter adapter = videoEditOperationView.frameAdapter = new FrameAdapter(videoEditOperationView.getContext(),
					list, false);
				videoEditOperationView.frameListView.setAdapter(adapter);
			}
		}

		if (CommonUtil.isNotEmpty(videoPath)) {
			Logger.info("VideoEditOperationView", "startExtractFrame");
			videoEditOperationView.videoPath = videoPath;
			// Frames are extracted on a pool thread so decoding does not block the UI; the
			// runnable is handed the timeline view to fill.
			ThreadPoolUtil.submitNormal(new FrameExtractRunnable(videoEditOperationView, videoPath));
		}

		// Called even when the duration is zero; updateScrollView calls it again once the player
		// reports the real duration.
		videoEditOperationView.initFrameAdapter(videoDuration);

		if (CommonUtil.isNotEmpty(videoPath)) {
			//不播放视频，只显示封面
			videoPlayer.setVideoPathOnly(videoPath);
		}
	}

	/**
	 * Finds and wires the player, timeline, menu items and tool view, then resets colour picking;
	 * the player must be assigned before finishGetColor, which uses it.
	 */
	@Override public void initView() {
		super.initView();
		initProgressDialog();
		needCancelToast = true;
		videoPlayer = CommonUtil.findView(this, R.id.video_editing_player);
		videoPlayer.setPlayProgressCallback(this);
		videoPlayer.setPlayOrSeekListener(this);
		videoEditOperationView = CommonUtil.findView(this, R.id.video_edit_op_view);
		videoEditOperationView.setVideoEditOperationListener(this);
		extractSubtitleLayout = CommonUtil.findView(this, R.id.extractSubtitleLayout);

		boxDeWatermark = CommonUtil.findView(this, R.id.box_de_watermark);
		universalDeWatermarkLayout = CommonUtil.findView(this, R.id.universal_de_watermark_layout);//一键去水印
		paintDeWatermarkLayout = CommonUtil.findView(this, R.id.paint_de_watermark_layout);//画笔去水印
		//去字幕
		deSubtitleLayout = CommonUtil.findView(this, R.id.deSubtitleLayout);
		// Clears first so a second initView call does not add the items twice.
		PayResultActivity.Utils.clear(menuItems);
		menuItems.add(extractSubtitleLayout);
		menuItems.add(boxDeWatermark);
		menuItems.add(universalDeWatermarkLayout);
		menuItems.add(paintDeWatermarkLayout);
		menuItems.add(deSubtitleLayout);

		back = CommonUtil.findView(this, R.id.back);
		save = CommonUtil.findView(this, R.id.save);
		what = CommonUtil.findView(this, R.id.what);

		boxToolView = CommonUtil.findView(this, R.id.box_tool_view);
		boxToolView.setCallback(this);
		// The tool panel stays hidden until a menu item that uses boxes is tapped.
		boxToolView.setVisibility(View.GONE);

		//初始化获取颜色的模块
		finishGetColor();
		setListener();
	}

	/**
	 * Copies the entry only when initData produced one, so the view model's data stays unset when
	 * the intent had no extras.
	 */
	@Override public void initViewModel() {
		mVideoEditViewModel = getViewModel(VideoEditViewModel.class);
		if (mVideoEditData != null) {
			mVideoEditViewModel.videoEditData = mVideoEditData;
		}
	}

	/**
	 * Returns the cached folder while it exists; otherwise rebuilds DCIM/Camera and creates it and
	 * any missing parents.
	 */
	private File getDir() {
		if (dir != null && dir.exists()) {
			return dir;
		}
		dir = new File(DCIM, DIRECTORY);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private void setListener() {
		//提取字幕
		CommonUtil.setOnClickListener(extractSubtitleLayout, new View.OnClickListener() {
			@Override public void onClick(View v) {
				resetMenuStatus();
				extractSubtitleLayout.setStatus(true);
				boxToolView.setVisibility(View.VISIBLE);
				// The flag passed is true while the timeline has fewer than one box, the same
				// limit addCutView sets for this tool.
				boxToolView.updateTool(999,
					videoEditOperationView.getVideoClipRectangleSize() < 1);
			}
		});

		//去字幕
		CommonUtil.setOnClickListener(deSubtitleLayout, new View.OnClickListener() {
			@Override public void onClick(View v) {

				resetMenuStatus();
				deSubtitleLayout.setStatus(true);

				boxToolView.setVisibility(View.VISIBLE);
				// Two-step flow: 997 places the box, and canNext will not allow 998 (colour pick,
				// then run) until a box exists.
				boxToolView.setTypeList(new int[] {
					997, 998
				});
			}
		});

		//一键去水印
		CommonUtil.setOnClickListener(universalDeWatermarkLayout, new View.OnClickListener() {
			@Override public void onClick(View v) {
				resetMenuStatus();
				universalDeWatermarkLayout.setStatus(true);
				// Starts at once, with no box, using the Customization type.
				startDeWatermarkTask(VideoDeWatermarkType.Customization);
			}
		});
		//画笔去水印
		CommonUtil.setOnClickListener(paintDeWatermarkLayout, new View.OnClickListener() {
			@Override public void onClick(View v) {
				ToastView.getInstance().showMessage(VideoEditOldActivity.this, PayResultActivity.Utils.getString(2131624216));
				resetMenuStatus();
				paintDeWatermarkLayout.setStatus(true);
			}
		});
		//去水印
		CommonUtil.setOnClickListener(boxDeWatermark, new View.OnClickListener() {
			@Override public void onClick(View v) {
				resetMenuStatus();
				boxDeWatermark.setStatus(true);
				boxToolView.setVisibility(View.VISIBLE);
				// Here the flag is true while the timeline has fewer than four boxes, matching the
				// four-box limit addCutView sets for type 996.
				boxToolView.updateTool(996,
					videoEditOperationView.getVideoClipRectangleSize() < 4);
			}
		});
		//保存//下载
		CommonUtil.setOnClickListener(save, new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Saving needs both the file code and the project id; without either the click
				// does nothing.
				if (mVideoEditData == null
					|| CommonUtil.isEmpty(mVideoEditData.path)
					|| CommonUtil.isEmpty(mVideoEditData.startTime)
				) {
					return;
				}
				//下载部分
				if (checkUserPermission(true, REQUEST_CODE_DOWNLOAD)) {
						checkFile();
				}
			}
		});
		//帮助按钮
		CommonUtil.setOnClickListener(what, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(waterMarkDialog == null){
					waterMarkDialog = new WaterMarkDialog(VideoEditOldActivity.this);
				}
				waterMarkDialog.show();
			}
		});
		// Clears needCancelToast before showing the exit toast, the same as onBackPressed, so both
		// ways out behave alike.
		CommonUtil.setOnClickListener(back, new View.OnClickListener() {
			@Override public void onClick(View v) {
				needCancelToast = false;
				ToastView.getInstance().showResMessage(VideoEditOldActivity.this, 2131624079);
				finish();
			}
		});
	}

	/**
	 * Deselects every bottom-bar item, skipping null slots, so only the item tapped afterwards
	 * appears active.
	 */
	private void resetMenuStatus() {
		for (int i = 0; i < PayResultActivity.Utils.size(menuItems); i++) {
			BottomBarItem item = PayResultActivity.Utils.getItem(menuItems, i);
			if (item != null) {
				item.setStatus(false);
			}
		}
	}

	@Override public String getTag() {
		return "VideoEditOldActivity";
	}

	@Override public boolean needCancelToast() {
		return needCancelToast;
	}

	@Override public void onBackPressed() {
		needCancelToast = false;
		ToastView.getInstance().showResMessage(this, 2131624079);
		super.onBackPressed();
	}

	/**
	 * Pausing on every pause means onResume must restart playback itself.
	 */
	@Override public void onPause() {
		super.onPause();
		videoPlayer.pausePlay();
	}

	/**
	 * On later resumes, finds a cover for the current position and restarts playback; for example,
	 * a current time of 3500 ms looks up the frame cached for second 3.
	 */
	@Override public void onResume() {
		super.onResume();
		if (isFirstEnter) {
			isFirstEnter = false;
			return;
		}
		DataCacheKey cover;
		if (videoEditOperationView.findFrameBySecond(videoPlayer.getCurrentTime() / 1000) != null) {
			cover = videoEditOperationView.findFrameBySecond(videoPlayer.getCurrentTime() / 1000);
		} else {
			// Falls back to looking up a frame by millisecond when no frame is cached for that
			// whole second.
			cover = videoEditOperationView.getFrameAt(videoPlayer.getCurrentTime());
		}
		if (cover != null) {
			videoPlayer.setCoverImg(cover);
		}
		videoPlayer.startPlay();
	}

	/**
	 * Releases the player and frame extractor, clears the disk and frame caches, and removes
	 * pending seek messages so none runs after destruction.
	 */
	@Override public void onDestroy() {
		super.onDestroy();
		if (videoPlayer != null) {
			videoPlayer.release();
		}
		if (videoEditOperationView != null) {
			VideoExtractor videoExtractor = videoEditOperationView.videoExtractor;
			if (videoExtractor != null) {
				videoExtractor.release();
			}
			DiskCache diskCache = videoEditOperationView.diskCache;
			if (diskCache != null) {
				diskCache.clear();
			}
			SparseArray<DataCacheKey> coverArray = videoEditOperationView.frameCache;
			if (coverArray != null) {
				coverArray.clear();
				videoEditOperationView.frameCache = null;
			}
		}
		if (scrollHandler != null) {
			scrollHandler.mainHandler.removeCallbacksAndMessages(null);
		}
		PayResultActivity.Utils.clear(menuItems);
		menuItems = null;
	}

	/*--------------------------------------------VideoEditing----------------------------------------------------*/
	@Override public void onVideoDeWatermarkStart(String resultCode, String url) {
		Logger.info(getTag(), "onVideoDeWatermarkStart：" + resultCode);
		if (videoPlayer!=null) {
			videoPlayer.pausePlay();
		}
		showAIProgress();
		setAiProgress(0);
		if (dialog != null && dialog.actionButton != null) {
			dialog.actionButton.setEnabled(true);
		}
	}

	@Override
	public void onVideoDeWatermarkProgress(int progress) {
		FormatLog.log("onVideoDeWatermarkProgress：", progress, getTag());
		if (videoPlayer!=null) {
			videoPlayer.pausePlay();
		}
		setAiProgress(progress);
	}

	/**
	 * Saving is enabled only if the result has both a URL and a vpath; the boxes are cleared and
	 * the timeline is rebuilt from resultCode.
	 */
	@Override public void onVideoDeWatermarkSuccess(String resultCode, String url, String vpath) {
		Logger.info(getTag(), "onVideoDeWatermarkSuccess");
		dismissProgress();
		//文件已经上传完成，可以保存
		if (CommonUtil.isNotEmpty(url) && CommonUtil.isNotEmpty(vpath)) {
			setSaveButtonStatus(true);
		}
		clearBoxView();
		if (videoEditOperationView != null) {
			videoEditOperationView.startExtractFrame(resultCode);
		}
		if (mVideoEditData != null && CommonUtil.isNotEmpty(mVideoEditData.content)) {
			// Reloads the player from the stored content path when one exists, and only then.
			videoPlayer.setVideoPath(mVideoEditData.content);
		}
		ToastView.getInstance().showMessage(VideoEditOldActivity.this, PayResultActivity.Utils.getString(2131624233));
	}

	@Override public void onVideoDeWatermarkFailed() {
		Logger.info(getTag(), "onVideoDeWatermarkFailed");
		videoDealFail();
	}

	@Override public void onVideoDeWatermarkUnidentified() {
		// The task finished without finding a watermark; only the dialog is closed and a message
		// shown, and the boxes remain.
		dismissProgress();
		ToastView.getInstance().showMessage(VideoEditOldActivity.this, PayResultActivity.Utils.getString(2131624251));
	}

	/*--------------------------------------------Extract Subtitles------------------------------------------------*/
	@Override public void onVideoExactSubtitleStart(int code, String message) {
		Logger.info(getTag(), "onVideoExactSubtitleStart：" + message);
		showProgressNoButton();
		setAiProgress(0);
	}

	@Override public void onVideoExactSubtitleProgress(int progress) {
		FormatLog.log("onVideoExactSubtitleProgress：", progress, getTag());
		setAiProgress(progress);
	}

	/**
	 * Stores the subtitle lines in the shared ExactSubtitleStore before opening the preview, which
	 * receives only the video path in the intent.
	 */
	@Override public void onVideoExactSubtitleSuccess(List<ExactSubtitleContentBean> subtitle, String msg) {
		clearBoxView();
		dismissProgress();
		ExactSubtitleStore.instance.addContents(subtitle);
		Intent intent = new Intent(VideoEditOldActivity.this, ExtractSubTitlePreviewActivity.class);
		intent.putExtra(KEY_VIDEO_PATH, videoPlayer.getVideoPath());
		startActivity(intent);
	}

	@Override public void onVideoExactSubtitleFailed() {
		Logger.info(getTag(), "onVideoExactSubtitleFailed");
		videoDealFail();
	}

	@Override public void onVideoExactSubtitleUnidentified() {
		dismissProgress();
		ToastView.getInstance().showMessage(VideoEditOldActivity.this, PayResultActivity.Utils.getString(2131624250));
	}

	/*--------------------------------------------RemoveSubtitle------------------------------------------------*/
	@Override public void onVideoRemoveSubtitleStartSuccess(int code) {
		Logger.info(getTag(), "onVideoRemoveSubtitleStartSuccess");
	}

	@Override public void onVideoRemoveSubtitleStartFail() {
		Logger.info(getTag(), "onVideoRemoveSubtitleStartFail");
		dismissProgress();
		ToastView.getInstance().showResMessage(VideoEditOldActivity.this, 2131624223);
	}

	@Override public void onVideoRemoveSubtitleProgressSuccess(int progress) {
		Logger.info(getTag(), "onVideoRemoveSubtitleProgressSuccess");
		setAiProgress(progress);
	}

	/**
	 * Here resultCode is used as the new playback path and frame source, and saving is enabled
	 * whenever vpath is non-empty.
	 */
	@Override public void onVideoRemoveSubtitleProgressFinish(String resultCode, String path, String vpath) {
		Logger.info(getTag(), "onVideoRemoveSubtitleProgressFinish");
		dismissProgress();
		//文件已经上传完成，可以保存
		if (CommonUtil.isNotEmpty(vpath)) {
			setSaveButtonStatus(true);
		}
		if (videoEditOperationView != null) {
			videoEditOperationView.startExtractFrame(resultCode);
		}
		if (videoPlayer!=null) {
			videoPlayer.setVideoPath(resultCode);
		}
		ToastView.getInstance().showMessage(VideoEditOldActivity.this, PayResultActivity.Utils.getString(2131624248));
	}

	@Override public void onVideoRemoveSubtitleProgressFail() {
		Logger.info(getTag(), "onVideoRemoveSubtitleProgressFail");
		dismissProgress();
		ToastView.getInstance().showResMessage(VideoEditOldActivity.this, 2131624223);
	}

	@Override public SubtitleEntry getVideoEditData() {
		return mVideoEditData;
	}

	/**
	 * Ignored unless the dialog is showing, so progress that arrives after dismissal is dropped.
	 */
	private void setAiProgress(int progress) {
		if (dialog != null && dialog.isShowing()) {
			dialog.updateStatus(102, progress);
		}
	}

	private void videoDealFail() {
		dismissProgress();
		ToastView.getInstance().showResMessage(VideoEditOldActivity.this, 2131624223);
	}

	/**
	 * Enabled, selected and clickable change together so the button's look always matches whether
	 * it works.
	 */
	private void setSaveButtonStatus(boolean isEnable) {
		if (save == null) return;
		save.setEnabled(isEnable);
		save.setSelected(isEnable);
		save.setClickable(isEnable);
	}

	private void dismissProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Creates the shared dialog on first use and resets it to 0 before showing it with no buttons.
	 */
	private void showProgressNoButton() {
		if (dialog == null) {
			dialog = new PaymentStatusDialog(this);
		}
		dialog.updateStatus(102, 0);
		dialog.setButtonsVisible(false);
		dialog.show();
	}

	/**
	 * Only the de-watermark task is stopped here, but the dialog is closed whatever task was
	 * running.
	 */
	@Override public void onNetworkDisconnected() {
		super.onNetworkDisconnected();
		if (mVideoEditViewModel != null) {
			mVideoEditViewModel.stopDeWatermark();
		}
		dismissProgress();
		ToastView.getInstance().showMessage(VideoEditOldActivity.this, PayResultActivity.Utils.getString(2131624255));
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes false so a refusal here does not prompt again; a download resumes only for
		// REQUEST_CODE_DOWNLOAD.
		if (checkUserPermission(false, requestCode)) {//检测权限是否被授权
			if (requestCode == REQUEST_CODE_DOWNLOAD) {//下载文件的请求码
				checkFile();
			}
		}
	}


	/**
	 * 检测权限，
	 * 1. isOnlyRetrieve：权限申请不通过时，是否再次申请。
	 */
	private boolean checkUserPermission(boolean isOnlyRetrieve, int eventCode) {
		// Below Android M, permissions are granted at install time, so the method returns true
		// without checking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int resRead = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
			int writeRead = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (resRead != PackageManager.PERMISSION_GRANTED || writeRead != PackageManager.PERMISSION_GRANTED) {
				if (isOnlyRetrieve) {
					requestPermission(eventCode);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * 请求获取SDCARD权限
	 */
	private void requestPermission(int eventCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(PERMISSION, eventCode);
		}
	}

	/**
	 * Routes the result to onCheckFileSuccess or onCheckFileFailed through a proxy set before each
	 * check.
	 */
	private void checkFile() {
		if (!NetworkUtil.isNetworkConnected(this)) {
			ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(2131624255));
			return;
		}
		if (mVideoEditViewModel != null) {
			mVideoEditViewModel.checkFileListener = mVideoEditViewModel.createProxy(this, this, ICheckFileListener.class);
			mVideoEditViewModel.checkFile();
		}
	}

	/**
	 * Maps the three server codes to messages or a dialog; an empty or unknown code gets the
	 * generic export failure message.
	 */
	private void doCheckFileFailed(String code) {
		Logger.info(getTag(), "doCheckFileFailed code：" + code);
		// 下载失败,前端提示语
		if (CommonUtil.isEmpty(code)) {
			ToastView.getInstance().showMessage(this, "视频导出失败请稍后重试");
			return;
		}
		if (CommonUtil.equalsSafe("1001", code)) {//文件删除
			ToastView.getInstance().showMessage(this, "服务器出错，该视频不存在");
		} else if (CommonUtil.equalsSafe("1002", code)) {//文件被封
			ToastView.getInstance().showMessage(this, "对不起，该视频您没有导出权限");
		} else if (CommonUtil.equalsSafe("1003", code)) {//权限不足
			if (unableDownloadDialog == null) {
				unableDownloadDialog = new UnableDownloadDialog(VideoEditOldActivity.this);
			}
			unableDownloadDialog.show();
		} else {
			ToastView.getInstance().showMessage(this, "视频导出失败请稍后重试");
		}
	}

	@Override public void onCheckFileFailed(String code) {
		doCheckFileFailed(code);
	}

	/**
	 * Shows the dialog in download mode, status 103, then downloads the file named by
	 * mVideoEditData.path to a name derived from mVideoEditData.name.
	 */
	@Override public void onCheckFileSuccess() {
		if (mVideoEditData != null && !CommonUtil.isEmpty(mVideoEditData.path)) {//可下载
			if (dialog == null) {
				dialog = new PaymentStatusDialog(this);
			}
			dialog.setButtonsVisible(false);
			dialog.updateStatus(103, 0);
			dialog.show();
			// 下载文件
			fileName = getNameFromUrl(mVideoEditData.name);
			String url = APIStore.BASE_URL + "upload-file-service/api/file/download?resourceId="+mVideoEditData.path;
			FileDownloader.getInstance().download(url, fileName, new VideoDownloadListener());
		}
	}

	/**
	 * Prefixes the current time in milliseconds to the last path segment with no separator, so a
	 * path ending in /clip.mp4 becomes that number followed by clip.mp4; with no slash the whole
	 * string is kept, since lastIndexOf returns -1 and the substring starts at 0.
	 */
	private String getNameFromUrl(String url) {
		if (CommonUtil.isEmpty(url)) {
			return System.currentTimeMillis() + ".mp4";
		}
		return System.currentTimeMillis() + url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * True only for cloud videos whose project id maps to a stored local path naming an existing
	 * non-empty regular file; any exception counts as missing.
	 */
	private boolean isLocalPathExist() {
		if (isFromCloud) {
			if (mVideoEditData != null && CommonUtil.isNotEmpty(mVideoEditData.startTime)) {
				String localPath = PayResultActivity.Utils.getPreference(mVideoEditData.startTime);
				if (CommonUtil.isNotEmpty(localPath)) {
					boolean exists;
					if (!TextUtils.isEmpty(localPath)) {
						try {
							File file = new File(localPath);
							exists = file.exists() && file.isFile() && file.length() > 0L;
						} catch (Exception e) {
							Logger.errorWithCause("FileUtils", "isFileExists:", e);
							exists = false;
						}
					} else {
						exists = false;
					}
					if (exists) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same as showProgressNoButton except that the dialog buttons are shown.
	 */
	private void showAIProgress() {
		if (dialog == null) {
			dialog = new PaymentStatusDialog(this);
		}
		dialog.updateStatus(102, 0);
		dialog.setButtonsVisible(true);
		dialog.show();
	}

	/**
	 * Only the step from 997 to 998 is gated, and it needs at least one box; every other change is
	 * allowed.
	 */
	@Override public boolean canNext(int currentType, int nextType) {
		if (currentType == 997 && nextType == 998) {
			if (cutView == null || PayResultActivity.Utils.isEmpty(cutView.getRectangleBeanList())) {
				ToastView.getInstance().showMessage(VideoEditOldActivity.this, PayResultActivity.Utils.getString(2131624236));
				return false;
			}
		}
		return true;
	}

	@Override public void onClickNext(int fromType, int nextType) {
		Logger.info(getTag(), "onNext: oldType = " + fromType + ", newType = " + nextType);
	}

	/**
	 * Checks before running a tool: 998 needs the colour picker open, and 999 needs at least one
	 * box.
	 */
	@Override public boolean canExecute(int currentType) {
		//去字幕，需先选定取色位置
		if (currentType == 998) {
			if (getColorView == null) {
				ToastView.getInstance().showResMessage(this, 2131624218);
				return false;
			}
		}

		//提取字幕,选取位置
		if (currentType == 999) {
			if (cutView == null || PayResultActivity.Utils.isEmpty(cutView.getRectangleBeanList())) {
				ToastView.getInstance().showMessage(VideoEditOldActivity.this, PayResultActivity.Utils.getString(2131624236));
				return false;
			}
		}
		return true;
	}

	/**
	 * Type 998 pauses and opens the colour picker over a captured frame; 996, 997 and 999 add a
	 * box over the player.
	 */
	@Override public void onClickTool(final int type) {
		FormatLog.log("onClickTool: type = ", type, getTag());
		if (type == 998) {
			videoPlayer.pausePlay();
			startGetColor();
		} else if (type == 996
			|| type == 997
			|| type == 999
		) {
			// After the seek to 1 ms, the box is added on a main-thread post 201 ms later, so the
			// box appears after the seek has had time to land.
			if (videoPlayer != null && videoPlayer.getCurrentTime() == 0) {//seek距离为0时无效，
				videoPlayer.seekTo(1);
				ThreadPoolUtil.postDelayed(new Runnable() {
					@Override public void run() {
						addCutView(type);
					}
				}, 201);
			} else {
				addCutView(type);
			}
		}
	}

	/**
	 * Cancelling drops every box on both the overlay and the timeline, and for 998 also closes the
	 * colour picker.
	 */
	@Override public void onCancelTool(int type) {
		FormatLog.log("onCancel: type = ", type, getTag());
		//取消时的数据还原
		if (type == 998) {
			finishGetColor();
			clearBoxView();
		} else if (type == 996
			|| type == 997
			|| type == 999
		) {
			clearBoxView();
		}
	}

	@Override public void onExecuteTool(int type) {
		FormatLog.log("onExecute: type = ", type, getTag());
		//执行操作
		if (type == 998) {//开始去字幕任务
			// Reads the picked colour before finishGetColor removes the picker view, so this order
			// must stay.
			startRemoveSubtitleTask(getColorView.getColorRaing());
			finishGetColor();
			clearBoxView();
		} else if (type == 996) {
			//获取矩形框的坐标
			if (cutView == null || PayResultActivity.Utils.isEmpty(cutView.getRectangleBeanList())) {
				ToastView.getInstance().showMessage(VideoEditOldActivity.this, PayResultActivity.Utils.getString(2131624235));
				return;
			}

			// 获取所有的坐标frame
			List<WatermarkLocation> locations = buildLocations();

			WatermarkCache cache = WatermarkCache.instance;
			cache.locations = locations;
			//去水印
			startDeWatermarkTask(VideoDeWatermarkType.Position);
		}
		if (type == 999) {
			startGetSubtitleTask();
		}
	}

	/**
	 * The callback proxy is installed before the task starts, so the first callback already
	 * reaches this activity.
	 */
	private void startDeWatermarkTask(VideoDeWatermarkType watermarkType) {
		if (!NetworkUtil.isNetworkConnected(this)) {
			ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(2131624255));
			return;
		}
		if (mVideoEditViewModel != null) {
			mVideoEditViewModel.deWatermarkCallback = mVideoEditViewModel.createProxy(this, this,
				IVideoDeWatermarkCallback.class);
			mVideoEditViewModel.startDeWatermark(watermarkType);
			if (dialog != null) {
				dialog.updateStatus(102, 0);
			}
			videoPlayer.pausePlay();
			showAIProgress();
		}
	}

	/**
	 * Scales the first box from overlay pixels to video pixels and starts the subtitle removal
	 * task with the picked colour and videoDuration.
	 */
	private void startRemoveSubtitleTask(int subtitleColor) {
		if (!NetworkUtil.isNetworkConnected(this)) {
			ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(2131624255));
			return;
		}
		if (mVideoEditViewModel != null) {
			mVideoEditViewModel.removeSubtitleCallback = mVideoEditViewModel.createProxy(this, this,
				IVideoRemoveSubtitleCallback.class);
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			if (mVideoEditData != null && CommonUtil.isNotEmpty(mVideoEditData.content)) {
				// The overload with a header map is the one MediaMetadataRetriever uses for
				// network URIs, so content is read as a remote source.
				retriever.setDataSource(mVideoEditData.content, new HashMap<String, String>());
			} else {
				retriever.setDataSource(videoPath);
			}
			String realHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String realWith = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			int realH = PayResultActivity.Utils.parseInt(realHeight, 0);
			int realW = PayResultActivity.Utils.parseInt(realWith, 0);
			float xR = 1;
			float yR = 1;
			// Each ratio is video size over overlay size; for a 1920x1080 video on a 960x540
			// overlay both are 2, so a box left edge of 150 becomes 300. If the metadata is
			// missing the ratios stay 1 and view pixels are sent as they are.
			if (realH != 0 && realW != 0) {
				xR = realW * 1.0f / (cutView.getMeasuredWidth() * 1.0f);
				yR = realH * 1.0f / (cutView.getMeasuredHeight() * 1.0f);
			}
			// Only the first box is used; addCutView allows one box for every type except 996.
			CutView.RectangleBean rectangleBean = PayResultActivity.Utils.getItem(cutView.getRectangleBeanList(), 0);
			Location location = new Location();
			location.lux = (int) (rectangleBean.left * xR);
			location.luy = (int) (rectangleBean.top * yR);
			location.rbx = (int) (rectangleBean.right * xR);
			location.rby = (int) (rectangleBean.bottom * yR);

			mVideoEditData.location = location;
			VideoEditViewModel viewModel = mVideoEditViewModel;
			Logger.info("VideoEditViewModel", "startRemoveSubtitle");
			// Builds the task directly from the view model's fields instead of calling a start
			// method, so removeSubtitleCallback must be set first, as it is above.
			if (viewModel.removeSubtitleCallback == null) {
				Logger.warn("VideoEditViewModel", "startRemoveSubtitle, listener is null");
			} else {
				(viewModel.processTask = new VideoRemoveSubtitleTask(viewModel.new InnerVideoEditingListener(),
					viewModel.videoEditData, subtitleColor, videoDuration)).startAsync();
			}
			showAIProgress();
			videoPlayer.pausePlay();
		}
	}

	/**
	 * Scales the first box the same way as startRemoveSubtitleTask, stores it as the location and
	 * starts extraction; the dialog is opened later by onVideoExactSubtitleStart.
	 */
	private void startGetSubtitleTask() {
		if (!NetworkUtil.isNetworkConnected(this)) {
			ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(2131624255));
			return;
		}
		if (mVideoEditViewModel != null) {
			mVideoEditViewModel.exactSubtitleCallback = mVideoEditViewModel.createProxy(this,
				this,
				IVideoExactSubtitleCallback.class);
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			if (mVideoEditData != null&&CommonUtil.isNotEmpty(mVideoEditData.content)) {
				retriever.setDataSource(mVideoEditData.content, new HashMap<String, String>());
			} else {
				retriever.setDataSource(videoPath);
			}
			String realHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String realWith = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			int realH = PayResultActivity.Utils.parseInt(realHeight, 0);
			int realW = PayResultActivity.Utils.parseInt(realWith, 0);
			float xR = 1;
			float yR = 1;
			if (realH != 0 && realW != 0) {
				xR = realW * 1.0f / (cutView.getMeasuredWidth() * 1.0f);
				yR = realH * 1.0f / (cutView.getMeasuredHeight() * 1.0f);
			}
			CutView.RectangleBean rectangleBean = PayResultActivity.Utils.getItem(cutView.getRectangleBeanList(), 0);
			Location location = new Location();
			location.lux = (int) (rectangleBean.left * xR);
			location.luy = (int) (rectangleBean.top * yR);
			location.rbx = (int) (rectangleBean.right * xR);
			location.rby = (int) (rectangleBean.bottom * yR);

			mVideoEditData.location = location;
			mVideoEditViewModel.startExactSubtitle();
			if (dialog != null) {
				dialog.updateStatus(102, 0);
			}
			videoPlayer.pausePlay();
		}
	}

	/**
	 * Shows a cover frame chosen by the timeline view on the player.
	 */
	@Override public void onCoverExtracted(DataCacheKey resultCode) {
		if(videoPlayer!=null){
			videoPlayer.setCoverImg(resultCode);
		}

	}

	/**
	 * Called by addCutView through the listener; only the four-box tool, type 996, adds a matching
	 * time range on the timeline.
	 */
	@Override public void cutViewRectAdd() {
		//暂停视频播放
		if (videoPlayer != null) {
			videoPlayer.pausePlay();
		}

		if (boxToolView != null
			&& boxToolView.getCurrentType() == 996) {
			if (videoEditOperationView != null) {
				//在时间轴上添加对应的矩形
				Logger.info("VideoEditOperationView", "addVideoClipRectangle");
				VideoClipView videoClipView = videoEditOperationView.videoClipView;
				if (videoClipView != null && videoEditOperationView.horizontalScrollView != null) {
					ViewGroup.LayoutParams layoutParams = videoClipView.getLayoutParams();
					int rowHeight = PayResultActivity.Utils.dpToPx(30.0F);
					// Grows the timeline by one 30dp row for the box about to be added.
					layoutParams.height = (videoClipView.getRectangleSize() + 1) * rowHeight;
					videoClipView.setLayoutParams(layoutParams);
					float scrollX = videoEditOperationView.horizontalScrollView.getScrollX();
					VideoClipView.Rectangle rectangle = videoClipView.new Rectangle();
					float end = PayResultActivity.Utils.dpToPx(80.0F) + scrollX;
					int totalWidth = videoClipView.viewWidth;
					// The new range starts at the current scroll position, unless an 80dp range
					// would pass the strip's end, in which case it starts 80dp before the end; it
					// always runs to the end of the strip.
					if (end < totalWidth) {
						rectangle.left = scrollX;
					} else {
						rectangle.left = totalWidth - PayResultActivity.Utils.dpToPx(80.0F);
					}
					rectangle.right = videoClipView.viewWidth;
					int count = PayResultActivity.Utils.size(videoClipView.rectangles);
					// Rows are stacked by index: at density 3 a row is 90px, so with two boxes
					// already present the new one's top is 182 and its bottom is the base
					// dimension plus 180.
					rectangle.top = PayResultActivity.Utils.dpToPx(30.0F) * count + 2;
					int rowCount = PayResultActivity.Utils.size(videoClipView.rectangles);
					int offset = PayResultActivity.Utils.dpToPx(30.0F) * rowCount;
					rectangle.bottom = PayResultActivity.Utils.getDimension(2131099800) + offset;
					videoClipView.rectangles.add(rectangle);
					// Layers count from 1, so the new range's layer equals the new list size and
					// its selection index is one less.
					rectangle.layer = PayResultActivity.Utils.size(videoClipView.rectangles);
					videoClipView.setSelectedRectangle(PayResultActivity.Utils.size(videoClipView.rectangles) - 1);
				} else {
					Logger.info("VideoEditOperationView", "addVideoClipRectangle: view is null");
				}
			}

		}
	}

	@Override public void cutViewRectSelected(int cutViewPosition) {
		if (videoEditOperationView != null) {
			videoEditOperationView.setSelectedRectangle(cutViewPosition);
		}
	}

	/**
	 * Removes the matching timeline range and renumbers the rest so rows stay packed from the top
	 * in layer order.
	 */
	@Override public void cutViewRectRemoved(int cutViewPosition) {
		if (videoEditOperationView != null) {
			Logger.info("VideoEditOperationView", "removeVideoClipRectangle");
			VideoClipView videoClipView = videoEditOperationView.videoClipView;
			if (videoClipView == null) {
				Logger.info("VideoEditOperationView", "removeVideoClipRectangle: videoClipView is null");
			} else {
				// Ignores out-of-range positions, but still redraws and reopens the tool panel.
				if (PayResultActivity.Utils.isNotEmpty(videoClipView.rectangles) && cutViewPosition >= 0
					&& cutViewPosition < PayResultActivity.Utils.size(videoClipView.rectangles)) {
					videoClipView.rectangles.remove(cutViewPosition);
					//重新计算剩余矩形的序号和位置
					for (int i = 0; i < PayResultActivity.Utils.size(videoClipView.rectangles); i++) {
						VideoClipView.Rectangle rectangle = PayResultActivity.Utils.getItem(videoClipView.rectangles, i);
						if (rectangle != null) {
							rectangle.layer = i + 1;
							rectangle.top = PayResultActivity.Utils.dpToPx(30.0F) * i + 2;
							int offset = PayResultActivity.Utils.dpToPx(30.0F) * i;
							rectangle.bottom = PayResultActivity.Utils.getDimension(2131099800) + offset;
						}
					}
				}
				videoClipView.invalidate();
			}
		}
		if (boxToolView != null) {
			// A removal puts the count below the limit, so the panel that was hidden when the
			// limit was reached is shown again.
			boxToolView.setContainerVisible(true);
		}
	}

	@Override public void videoProgressCallback(int progress) {
		updateScrollView(progress);
	}

	/**
	 * Marks the coming scroll as caused by the timeline box, so onScrollViewScrolled seeks to it.
	 */
	@Override public void onClipViewRectSelected(int position) {
		isScrollByClipView = true;
		if (cutView != null) {
			cutView.setSelectedRectangle(position);
		}
	}

	@Override public void onClipViewUnTouch() {
		isScrollByClipView = false;
		if (cutView != null) {
			if (videoEditOperationView != null && videoEditOperationView.getVideoClipView() != null) {
				cutView.setSelectedRectangle(videoEditOperationView.getVideoClipView().getSelectedPosition());
			}
		}
	}

	@Override public void onClipViewUpdated() {
		if (cutView != null) {
			if (videoEditOperationView != null && videoEditOperationView.getVideoClipView() != null) {
				isScrollByClipView = true;
				cutView.setSelectedRectangle(videoEditOperationView.getVideoClipView().getSelectedPosition());
			}
		}
	}

	/**
	 * Refreshes which boxes show for the new position; only user-driven scrolls pause and seek, so
	 * scrolls caused by playback do not trigger seeks.
	 */
	@Override public void onScrollViewScrolled(int scrollX, int oldScrollX) {
		updateCutView();
		if (videoPlayer != null && videoPlayer.getVideoView() != null) {
			if (isScrollViewTouchMoving || isScrollByClipView) {
				videoPlayer.pausePlay();
				// Replaces a pending seek with a new one, so only the latest position of a fast
				// drag is sought.
				if (scrollHandler.mainHandler.hasMessages(MSG_SEEK)) {
					scrollHandler.mainHandler.removeMessages(MSG_SEEK);
				}
				scrollHandler.mainHandler.sendEmptyMessage(MSG_SEEK);
				isScrollByClipView = false;
			}
			return;
		}
		Logger.debug(getTag(), "onScrollChange: not is playing");
	}

	/**
	 * Records whether the video was playing as the drag starts, so the seek handler knows whether
	 * to resume.
	 */
	@Override public void onScrollViewTouchDown() {
		if (videoPlayer != null && videoPlayer.getVideoView() != null) {
			isPlayingBeforeScroll = videoPlayer.getPlayStatus();
		} else {
			isPlayingBeforeScroll = false;
		}
	}

	@Override public void onScrollViewTouchMoving() {
		isScrollViewTouchMoving = true;
	}

	@Override public void onScrollViewTouchUp() {
		isScrollViewTouchMoving = false;
	}

	/**
	 * Seeking or playing changes the frame the colour was picked from, so an open colour tool is
	 * cancelled.
	 */
	@Override public void onSeek() {
		if (getColorView != null) {
			boxToolView.cancelTool();
		}
	}

	@Override public void onStartPlay() {
		if (getColorView != null) {
			boxToolView.cancelTool();
		}
	}

	@Override public void onBufferingEnd() {
	}

	@Override public void onBufferingStart() {
	}

	@Override public void onError() {
	}

	@Override public void onPrepareFinished() {
	}

	@Override public void onSetPathAndPlay() {
	}

	//根据时间轴的滚动位置，显示或隐藏对应的矩形框
	private void updateCutView() {
		Logger.debug(getTag(), "update cutView");
		if (videoEditOperationView == null) {
			return;
		}
		if (videoEditOperationView.getVideoClipView() != null
			&& !PayResultActivity.Utils.isEmpty(videoEditOperationView.getVideoClipView().getRectangleDataList())) {
			if (cutView != null && !PayResultActivity.Utils.isEmpty(cutView.getRectangleBeanList())) {
				if (videoEditOperationView.getHorizontalScrollView() == null) {
					Logger.warn(getTag(), "update cutView: scrollView is null");
					return;
				}
				for (int i = 0; i < videoEditOperationView.getVideoClipView().getRectangleDataList().size(); i++) {
					VideoClipView.Rectangle rectangle = videoEditOperationView.getVideoClipView()
						.getRectangleDataList().get(i);
					if (rectangle == null) {
						Logger.warn(getTag(), "update cutView: rectangleData is null");
					} else {
						CutView.RectangleBean rectangleBean = cutView.getRectangleBeanList().get(i);
						if (rectangleBean == null) {
							Logger.warn(getTag(), "update cutView: rectangleBean is null");
						} else if (videoEditOperationView.getHorizontalScrollView().getScrollX() >= rectangle.left
							&& videoEditOperationView.getHorizontalScrollView().getScrollX() <= rectangle.right) {
							rectangleBean.visible = true;
						} else {
							rectangleBean.visible = false;
						}
					}
				}
				cutView.invalidate();
				return;
			}
			Logger.debug(getTag(), "update cutView: cutView has no data");
			return;
		}
		Logger.debug(getTag(), "update cutView: videoClipView has no data");
	}

	//播放时让时间轴跟随播放进度滚动
	private void updateScrollView(final int progress) {
		Logger.debug(getTag(), "updateScrollView");
		if (videoEditOperationView != null && videoEditOperationView.getHorizontalScrollView() != null) {
			if (videoPlayer != null && videoPlayer.getVideoView() != null && videoPlayer.getVideoView().isPlaying()) {
				// Fills in a missing duration from the player the first time it plays, and
				// rebuilds the frame strip to fit.
				if (videoDuration == 0) {
					videoDuration = videoPlayer.getVideoView().getDuration();
					videoEditOperationView.initFrameAdapter(videoDuration);
				}
				// Skips while the user drags, so playback does not move the timeline under the
				// finger.
				if (isScrollViewTouchMoving) {
					return;
				}
				ThreadPoolUtil.postMain(new Runnable() {
					@Override public void run() {
						HorizontalScrollView horizontalScrollView = videoEditOperationView.getHorizontalScrollView();
						float seconds = progress * 1.0f / 1000.0f;
						horizontalScrollView.smoothScrollTo((int) (PayResultActivity.Utils.dpToPx(56.0F) * 1.0f * seconds), 0);
					}
				});
				return;
			}
			Logger.debug(getTag(), "updateScrollView: not is playing");
			return;
		}
		Logger.warn(getTag(), "updateScrollView；scrollView is null");
	}

	/**
	 * Empties both box lists and redraws, so overlay and timeline stay the same length for the
	 * index pairing used elsewhere.
	 */
	private void clearBoxView() {
		if (cutView != null) {
			PayResultActivity.Utils.clear(cutView.rectangleBeans);
			cutView.invalidate();
		}

		if (videoEditOperationView != null && videoEditOperationView.getVideoClipView() != null) {
			VideoClipView videoClipView = videoEditOperationView.getVideoClipView();
			PayResultActivity.Utils.clear(videoClipView.rectangles);
			videoClipView.invalidate();
		}
	}

	/**
	 * Builds one location per box, pairing overlay box i with timeline range i and skipping pairs
	 * where either is null.
	 */
	private List<WatermarkLocation> buildLocations() {
		Logger.info(getTag(), "buildLocations");
		List<WatermarkLocation> locations = new ArrayList<WatermarkLocation>();
		List<CutView.RectangleBean> cutViewList = cutView.getRectangleBeanList();
		List<VideoClipView.Rectangle> videoClipList = videoEditOperationView.getVideoClipView().getRectangleDataList();

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// Chooses the networked overload for cloud videos, since videoPath then holds a remote
		// address.
		if (isFromCloud) {
			retriever.setDataSource(videoPath, new HashMap<String, String>());
		} else {
			retriever.setDataSource(videoPath);
		}

		String realHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		String realWith = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		int realH = PayResultActivity.Utils.parseInt(realHeight, 0);
		int realW = PayResultActivity.Utils.parseInt(realWith, 0);
		float xR = 1;
		float yR = 1;
		if (realH != 0 && realW != 0) {
			xR = realW * 1.0f / (cutView.getMeasuredWidth() * 1.0f);
			yR = realH * 1.0f / (cutView.getMeasuredHeight() * 1.0f);
		}

		for (int i = 0; i < PayResultActivity.Utils.size(cutViewList); i++) {
			CutView.RectangleBean cutViewItem = PayResultActivity.Utils.getItem(cutViewList, i);
			VideoClipView.Rectangle videoClipItem = PayResultActivity.Utils.getItem(videoClipList, i);
			if (cutViewItem == null || videoClipItem == null) {
				continue;
			}

			WatermarkLocation location = new WatermarkLocation();
			location.lux = (int) (cutViewItem.left * xR);
			location.luy = (int) (cutViewItem.top * yR);
			location.rdx = (int) (cutViewItem.right * xR);
			location.rdy = (int) (cutViewItem.bottom * yR);

			//微秒
			location.startTimestamp = (long) (videoClipItem.left / (PayResultActivity.Utils.dpToPx(56.0F) * 1.0f) * 1000.0f * 1000.0f);
			location.endTimestamp = (long) ((videoClipItem.right - PayResultActivity.Utils.dpToPx(24.0F))
				/ (PayResultActivity.Utils.dpToPx(56.0F) * 1.0f) * 1000.0f * 1000.0f);
			locations.add(location);
		}
		return locations;
	}

	/**
	 * Creates the overlay on first use, sized to the video view, sets the box limit for the tool
	 * and adds one default box unless the limit is already reached.
	 */
	private void addCutView(final int type) {
		if (videoPlayer == null || videoPlayer.getPlayerContainer() == null) {
			return;
		}
		if (cutView == null) {
			int width = videoPlayer.getVideoView().getWidth();
			int height = videoPlayer.getVideoView().getHeight();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
			cutView = new CutView(this);
			cutView.setRate(videoPlayer.getVideoView().getWidth() * 1.0f
				/ videoPlayer.getVideoView().getHeight());
			cutView.setMeasuredWidth(width);
			cutView.setMeasuredHeight(height);
			cutView.setCutViewListener(this);
			videoPlayer.getPlayerContainer().addView(cutView, layoutParams);
		}

		// Type 996 allows four boxes and every other type allows one; the limit is reset on every
		// call, since types share one overlay.
		if (type == 996) {
			cutView.setMaxRectCount(4);
		} else {
			cutView.setMaxRectCount(1);
		}

		// When the overlay is already full, type 997 keeps the panel visible and shows a message,
		// while the others hide the panel.
		if (PayResultActivity.Utils.size(cutView.getRectangleBeanList()) >= cutView.getMaxRectCount()) {
			if (boxToolView != null) {
				if (type == 997) {
					ToastView.getInstance().showResMessage(this, 2131624215);
					boxToolView.setContainerVisible(true);
					return;
				}
				//隐藏工具栏
				boxToolView.setContainerVisible(false);
			}
			return;
		}
		//添加一个默认位置的矩形框
		if (PayResultActivity.Utils.size(cutView.rectangleBeans) <= cutView.maxRectCount) {
			CutView.RectangleBean rectangleBean = new CutView.RectangleBean();
			rectangleBean.visible = true;
			int viewWidth = cutView.viewWidth;
			// Default box is 150 to 400 by 200 to 450 px when the overlay is large enough,
			// otherwise placed 300 to 50 px in from the far edges; a 360 px wide overlay gets 60
			// to 310.
			if (400.0f < viewWidth) {
				rectangleBean.left = 150.0f;
				rectangleBean.right = 400.0f;
			} else {
				rectangleBean.left = viewWidth - 300;
				rectangleBean.right = viewWidth - 50;
			}
			int viewHeight = cutView.viewHeight;
			if (450.0f < viewHeight) {
				rectangleBean.top = 200.0f;
				rectangleBean.bottom = 450.0f;
			} else {
				rectangleBean.top = viewHeight - 300;
				rectangleBean.bottom = viewHeight - 50;
			}
			cutView.rectangleBeans.add(rectangleBean);
			// Indices count from 1 and the new box becomes the selected one before the listener
			// adds its timeline row.
			rectangleBean.index = PayResultActivity.Utils.size(cutView.rectangleBeans);
			cutView.setSelectedRectangle(PayResultActivity.Utils.size(cutView.rectangleBeans) - 1);
			CutView.CutViewListener cutViewListener = cutView.listener;
			if (cutViewListener != null) {
				cutViewListener.cutViewRectAdd();
			}
		}
		// Checks again after adding, so reaching the limit hides the panel for every type except
		// 997.
		if (PayResultActivity.Utils.size(cutView.getRectangleBeanList()) >= cutView.getMaxRectCount()) {
			if (boxToolView != null) {
				if (type == 997) {
					boxToolView.setContainerVisible(true);
					return;
				}
				boxToolView.setContainerVisible(false);
			}
		}
	}

	//取色
	private void startGetColor() {
		if (getColorView!=null) {
			return;
		}
		showProgressDialog();
		if (VideoFrameUtils.instance == null) {
			VideoFrameUtils.instance = new VideoFrameUtils();
		}
		VideoFrameUtils frameUtils = VideoFrameUtils.instance;
		String videoPath = this.videoPath;
		long currentPosition = videoPlayer.getCurrentPosition();
		GetColorTask callback = new GetColorTask();
		if (CommonUtil.isEmpty(videoPath)) {
			Logger.info("VideoFrameUtils", "getVideoFrame, path is empty");
		} else {
			new VideoFrameTask(frameUtils, videoPath, currentPosition, callback).start();
		}
		// Consumes every touch on the video while picking, so taps cannot start or pause playback;
		// finishGetColor removes it.
		videoPlayer.setVideoOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

	}

	/**
	 * Takes the pixel under the picker from the captured frame and paints the picker in that
	 * colour; before the frame arrives nothing happens.
	 */
	@Override public void onPosChange(int x, int y) {
		if (bitmapGetColor != null) {
			int pixel = bitmapGetColor.getPixel(x, y);
			Logger.info("GetColorView",
				"r = " + Color.red(pixel) + ", g = " + Color.green(pixel) + ", b = " + Color.blue(pixel));
			getColorView.color = pixel;
			getColorView.paint.setColor(pixel);
			getColorView.invalidate();
		}
	}

	/**
	 * Resets colour picking: drops the frame, gives touches back to the video and removes the
	 * picker view; it is also called from initView to start in that state.
	 */
	public final void finishGetColor() {
		bitmapGetColor = null;

		videoPlayer.setVideoOnTouchListener(null);
		videoPlayer.getPlayerContainer().removeView(getColorView);
		getColorView = null;
	}

	/** Colour pick in progress; the frame task hands it to the picker set-up or failure runnable. */
	public class GetColorTask implements EditCallback {
		/**
		 * Keeps a reference to the outer activity for code that receives this callback.
		 */
		public final VideoEditOldActivity activity = VideoEditOldActivity.this;
	}

	/**
	 * Runs the download UI: progress to the shared dialog, then a media scan and a message once
	 * the download ends.
	 */
	public class VideoDownloadListener implements FileDownloader.DownloadListener {

		@Override
		public void onDownloadSuccess() {
			Logger.info("TAG", "onComplete ");
			//再次通知系统扫描文件夹
			firstFile = new File(getDir(), fileName);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(firstFile);
			intent.setData(uri);
			sendBroadcast(intent);
			//弹出下载成功Toast
			ThreadPoolUtil.postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					ToastView.getInstance().showMessage(VideoEditOldActivity.this,PayResultActivity.Utils.getString(2131624048));
				}
			},1500);
		}

		@Override
		public void onDownloadFailed() {
			Logger.info("TAG", "onFailed ");
			// Posted to the main thread because the dialog and toast are touched from the
			// callback.
			ThreadPoolUtil.postMain(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					ToastView.getInstance().showMessage(VideoEditOldActivity.this,PayResultActivity.Utils.getString(2131624047));
				}
			});
		}

		@Override
		public void onDownloading(final int percent) {
			Logger.info("TAG", "onProgressUpdate percent := " + percent);
			ThreadPoolUtil.postMain(new Runnable() {
				@Override
				public void run() {
					// Keeps the status at 103 set in onCheckFileSuccess and only changes the
					// percentage.
					dialog.updateStatus(103,percent);
				}
			});

		}
	}
}
