/*
 * Lets the user pick one local video from a three-column grid, checks it, uploads it through the
 * view model, and opens the video editor once the upload succeeds. initViewModel creates the view
 * model and attaches this activity as its list listener. afterCreate and pull-to-refresh then call
 * loadLocalVideo, and the result arrives in onVideoListContentSuccess or onVideoListContentFailed.
 * The adapter reports taps to onMediaSelected, which stores only the index. The confirm click
 * resolves that index, validates the item and either uploads it or first logs in as a visitor.
 * Upload callbacks drive one shared progress dialog; a failure offers a retry dialog, and a
 * success forwards the video details to VideoEditActivity.
 */
package cn.mivovia.elephantclip.ui.pick;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.manager.AppConfig;
import app.login.LoginManager;
import app.base.ConfirmDialog;
import app.event.EventMessage;
import app.pick.adapter.VideoMediaAdapter;
import app.pick.listener.OnMediaSelectListener;
import app.pick.model.MediaItem;
import app.pick.util.LayoutDimens;
import app.task.ThreadPoolUtil;
import app.toast.ToastView;
import app.ui.dialog.PaymentStatusDialog;
import app.util.CommonUtil;
import app.util.Logger;
import app.util.NetworkUtil;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.base.BaseActivity;
import cn.mivovia.elephantclip.ui.editing.video.VideoEditActivity;
import cn.mivovia.elephantclip.ui.editing.video.upload.callback.IVideoUploadCallback;
import cn.mivovia.elephantclip.ui.pick.callback.IVideoListContentListener;
import cn.mivovia.elephantclip.ui.pick.vm.VideoPickViewModel;
import cn.mivovia.elephantclip.ui.session.callback.ILoginCallback;

import com.alipay.sdk.app.PayResultActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoPickActivity extends BaseActivity implements IVideoListContentListener, OnMediaSelectListener,
        IVideoUploadCallback {
    public static final String TAG = "VideoPickActivity";

    public static final int CACHE_SIZE = 20;
    /**
     * 500 * 1024 = 512,000 in the units of MediaItem.size; a video whose size is equal to or above
     * this is refused at confirm time.
     */
    public static final long MAX_SIZE = 500 * 1024;
    /**
     * 15 * 60 * 1000 = 900,000 in the units of MediaItem.duration; a duration equal to or above
     * this is refused, so exactly 900,000 already fails.
     */
    public static final long MAX_DURATION = 15 * 60 * 1000;
    /**
     * Delay passed to ThreadPoolUtil.postDelayed between showing the full progress bar and leaving
     * for the editor.
     */
    public static final int TO_EDIT_DELAY = 50;
    public RecyclerView mVideoListView;
    public LinearLayout mEmptyLayout;
    public LinearLayout mConfirmLayout;
    public TextView mConfirmTextView;
    public SwipeRefreshLayout mRefreshLayout;
    public VideoMediaAdapter mVideoAdapter;
    public ConfirmDialog failedDialog;
    public List<MediaItem> mVideoList = new ArrayList<>();
    public int mSelectedPosition = -1;   // 选中的视频在列表中的位置
    /**
     * Set only when confirm is tapped, then read again by retry, visitor login and upload success,
     * so those steps work on the item chosen at tap time even if the list reloads meanwhile.
     */
    public MediaItem mSelectedMedia = null;  // 当前选中的视频信息
    public PaymentStatusDialog dialog;
    public VideoPickViewModel mVideoPickViewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_list_pick;
    }

    @Override
    public void initData() {

    }

    @Override
    public void afterCreate() {
        super.afterCreate();
        // Loading only starts if initViewModel has already created the view model; otherwise
        // nothing is loaded until the user pulls to refresh.
        if (mVideoPickViewModel != null) {
             mVideoPickViewModel.loadLocalVideo(getContentResolver());
        }
    }

    @Override
    public void initView() {
        super.initView();
        initTitleBar(PayResultActivity.Utils.getString(R.string.select_video), true);
        mConfirmLayout = CommonUtil.findView(this, R.id.confirm_layout);
        mConfirmTextView = CommonUtil.findView(this, R.id.confirm_view_text);
        mConfirmTextView.setText(PayResultActivity.Utils.getString(R.string.next_step));

        mEmptyLayout = CommonUtil.findView(this, R.id.empty_layout);
        mRefreshLayout = CommonUtil.findView(this, R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(PayResultActivity.Utils.getColor(R.color.colorPrimaryDark));
        mVideoListView = CommonUtil.findView(this, R.id.video_recycler_view);
        mVideoListView.setItemAnimator(null);   // 设置无动画效果
        mVideoListView.setPadding(LayoutDimens.SPACING, LayoutDimens.SPACING,
                LayoutDimens.SPACING, 0);
        mVideoListView.setHasFixedSize(true);
        // Keeps up to CACHE_SIZE (20) offscreen item views bound, so scrolling back a few rows
        // does not rebind thumbnails.
        mVideoListView.setItemViewCacheSize(CACHE_SIZE);
        mVideoListView.setDrawingCacheEnabled(true);
        mVideoListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mVideoAdapter = new VideoMediaAdapter(mVideoList);
        // Selection changes from the adapter come back to onMediaSelected, which decides whether
        // the confirm bar is visible.
        mVideoAdapter.selectListener = this;
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mVideoListView.setLayoutManager(layoutManager);
        mVideoListView.setAdapter(mVideoAdapter);
        // Padding leaves the bottom at 0, so with SPACING = s the grid's outer left, top and right
        // edges get 2s (padding plus item offset), while the bottom gets only the item's own s.
        mVideoListView.addItemDecoration(new SpacingItemDecoration());
        setListener();
    }

    @Override
    public void initViewModel() {
        mVideoPickViewModel = getViewModel(VideoPickViewModel.class);
        // The list callbacks below are reached through the listener stored here, so it must be set
        // before loadLocalVideo is called.
        mVideoPickViewModel.listContentListener = mVideoPickViewModel.createProxy(this,
                this, IVideoListContentListener.class);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private void setListener() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mVideoPickViewModel != null) {
                    mVideoPickViewModel.loadLocalVideo(getContentResolver());
                }
                // The spinner is stopped right away rather than when loading finishes; the list
                // updates later through the content callbacks.
                mRefreshLayout.setRefreshing(false);
            }
        });
        CommonUtil.setOnClickListener(mConfirmTextView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No selection (index -1) or an empty list means the tap does nothing and shows no
                // message.
                if (mSelectedPosition < 0 || !PayResultActivity.Utils.isNotEmpty(mVideoList)) {
                    return;
                }
                // getItem may give null for an index outside the current list, which the next
                // check turns into a silent return.
                mSelectedMedia = PayResultActivity.Utils.getItem(mVideoList, mSelectedPosition);
                if (mSelectedMedia == null) {
                    return;
                }
                // Checks run in order size, duration, network, login, and the first failing one
                // shows its toast and stops, so at most one message appears per tap.
                if (mSelectedMedia.size >= MAX_SIZE) {
                    ToastView.getInstance().showMessage(VideoPickActivity.this,
                            PayResultActivity.Utils.getString(R.string.max_size_warn));
                    return;
                }
                if (mSelectedMedia.duration >= MAX_DURATION) {
                    ToastView.getInstance().showMessage(VideoPickActivity.this,
                            PayResultActivity.Utils.getString(R.string.max_duration_warn));
                    return;
                }
                if (!NetworkUtil.isNetworkConnected(VideoPickActivity.this)) {
                    ToastView.getInstance().showMessage(VideoPickActivity.this,
                            PayResultActivity.Utils.getString(R.string.no_network));
                    return;
                }
                // Either stored flag is enough to upload at once; otherwise a visitor login runs
                // first and uploads on success.
                if (PayResultActivity.Utils.getBoolean("isLogin") || PayResultActivity.Utils.getBoolean("isVisitor")) {
                    startUploadTask(mSelectedMedia.path);
                } else {
                    visitorLogin();
                }
            }
        });
    }

    // 上传视频
    private void startUploadTask(String path) {
        if (mVideoPickViewModel != null) {
            // The upload callback is attached before each start, so the onVideoUpload methods
            // below receive this upload's progress and result.
            mVideoPickViewModel.uploadCallback = mVideoPickViewModel.createProxy(this,
                    this, IVideoUploadCallback.class);
            mVideoPickViewModel.startUpLoadVideo(path);
            // showProgress resets the bar to 0 of 100 before it is shown, so a second upload does
            // not start from the previous value.
            showProgress();
        }
    }

    // 上传失败提示, 可重试上传
    private void showFailedDialog() {
        if (failedDialog == null) {
            // Built once and reused on every later failure.
            failedDialog = new ConfirmDialog(this) {
                @Override
                public String getCancelText() {
                    // The cancel button carries the retry text and onCancel performs the retry;
                    // the confirm button only closes the dialog.
                    return PayResultActivity.Utils.getString(R.string.agree_upload);
                }

                @Override
                public String getConfirmText() {
                    return PayResultActivity.Utils.getString(R.string.cancel_upload);
                }

                @Override
                public String getTitle() {
                    return PayResultActivity.Utils.getString(R.string.upload_failed);
                }

                @Override
                public void onConfirm() {
                    dismiss();
                }

                @Override
                public void onCancel() {
                    dismiss();
                    if (mVideoPickViewModel == null) {
                        return;
                    }
                    if (!NetworkUtil.isNetworkConnected(VideoPickActivity.this)) {
                        ToastView.getInstance().showMessage(VideoPickActivity.this,
                                PayResultActivity.Utils.getString(R.string.no_network));
                        return;
                    }
                    // The progress dialog is set to 0 only when it is first built here; an
                    // existing one is shown as it was left.
                    if (dialog == null) {
                        dialog = new PaymentStatusDialog(VideoPickActivity.this, 1,
                                100);
                        dialog.setButtonsVisible(false);
                        dialog.updateStatus(100, 0);
                    }
                    dialog.show();
                    // Restarts with the path of the stored selection; the upload callback attached
                    // in startUploadTask still receives the results.
                    mVideoPickViewModel.restartTask(mSelectedMedia.path);
                }
            };
        }
        failedDialog.show();
    }

    private void showProgress() {
        if (dialog == null) {
            dialog = new PaymentStatusDialog(this, 1, 100);
            dialog.setButtonsVisible(false);
        }
        dialog.updateStatus(100, 0);
        dialog.show();
    }

    private void dismissProgress() {
        // Both helpers act only while the dialog is showing, so progress that arrives after a
        // dismissal is ignored.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void setUpProgress(int progress) {
        if (dialog != null && dialog.isShowing()) {
            dialog.updateStatus(100, progress);
        }
    }

    @Override
    public void onMediaSelected(boolean selected, int position) {
        // Deselecting hides the confirm bar and resets the index to -1, which the confirm click
        // treats as no selection.
        if (selected) {
            mSelectedPosition = position;
            if (mConfirmLayout != null) {
                mConfirmLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mConfirmLayout != null) {
                mConfirmLayout.setVisibility(View.GONE);
            }
            mSelectedPosition = -1;
        }
    }

    @Override
    public void onVideoListContentSuccess(List<MediaItem> videos) {
        CommonUtil.setVisible(mVideoListView, true);
        CommonUtil.setVisible(mEmptyLayout, false);
        // The adapter holds this same list object, so the list is refilled in place rather than
        // replaced; mSelectedPosition is left as it was.
        mVideoList.clear();
        mVideoList.addAll(videos);
        mVideoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVideoListContentFailed() {
        // The empty layout takes the list's place and the confirm bar is hidden, so nothing can be
        // confirmed without a list.
        CommonUtil.setVisible(mVideoListView, false);
        CommonUtil.setVisible(mEmptyLayout, true);
        if (mConfirmLayout != null) {
            mConfirmLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoUploadFailed() {
        Logger.info(getTag(), "onVideoUploadFailed");
        dismissProgress();
        // The progress dialog is closed first, so only the retry dialog remains on screen.
        showFailedDialog();
    }

    @Override
    public void onVideoUploading(int progress) {
        Logger.info(getTag(), "onVideoUploading" + progress);
        setUpProgress(progress);
    }

    @Override
    public void onVideoUploadSuccess(final String fileCode) {
        Logger.info(getTag(), "onVideoUploadSuccess");
        // The bar is filled to 100 first, and the editor opens after TO_EDIT_DELAY.
        setUpProgress(100);
        ThreadPoolUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                // Posted before leaving, so listeners of "update_video_works" can refresh their
                // lists with the new upload.
                EventBus.getDefault().post(new EventMessage("update_video_works"));
                Intent intent = new Intent(VideoPickActivity.this, VideoEditActivity.class);
                intent.putExtra("KEY_VIDEO_PATH", mSelectedMedia.path);
                intent.putExtra("KEY_VIDEO_SIZE", mSelectedMedia.size);
                intent.putExtra("KEY_VIDEO_DURATION", mSelectedMedia.duration);
                intent.putExtra("KEY_VIDEO_FILE_CODE", fileCode);
                // The returned fileCode is sent both as the file code and as the project id;
                // KEY_VIDEO_FROM_NET false marks a video that came from local storage.
                intent.putExtra("KEY_VIDEO_PROJECT_ID", fileCode);
                intent.putExtra("KEY_VIDEO_FROM_NET", false);
                startActivity(intent);
                // Finishing removes the picker from the back stack, so going back from the editor
                // skips it.
                finish();
            }
        }, TO_EDIT_DELAY);
    }

    // 定义分隔单元
    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Gives every cell SPACING on all four sides, so with SPACING = s two neighbouring cells
         * are 2s apart.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            // 重置边距
            outRect.set(0, 0, 0, 0);
            int distance = LayoutDimens.SPACING;
            // 设置上下左右间距
            outRect.set(distance, distance, distance, distance);
        }
    }

    /**
     * 游客登录
     */
    private void visitorLogin() {
        // Logs in with the device identifier read from AppConfig, and continues the pending upload
        // only if the login succeeds.
        LoginManager loginManager = LoginManager.instance;
        // The instance is not kept; the static AppConfig.imei is read right after it is created.
        new AppConfig(this);
        loginManager.login(AppConfig.imei.toString(), new ILoginCallback() {
            @Override
            public void onLoginSuccess(String errorMsg) {
                Logger.info(TAG, "onLoginSuccess");
                // The refresh events for video and picture works are posted on the main thread,
                // and the upload is then started from this callback.
                ThreadPoolUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new EventMessage("update_video_works"));
                        EventBus.getDefault().post(new EventMessage("update_picture_works"));
                    }
                });
                // Resumes the upload for the item that was checked when confirm was tapped.
                startUploadTask(mSelectedMedia.path);
            }

            @Override
            public void onLoginFailed(String errorMsg) {
                Logger.error(TAG, "onLoginFailed, error:" + errorMsg);
                // A failed login shows the upload_failed message on the main thread and starts no
                // upload.
                ThreadPoolUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        ToastView.getInstance().showMessage(VideoPickActivity.this,
                                PayResultActivity.Utils.getString(R.string.upload_failed));
                    }
                });
            }
        });
    }
}
