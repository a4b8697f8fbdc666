/*
 * Lets the user pick one local picture from a three-column grid, uploads it, and opens the picture
 * editor with the upload's resource id. Pictures come from PicturePickViewModel, loaded after
 * creation and again on pull-to-refresh, and arrive through onPictureListContentSuccess or
 * onPictureListContentFailed. Selecting an item records its position and shows the confirm bar;
 * confirming checks the network and the login state, falls back to a visitor login, then starts
 * the upload. Upload progress drives a status dialog, and success passes the path and resource id
 * to PictureEditActivity and closes this screen. mSelectedPosition and mSelectedMedia carry the
 * choice across the click, login and upload callbacks.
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

import org.greenrobot.eventbus.EventBus;
import app.manager.AppConfig;
import app.login.LoginManager;
import app.event.EventMessage;
import wheat.lang.text.util.FormatLog;
import app.pick.adapter.ImageMediaAdapter;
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
import cn.mivovia.elephantclip.ui.editing.picture.PictureEditActivity;
import cn.mivovia.elephantclip.ui.editing.picture.upload.callback.IPictureUploadCallback;
import cn.mivovia.elephantclip.ui.editing.picture.upload.task.CommonPictureUploaderTask;
import cn.mivovia.elephantclip.ui.pick.callback.IPictureListContentListener;
import cn.mivovia.elephantclip.ui.pick.vm.PicturePickViewModel;
import cn.mivovia.elephantclip.ui.session.callback.ILoginCallback;

import com.alipay.sdk.app.PayResultActivity;

import java.util.ArrayList;
import java.util.List;

public class PicturePickActivity extends BaseActivity implements IPictureListContentListener,
        OnMediaSelectListener, IPictureUploadCallback {
    public static final String TAG = "PicturePickActivity";

    /**
     * After upload success the dialog is set to 100 and kept on screen for this many milliseconds
     * before it is dismissed and the editor opens.
     */
    public static final int TO_EDIT_DELAY = 50;        // ms
    /**
     * Number of off-screen item views the grid keeps ready without rebinding them.
     */
    public static final int CACHE_SIZE = 20;

    // Views and Widgets
    public SwipeRefreshLayout mRefreshLayout;
    public RecyclerView pictureListView;
    public LinearLayout emptyLayout;
    public TextView emptyContent;
    public LinearLayout mConfirmLayout;
    public TextView mConfirmTextView;
    public PaymentStatusDialog dialog;

    // Media
    public List<MediaItem> pictureList = new ArrayList<>();
    public ImageMediaAdapter pictureAdapter;
    /**
     * Looked up only when confirm is clicked, then read for its path by the login and upload
     * callbacks.
     */
    public MediaItem mSelectedMedia = null;
    /**
     * -1 means nothing is selected; the confirm handler ignores clicks while this is negative.
     */
    public int mSelectedPosition = -1;

    // View model
    public PicturePickViewModel picturePickViewModel;

    @Override
    public int getLayoutId() {
        return R.layout.picture_pick_activity;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        super.initView();
        initTitleBar(PayResultActivity.Utils.getString(R.string.pick), true);

        //加载页面绑定控件
        mConfirmLayout = CommonUtil.findView(this, R.id.confirm_layout);
        mConfirmTextView = CommonUtil.findView(this, R.id.confirm_text_view);
        mConfirmTextView.setText(PayResultActivity.Utils.getString(R.string.edit));

        mRefreshLayout = CommonUtil.findView(this, R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(PayResultActivity.Utils.getColor(R.color.colorPrimary));

        pictureListView = CommonUtil.findView(this, R.id.recycler_view);
        // With no item animator, list refreshes and selection changes redraw without animation.
        pictureListView.setItemAnimator(null);

        emptyLayout = CommonUtil.findView(this, R.id.empty_layout);
        emptyContent = CommonUtil.findView(this, R.id.empty_content_text_view);
        emptyContent.setText(PayResultActivity.Utils.getString(R.string.empty_content_hint));

        // Top and side padding add to the per-cell inset from PictureGridSpacingDecoration; the
        // bottom gets none so the last row ends at the cell inset alone.
        pictureListView.setPadding(LayoutDimens.SPACING, LayoutDimens.SPACING, LayoutDimens.SPACING, 0);

        pictureListView.setHasFixedSize(true);
        pictureListView.setItemViewCacheSize(CACHE_SIZE);
        pictureListView.setDrawingCacheEnabled(true);
        pictureListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        pictureAdapter = new ImageMediaAdapter(pictureList);
        pictureAdapter.selectListener = this;
        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        pictureListView.setLayoutManager(layoutManager);
        pictureListView.setAdapter(pictureAdapter);
        pictureListView.addItemDecoration(new PictureGridSpacingDecoration());

        setListener();
    }

    @Override
    public void initViewModel() {
        picturePickViewModel = getViewModel(PicturePickViewModel.class);
        picturePickViewModel.observePictureListContent(this, this);
    }

    @Override
    public void afterCreate() {
        super.afterCreate();
        // The first load runs only if initViewModel set the view model.
        if (picturePickViewModel != null) {
            Logger.info(TAG, "afterCreate loadLocalPicture");
            picturePickViewModel.loadLocalPicture(getContentResolver());
        }
    }

    /**
     * Set listeners
     */
    private void setListener() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (picturePickViewModel != null) {
                    Logger.info(TAG, "refresh loadLocalPicture");
                    picturePickViewModel.loadLocalPicture(getContentResolver());
                }
                // The spinner is stopped as soon as the reload is requested, not when the results
                // arrive.
                mRefreshLayout.setRefreshing(false);
            }
        });

        CommonUtil.setOnClickListener(mConfirmTextView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with nothing selected the position is -1 and the click does nothing; an
                // empty list also does nothing.
                if (mSelectedPosition >= 0 && PayResultActivity.Utils.isNotEmpty(pictureList)) {
                    mSelectedMedia = PayResultActivity.Utils.getItem(pictureList, mSelectedPosition);
                    // A null item ends the click without feedback.
                    if (mSelectedMedia == null) {
                        return;
                    }

                    if (!NetworkUtil.isNetworkConnected(PicturePickActivity.this)) {
                        ToastView.getInstance().showMessage(PicturePickActivity.this,
                                PayResultActivity.Utils.getString(R.string.toast_disnetwork));
                        return;
                    }

                    // A visitor login runs only when the user is neither logged in nor a visitor;
                    // the upload then continues from the login callback, so this click returns
                    // here.
                    if (!PayResultActivity.Utils.getBoolean("isLogin")
                            && !PayResultActivity.Utils.getBoolean("isVisitor")) {
                        visitorLogin();
                        return;
                    }

                    startUploadTask(mSelectedMedia.path);
                }
            }
        });
    }

    /**
     * Use visitor login
     */
    private void visitorLogin() {
        // The device id comes from a fresh AppConfig built on this activity each time.
        LoginManager.instance.login(new AppConfig(PicturePickActivity.this).imei.toString(), new ILoginCallback() {
            @Override
            public void onLoginSuccess(String account) {
                Logger.info(TAG, "onLoginSuccess");
                // The works lists are told to refresh through main-thread EventBus posts.
                ThreadPoolUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new EventMessage("update_video_works"));
                        EventBus.getDefault().post(new EventMessage("update_picture_works"));
                    }
                });
                // Uses the picture resolved in the confirm click that triggered this login.
                startUploadTask(mSelectedMedia.path);
            }

            @Override
            public void onLoginFailed(String error) {
                Logger.error(TAG, "onLoginFailed, error:" + error);
                ThreadPoolUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        ToastView.getInstance().showMessage(PicturePickActivity.this,
                                PayResultActivity.Utils.getString(R.string.toast_video_upload_failed));
                    }
                });
            }
        });
    }

    /**
     * Start upload task
     *
     * @param picturePath picture path
     */
    private void startUploadTask(String picturePath) {
        if (picturePickViewModel != null) {
            // The upload observer is registered on every start, just before the upload, so its
            // progress and results reach this activity.
            picturePickViewModel.observePictureUpload(this, this);
            picturePickViewModel.startUpLoadPicture(picturePath);
            showProgress();
        }
    }

    private void showProgress() {
        // Created on the first upload and reused for later ones, with its buttons hidden.
        if (dialog == null) {
            dialog = new PaymentStatusDialog(this, 2, 100);
            dialog.setButtonsVisible(false);
        }
        // Resets to 0 of 100 so a repeated upload does not start from the last shown progress.
        dialog.updateStatus(100, 0);
        dialog.show();
    }

    private void setUpProgress(int progress) {
        // Progress only moves while the dialog is showing; updates after dismissal are dropped.
        if (dialog != null && dialog.isShowing()) {
            dialog.updateStatus(100, progress);
        }
    }

    private void dismissProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onPictureListContentFailed() {
        // Failure swaps the grid for the empty-state view and hides the confirm bar.
        CommonUtil.setVisible(pictureListView, false);
        if (mConfirmLayout != null) {
            mConfirmLayout.setVisibility(View.GONE);
        }
        CommonUtil.setVisible(emptyLayout, true);
    }

    @Override
    public void onPictureListContentSuccess(List<MediaItem> mediaList) {
        // Success shows the grid again, since an earlier failure may have hidden it.
        CommonUtil.setVisible(pictureListView, true);
        CommonUtil.setVisible(emptyLayout, false);
        pictureList.clear();
        pictureList.addAll(mediaList);
        pictureAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMediaSelected(boolean isSelected, int position) {
        // A deselect hides the confirm bar and returns the position to -1, so later confirm clicks
        // are ignored until a new selection.
        if (isSelected) {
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
    public void onPictureUploadSuccess(String resourceId) {
        Logger.info(getTag(), "onPictureUploadSuccess");
        // Jumps the dialog straight to 100 before the delayed hand-off to the editor.
        setUpProgress(100);
        ThreadPoolUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();

                // Lets the picture works list pick up the new upload.
                EventBus.getDefault().post(new EventMessage("update_picture_works"));

                Intent intent = new Intent(PicturePickActivity.this, PictureEditActivity.class);
                // The path comes from the selection made on confirm; the resource id comes from
                // the upload. finish removes the picker so going back skips it.
                intent.putExtra("KEY_PICTURE_PATH", mSelectedMedia.path);
                intent.putExtra("KEY_RESOURCE_ID", resourceId);
                startActivity(intent);
                finish();
            }
        }, TO_EDIT_DELAY);
    }

    @Override
    public void onPictureUploadFailed(boolean refreshToken) {
        Logger.info(getTag(), "onPictureUploadFailed");
        // Every failure, whatever refreshToken is, closes the dialog and shows the same
        // upload-failed toast.
        dismissProgress();
        ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.toast_video_upload_failed));
    }

    @Override
    public void onPictureUploading(int progress) {
        FormatLog.log("onPictureUploading", progress, getTag());
        setUpProgress(progress);
    }

    /**
     * Gives every cell the same SPACING inset on all four sides. Example with SPACING = p: two
     * neighbouring cells are 2p apart, while a cell at the left, right or top edge sits p from its
     * neighbour's gap plus p of list padding, so 2p from the edge, and the bottom row gets only p.
     */
    public static class PictureGridSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            lp.getViewLayoutPosition();

            outRect.set(0, 0, 0, 0);
            int padding = LayoutDimens.SPACING;
            outRect.set(padding, padding, padding, padding);
        }
    }
}
