/*
 * Screen that takes a video URL, typed in or offered from the clipboard, and runs a two-phase
 * server job on it. The first phase ports the video; the second detects and removes a watermark.
 * The check button wires this activity into the view model as both callback proxies and starts a
 * VideoPorterTask. Results then return through the interface methods, which drive one shared
 * progress dialog. After finishing or failing, the screen opens VideoEditActivity or shows a
 * toast. The porter phase's file code and path are stored in porterResults, so the watermark phase
 * can still open the editor when no watermark is identified.
 */
package cn.mivovia.elephantclip.ui.porter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import app.event.EventMessage;
import app.manager.MessageHandler;
import app.video.clip.ui.clipboard.dialog.ClipBoardDialog;
import app.video.clip.ui.common.dialog.DialogCallback;
import app.ui.dialog.PaymentStatusDialog;
import app.ui.video.edit.subtitle.model.SubtitleEntry;
import app.toast.ToastView;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.base.BaseActivity;
import cn.mivovia.elephantclip.ui.editing.video.VideoEditActivity;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.callback.IVideoDeWatermarkCallback;
import cn.mivovia.elephantclip.ui.porter.callback.IVideoPorterCallback;
import cn.mivovia.elephantclip.ui.porter.task.VideoPorterTask;
import cn.mivovia.elephantclip.ui.porter.vm.VideoPorterViewModel;

import com.alipay.sdk.app.PayResultActivity;

import app.util.CommonUtil;
import app.util.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频搬运视图
 */
public class VideoPorterActivity extends BaseActivity
    implements IVideoPorterCallback, IVideoDeWatermarkCallback {
    public static final String TAG = "VideoPorterActivity";

    /**
     * Delay in milliseconds before initData reads the clipboard.
     */
    public static final int GET_CLIPBOARD_DELAY = 200;

    // VM
    public VideoPorterViewModel viewModel;

    // UI
    public EditText editVideoUrl;
    public TextView txtClear, txtCheck;

    // Data
    public PaymentStatusDialog progressDialog;
    /**
     * Trimmed clipboard text from the last read, or "" when there is none. The clipboard dialog's
     * confirm action reads it at confirm time.
     */
    public String clipContent;
    public SubtitleEntry videoEditData;
    /**
     * Written by videoPorterProgressFinish and read again by onVideoDeWatermarkUnidentified.
     */
    public String[] porterResults = new String[2]; // 0 文件编码，1 视频路径
    public ClipBoardDialog clipBoardDialog;

    // Handler
    public MessageHandler msgHandler = new MessageHandler() {
        @Override
        public void onHandleMessage(Message message) {}
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_porter;
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public SubtitleEntry getVideoEditData() {
        return videoEditData;
    }

    @Override
    public void initData() {
        // Created once per activity and handed to the view model and task on every check click, so
        // repeated checks share this object.
        videoEditData = new SubtitleEntry();
        // Runs getClipBoard on the main handler GET_CLIPBOARD_DELAY milliseconds after initData
        // instead of reading immediately.
        msgHandler.mainHandler.postDelayed(() -> {
            getClipBoard();
        }, GET_CLIPBOARD_DELAY);
    }

    @Override
    public void initView() {
        super.initView();

        // 标题
        initTitleBar(PayResultActivity.Utils.getString(R.string.video_port_title), true);

        editVideoUrl = CommonUtil.findView(VideoPorterActivity.this, R.id.edit_video_url);
        txtClear = CommonUtil.findView(VideoPorterActivity.this, R.id.txt_clear);
        txtCheck = CommonUtil.findView(VideoPorterActivity.this, R.id.txt_check);

        // Runs after the views are looked up, because the listeners are attached only to views
        // that were found.
        initListener();
    }

    @Override
    public void initViewModel() {
        viewModel = getViewModel(VideoPorterViewModel.class);
    }

    /** 视频搬运-开始，成功 */
    @Override
    public void videoPorterStartSucc(String taskId) {
        Logger.info(TAG, "videoPorterStartSucc");
        // A successful start resets the dialog's porter progress to 0.
        setPortProgress(0);
    }

    /** 视频搬运-开始，失败 */
    @Override
    public void videoPorterStartFail() {
        Logger.info(TAG, "videoPorterStartFail");
        doStartFailed();
    }

    /** 视频搬运-进度查询，成功 */
    @Override
    public void videoPorterProgressSucc(int progress) {
        Logger.info(TAG, "videoPorterProgressSucc");
        setPortProgress(progress);
    }

    /** 视频搬运-进度查询，失败 */
    @Override
    public void videoPorterProgressFail() {
        Logger.info(TAG, "videoPorterProgressFail");
        doFailed();
    }

    /** 视频搬运-进度查询，完成 */
    @Override
    public void videoPorterProgressFinish(String fileId, String videoUrl) {
        Logger.info(TAG, "videoPorterProgressFinish");
        // Stored before navigating so onVideoDeWatermarkUnidentified can reuse them. fileId is
        // passed to the editor as both the file code and the project id.
        porterResults[0] = fileId;
        porterResults[1] = videoUrl;
        // 进入视频编辑界面
        goToEditActivity(
                porterResults[0],
                porterResults[1],
                porterResults[0]);
        dismissProgress();
        // 通知更新视频作品
        EventBus.getDefault().post(new EventMessage("update_video_works"));
    }

    private void initListener() {

        if (txtClear != null) {
            // Clearing only empties the field; it does not affect a task that is already running.
            txtClear.setOnClickListener(v -> {

                if (editVideoUrl != null) {
                    editVideoUrl.setText("");
                }
            });
        }

        if (txtCheck != null) {
            txtCheck.setOnClickListener(v -> {
                // 检测视频地址
                String videoUrl = editVideoUrl.getText().toString().trim();
                // A blank or whitespace-only URL shows a toast and starts nothing.
                if (CommonUtil.isEmpty(videoUrl)) {
                    ToastView.getInstance().showResMessage(VideoPorterActivity.this, R.string.video_port_url_invalid);
                    return;
                }
                // 开始视频搬运任务
                showPortProgress();
                // Both proxies are rebuilt on every click with this activity as owner and target,
                // so porter and watermark events both return here.
                viewModel.porterCallback = viewModel.createProxy(this, this, IVideoPorterCallback.class);
                viewModel.deWatermarkCallback = viewModel.createProxy(this, this, IVideoDeWatermarkCallback.class);
                Logger.info("VideoPorterViewModel", "startVideoPorter");
                // If the porter proxy is null, only a warning is logged and no task is created.
                if (viewModel.porterCallback == null) {
                    Logger.warn("VideoPorterViewModel", "startVideoPorter, listener is null");
                } else {
                    viewModel.videoEditData = videoEditData;
                    // The view model's inner VideoPorterVmCallback receives task events. The task
                    // gets the shared videoEditData and the trimmed URL.
                    viewModel.porterTask = new VideoPorterTask(
                            viewModel.new VideoPorterVmCallback(), viewModel.videoEditData, videoUrl);
                    viewModel.porterTask.startAsync();
                }
            });
        }
    }

    /** 视频去水印-开始水印检测 */
    @Override
    public void onVideoDeWatermarkStart(String fileName, String currTaskId) {
        Logger.info(TAG, "onVideoDeWatermarkStart");
        // Watermark detection shows the dialog buttons, which showPortProgress hid for the porter
        // phase, and enables the return button once the task exists.
        if (progressDialog != null) {
            progressDialog.setButtonsVisible(true);
            if (progressDialog.actionButton != null) {
                progressDialog.actionButton.setEnabled(true);
            }
        }
        // The watermark phase starts its own progress at 0, using the status code that
        // setAiProgress uses.
        setAiProgress(0);
    }

    /** 视频去水印-进度回调 */
    @Override
    public void onVideoDeWatermarkProgress(int progress) {
        Logger.info(TAG, "onVideoDeWatermarkProgress");
        setAiProgress(progress);
    }

    /** 视频去水印-成功 */
    @Override
    public void onVideoDeWatermarkSuccess(String videoLocalPath, String videoFileId, String projectId) {
        Logger.info(TAG, "onVideoDeWatermarkSucess");
        // The dialog is dismissed before navigating; the editor receives the local path, file id
        // and project id from this phase.
        dismissProgress();
        goToEditActivity(videoFileId, videoLocalPath, projectId);
    }

    /** 视频去水印-失败 */
    @Override
    public void onVideoDeWatermarkFailed() {
        Logger.info(TAG, "onVideoDeWatermarkFailed");
        doFailed();
    }

    /** 视频去水印-未识别，直接进入编辑页面 */
    @Override
    public void onVideoDeWatermarkUnidentified() {
        Logger.info(TAG, "onVideoDeWatermarkUnidentified");
        dismissProgress();
        // Falls back to the porter results with an empty project id, opening the editor on the
        // ported video.
        goToEditActivity(porterResults[0],
                porterResults[1],
                ""
        );
    }

    /**
     * Reuses one dialog across clicks. Buttons are hidden during the porter phase and shown again
     * only when watermark detection starts.
     */
    private void showPortProgress() {
        if (progressDialog == null) {
            progressDialog = new PaymentStatusDialog(this);
        }
        progressDialog.setButtonsVisible(false);
        progressDialog.show();
        // Each phase passes its own first argument to updateStatus: 104 when the dialog opens, 105
        // for porter progress and 102 for watermark progress.
        progressDialog.updateStatus(104, 50);
    }

    private void dismissProgress() {
        // The isShowing check makes repeated dismissals harmless, for example when a failure
        // follows a success.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void setPortProgress(int progress) {
        // Progress arriving after the dialog has closed is ignored rather than reopening it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.updateStatus(105, progress);
        }
    }

    private void setAiProgress(int progress) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.updateStatus(102, progress);
        }
    }

    /**
     * Progress and watermark failures share this path; a failed start uses doStartFailed, which
     * shows a different message.
     */
    private void doFailed() {
        dismissProgress();
        ToastView.getInstance().showResMessage(VideoPorterActivity.this, R.string.video_port_progress_failed);
    }

    private void doStartFailed() {
        dismissProgress();
        ToastView.getInstance().showMessage(VideoPorterActivity.this, PayResultActivity.Utils.getString(R.string.video_port_starup_failed));
    }

    // 获取剪贴板内容
    private void getClipBoard() {
        // Resets clipContent first so a stale value from an earlier read is never offered.
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipContent = "";
        if (clip != null
                && clip.hasPrimaryClip()
                && clip.getPrimaryClip() != null
                && clip.getPrimaryClip().getItemCount() > 0) {
            CharSequence text = clip.getPrimaryClip().getItemAt(0).getText();
            if (!TextUtils.isEmpty(text)) {
                String tmpText = String.valueOf(text).trim();
                // Besides empty text, the literal string "null" is rejected, so it is never
                // offered as a URL.
                if (!TextUtils.isEmpty(tmpText) && !CommonUtil.equalsSafe("null", tmpText)) {
                    clipContent = tmpText;
                }
            }
        }
        // 获取内容
        if (!TextUtils.isEmpty(clipContent)) {
            Logger.debug(TAG, "clip board : " + clipContent);
            // The match is case-sensitive on two spellings: text containing "https" matches
            // because it contains "http", but a mixed-case "Http" does not.
            if (clipContent.contains("http") || clipContent.contains("HTTP")) {
                showClipBoardDialog();
            }
        }
    }

    // 检测到剪贴板内容，弹出对话框
    private void showClipBoardDialog() {
        // The dialog is built once. Its confirm action reads clipContent when tapped, so it pastes
        // the latest clipboard text.
        if (clipBoardDialog == null) {
            clipBoardDialog = new ClipBoardDialog(VideoPorterActivity.this);
            clipBoardDialog.callback = new DialogCallback() {
                @Override
                public void onConfirm() {
                    if (editVideoUrl != null) {
                        editVideoUrl.setText(clipContent);
                    }
                }
            };
        }
        clipBoardDialog.show();
    }

    /**
     * KEY_VIDEO_FROM_NET is always true here. The other three extras come straight from the
     * arguments, and projectId may be "".
     */
    private void goToEditActivity(String videoFileId, String videoLocalPath, String projectId) {

        Intent i = new Intent(VideoPorterActivity.this, VideoEditActivity.class);
        i.putExtra("KEY_VIDEO_FROM_NET", true);
        i.putExtra("KEY_VIDEO_FILE_CODE", videoFileId);
        i.putExtra("KEY_VIDEO_PROJECT_ID", projectId);
        i.putExtra("KEY_VIDEO_PATH", videoLocalPath);
        startActivity(i);
    }
}
