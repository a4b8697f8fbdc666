/*
 * Shows the user's video works as a paged vertical list and lets the user open, delete (one at a
 * time or in a batch) and download them. List pages, delete results, file checks and task progress
 * are requested from WorksViewModel, and the results come back into this fragment's listener
 * methods through the proxies set up in initViewModel. State shared between steps lives in fields:
 * page for paging; deleteMap for the batch selection; ids and idPositionMap for progress polling;
 * and mResourceId, mPreviewUrl and fileName, which carry one download from the file check to the
 * finished file. initViewModel must have set mWorksViewModel before initData runs, or initData
 * stops early and reports an empty list.
 */
package cn.mivovia.elephantclip.ui.works.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.event.EventMessage;
import app.manager.AppConfig;
import app.login.LoginManager;
import app.base.BaseLazyFragment;
import app.base.BaseRecyclerAdapter;
import app.base.BaseViewHolder;
import app.ui.dialog.PaymentStatusDialog;
import app.dialog.download.UnableDownloadDialog;
import app.download.FileDownloader;
import app.editing.face.FaceAnalysisStore;
import app.editing.text.ExactSubtitleStore;
import app.toast.ToastView;
import app.works.WorksTabFragment;
import app.works.adapter.VideoWorksAdapter;
import app.works.listener.WorksListener;
import app.common.core.ui.works.dialog.DeleteWorksConfirmDialog;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.application.App;
import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.ui.download.callback.ICheckFileListener;
import cn.mivovia.elephantclip.ui.editing.video.VideoEditActivity;
import cn.mivovia.elephantclip.ui.session.callback.ILoginCallback;
import cn.mivovia.elephantclip.ui.works.bean.TaskProgressBean;
import cn.mivovia.elephantclip.ui.works.bean.VideoWorksContent;
import cn.mivovia.elephantclip.ui.works.callback.IDeleteWorksListener;
import cn.mivovia.elephantclip.ui.works.callback.IGetTasksProgressListener;
import cn.mivovia.elephantclip.ui.works.callback.IGetVideoWorksListener;
import cn.mivovia.elephantclip.ui.works.task.BatchDeleteWorksTask;
import cn.mivovia.elephantclip.ui.works.task.DeleteWorksTask;
import cn.mivovia.elephantclip.ui.works.vm.WorksViewModel;

import com.alipay.sdk.app.PayResultActivity;

import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.Logger;
import app.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频列表
 */
public class VideoWorksListFragment extends BaseLazyFragment implements VideoWorksAdapter.VideoWorksListener, IGetVideoWorksListener, IDeleteWorksListener, ICheckFileListener, IGetTasksProgressListener, FileDownloader.DownloadListener, DeleteWorksConfirmDialog.DeleteConfirmListener {
    /**
     * Log tag returned by getLogTag and used directly by the event, login and error logging below.
     */
    public static final String TAG = "WorksListFragment";
    /**
     * Base request code for the storage permission request; the item position is added to it, so
     * position 3 asks with 10003 and onRequestPermissionsResult subtracts the base to download
     * item 3.
     */
    public static final int REQUEST_CODE_DOWNLOAD = 10000;
    /**
     * Both storage permissions are requested together, and checkUserPermission treats the pair as
     * granted only when each one is granted.
     */
    public static final String[] PERMISSION = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Subfolder of DCIM that getDir creates and that downloaded files are scanned from.
     */
    public static final String DIRECTORY = "Camera";
    /**
     * Resolved once when the class loads, then joined with DIRECTORY in getDir.
     */
    public static final String DCIM =
            Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).toString();
    /**
     * List view whose visibility is swapped with mNoNetImage whenever connectivity is found
     * missing or restored.
     */
    public RecyclerView mWorkListView;
    public VideoWorksAdapter mWorkListAdapter;
    public SwipeRefreshLayout mRefreshLayout;
    public TextView mDeleteButton;
    /**
     * Assigned in initViewModel; most request paths check it for null and skip the request when it
     * is missing.
     */
    public WorksViewModel mWorksViewModel;
    /**
     * Set only through newInstance, and cast to WorksTabFragment wherever the delete button state
     * is reported, so it must be that type.
     */
    public WorksListener listener;
    /**
     * Stub for the loading overlay; loadingView caches the inflated result because a stub can be
     * inflated only once.
     */
    public ViewStub loadingStubView;
    public View loadingView;
    /**
     * 存放文件删除的内容
     */
    public SparseArray<String> deleteMap = new SparseArray<>();
    /**
     * Stub for the overlay shown while a batch delete runs; deletingView holds the inflated view.
     */
    public ViewStub deletingStubView;
    public View deletingView;
    /**
     * Set true when a failed load leaves no rows or a delete empties the list, and reset to false
     * on every successful load; isEmpty() also counts the no-network image as empty.
     */
    public boolean isEmpty;
    public ImageView mNoNetImage;
    /**
     * 任务进度相关
     */
    public List<Integer> ids; // 保存有任务id的id
    public HashMap<Integer, Integer> idPositionMap; // key:任务id，value：所在List的位置
    /**
     * Written by checkFile and read back in onCheckFileSuccess to build the download address, so a
     * second download started before the check answers replaces the first one's id.
     */
    public String mResourceId;// 视频在资源中心的id
    /**
     * Copied from the item in downloadWorks and used only to derive the saved file name.
     */
    public String mPreviewUrl; // 视频预览地址
    public DeleteWorksConfirmDialog deleteWorksConfirmDialog;
    public RelativeLayout mDeleteLayout;
    /**
     * Zero-based page index: full reloads reset it to 0, load-more increments it, and a failed
     * page append decrements it again.
     */
    public int page = 0;

    /**
     * 下载进度对话框
     */
    public PaymentStatusDialog dialog;

    /**
     * Chosen in onCheckFileSuccess and reused in onDownloadSuccess to locate the saved file for
     * the media scan.
     */
    public String fileName;
    public File firstFile;
    /**
     * Cached download folder; getDir rebuilds it when it is null or no longer exists.
     */
    public File dir;

    /**
     * The listener is stored before the fragment is attached; every later updateDeleteState call
     * depends on it being a WorksTabFragment.
     */
    public static VideoWorksListFragment newInstance(WorksListener listener) {
        VideoWorksListFragment fragment = new VideoWorksListFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.app_work_list_fragment;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void initData(boolean showLoading) {
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            CommonUtil.setVisible(mNoNetImage, true);
            CommonUtil.setVisible(mWorkListView, false);
            ((WorksTabFragment)listener).updateDeleteState(0, false, false);
            return;
        }
        if (mWorksViewModel == null) {
            ((WorksTabFragment)listener).updateDeleteState(0, false, false);
            return;
        }
        // The overlay is shown before the login check, so on the visitor-login path it stays up
        // until the page requested after login answers and hideLoading runs.
        if (showLoading) {
            showLoading();
        }
        // A user who is neither logged in nor a visitor is sent through visitorLogin, which
        // requests page 0 itself once login succeeds or fails.
        if (!PayResultActivity.Utils.getBoolean("isLogin") && !PayResultActivity.Utils.getBoolean("isVisitor")) {
            visitorLogin();
            ((WorksTabFragment)listener).updateDeleteState(0, false, false);
            return;
        }

        page = 0;
        mWorksViewModel.getVideoWorks(page);
    }

    @Override
    public void initView(View view) {
        // Registers the delete button so its clicks reach onViewClick.
        initViewsWithClick(view, R.id.app_delete_works_text);
        mNoNetImage = CommonUtil.findViewSafe(view, R.id.app_works_list_no_net);
        loadingStubView = CommonUtil.findViewSafe(view, R.id.app_works_loading_stub);
        deletingStubView = CommonUtil.findViewSafe(view, R.id.app_works_deleting_stub);
        mDeleteLayout = CommonUtil.findViewSafe(view, R.id.app_delete_works_layout);
        mDeleteButton = CommonUtil.findViewSafe(view, R.id.app_delete_works_text);
        mRefreshLayout = CommonUtil.findViewSafe(view, R.id.app_work_list_swipe_refresh);
        mRefreshLayout.setColorSchemeColors(PayResultActivity.Utils.getColor(R.color.app_refresh_color));
        mWorkListView = CommonUtil.findViewSafe(view, R.id.app_works_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mWorkListView.setLayoutManager(layoutManager);
        // With the item animator removed, the frequent updateItem calls from progress polling
        // redraw rows in place without change animations.
        mWorkListView.setHasFixedSize(true);
        mWorkListView.setNestedScrollingEnabled(false);
        mWorkListView.setItemAnimator(null);
        // Starts with no data; setData or appendData fills it after the first page arrives.
        mWorkListAdapter = new VideoWorksAdapter(getContext(), null, true);
        mWorkListAdapter.setHasStableIds(true);
        mWorkListAdapter.setClickDelay(200);

        // Opens the editor for a work. A non-empty previewUrl or resourceId inside videoResult
        // overrides the top-level value of the same name. Subtitle contents and face boxes are
        // pushed into their shared stores before the activity starts, so the editor can read them.
        mWorkListAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseViewHolder holder, Object item, int position, int id) {
                VideoWorksContent data = (VideoWorksContent) item;
                if (data != null) {
                    String projectId = data.projectId;
                    String resourceId = data.resourceId;
                    String previewUrl = data.previewUrl;
                    if (data.videoResult != null) {
                        if (CommonUtil.isNotEmpty(data.videoResult.previewUrl)) {
                            previewUrl = data.videoResult.previewUrl;
                        }
                        if (CommonUtil.isNotEmpty(data.videoResult.resourceId)) {
                            resourceId = data.videoResult.resourceId;
                        }
                    }
                    if (data.textResult != null && PayResultActivity.Utils.isNotEmpty(data.textResult.contents)) {
                        ExactSubtitleStore.instance.addContents(data.textResult.contents);
                    }

                    if (data.faceAnalysisResult != null && PayResultActivity.Utils.isNotEmpty(data.faceAnalysisResult.faceBoxes)) {
                        FaceAnalysisStore.instance.addContent(data.faceAnalysisResult.faceBoxes);
                    }
                    Intent videoEditIntent = new Intent(getActivity(), VideoEditActivity.class);
                    videoEditIntent.putExtra("KEY_VIDEO_FROM_NET", true);
                    videoEditIntent.putExtra("KEY_VIDEO_FILE_CODE", resourceId);
                    videoEditIntent.putExtra("KEY_VIDEO_PROJECT_ID", projectId);
                    videoEditIntent.putExtra("KEY_VIDEO_PATH", previewUrl);
                    startActivity(videoEditIntent);
                }
            }
        });
        mWorkListAdapter.setListener(this);
        mWorkListAdapter.setLoadMoreListener(new BaseRecyclerAdapter.LoadMoreListener() {
            // Ignored while the user is neither logged in nor a visitor. Otherwise the page is
            // incremented before the request, and onGetVideoWorksFailed steps it back if that page
            // fails.
            @Override
            public void onLoadMore(boolean loadMore) {
                if (!PayResultActivity.Utils.getBoolean("isLogin") && !PayResultActivity.Utils.getBoolean("isVisitor")) {
                    return;
                }
                page++;
                mWorksViewModel.getVideoWorks(page);
            }
        });
        // Inflated against the list's parent for layout parameters but not attached (false),
        // because the adapter places it itself.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.app_list_empty_view,
                (ViewGroup) mWorkListView.getParent(), false);
        mWorkListAdapter.setCustomEmptyView(emptyView);

        mWorkListView.setAdapter(mWorkListAdapter);
        // Covers the case where the view is built while offline, before initData has run.
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            CommonUtil.setVisible(mNoNetImage, true);
            CommonUtil.setVisible(mWorkListView, false);
        }
        setListener();
    }

    @Override
    public void initViewModel() {
        mWorksViewModel = getFragmentScopeViewModel(WorksViewModel.class);
        mWorksViewModel.videoWorksListener = mWorksViewModel.createProxy(this, this, IGetVideoWorksListener.class);
        mWorksViewModel.deleteWorksListener = mWorksViewModel.createProxy(this, this, IDeleteWorksListener.class);
        mWorksViewModel.checkFileListener = mWorksViewModel.createProxy(this, this, ICheckFileListener.class);
        mWorksViewModel.tasksProgressListener = mWorksViewModel.createProxy(this, this, IGetTasksProgressListener.class);

    }

    /**
     * 检测文件
     *
     * @param resourceCode 资源中心文件id
     */
    private void checkFile(String resourceCode) {
        // Offline, only a toast is shown and no request is made.
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            ToastView.getInstance().showMessage(getActivity(), PayResultActivity.Utils.getString(R.string.app_network_not_well));
            return;
        }
        // With a view model present, the id is remembered for onCheckFileSuccess and the server
        // check is started; its answer arrives in onCheckFileSuccess or onCheckFileFailed.
        if (mWorksViewModel != null) {
            mResourceId = resourceCode;
            mWorksViewModel.checkFile(resourceCode);
        }
    }

    @Override
    public void onCheckFileFailed(String code) {
        doCheckFileFailed(code);
    }

    @Override
    public void onCheckFileSuccess() {
        // The progress dialog is built once and reused for later downloads. Its progress is reset
        // to 0 each time, so a reused dialog does not show the previous percent.
        if (dialog == null) {
            dialog = new PaymentStatusDialog(getActivity(), 1, 103);
            dialog.setButtonsVisible(false);
        }
        dialog.updateStatus(103, 0);
        dialog.show();
        // The file name must be fixed before download starts, because onDownloadSuccess rebuilds
        // the file path from it. Progress, failure and success come back through this fragment's
        // DownloadListener methods.
        fileName = getNameFromUrl(mPreviewUrl);
        FileDownloader.getInstance().download(APIStore.BASE_URL + "upload-file-service/api/file/download?resourceId=" + mResourceId, fileName, this);
    }

    public UnableDownloadDialog unableDownloadDialog;

    /**
     * Maps the check's error code to user feedback. An empty code or any unknown code gets a "try
     * again later" toast. "1001" says the video does not exist on the server, and "1002" says the
     * user may not export it. "1003" opens UnableDownloadDialog, but only when a context exists;
     * otherwise it falls through to the generic toast.
     */
    private void doCheckFileFailed(String code) {
        Logger.info(getLogTag(), "doCheckFileFailed code：" + code);
        if (CommonUtil.isEmpty(code)) {
            ToastView.getInstance().showMessage(getActivity(), "视频导出失败请稍后重试");
            return;
        }
        if (CommonUtil.equalsSafe("1001", code)) {
            ToastView.getInstance().showMessage(getActivity(), "服务器出错，该视频不存在");
            return;
        }
        if (CommonUtil.equalsSafe("1002", code)) {
            ToastView.getInstance().showMessage(getActivity(), "对不起，该视频您没有导出权限");
            return;
        }
        if (CommonUtil.equalsSafe("1003", code) && getContext() != null) {
            unableDownloadDialog = new UnableDownloadDialog(getContext());
            unableDownloadDialog.show();
            return;
        }
        ToastView.getInstance().showMessage(getActivity(), "视频导出失败请稍后重试");
    }

    /**
     * Bottom dialog offering delete, download and rename for the item at position. If the dialog
     * has no window, nothing is wired up or shown.
     */
    private void editDialogShow(int position) {
        final Dialog dialog = new Dialog(getActivity(), R.style.editWorksDialog);
        dialog.setContentView(R.layout.app_work_list_edit_dialog);
        // 设置window属性
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        TextView deleteTextView = (TextView) dialog.findViewById(R.id.app_dialog_delete_works);
        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteWorks(position);
                dialog.dismiss();
            }
        });

        TextView downloadTextView = (TextView) dialog.findViewById(R.id.app_dialog_download_works);
        downloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first. With permissions already granted, the download
                // starts at once. Otherwise the permissions are requested with code
                // REQUEST_CODE_DOWNLOAD + position, and onRequestPermissionsResult resumes the
                // download.
                dialog.dismiss();
                if (checkUserPermission(true, REQUEST_CODE_DOWNLOAD + position)) {
                    downloadWorks(position);
                }
            }
        });

        TextView renameTextTextView = (TextView) dialog.findViewById(R.id.dialog_rename_works);
        renameTextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameDialogShow(position);
                dialog.dismiss();
            }
        });

        //设置软件获取焦点，从而弹出软键盘
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setGravity(Gravity.BOTTOM);

        // 通过修改WindowManager.LayoutParams来改变内部样式
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width and a fixed 100 dp height, anchored to the bottom by the gravity set
        // above.
        lp.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        lp.height = PayResultActivity.Utils.dpToPx(100.0F);
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);  // 点击dialog外关闭dialog,设置false则表示点击外部不关闭dialog
        dialog.show();
    }

    /**
     * Centered rename dialog with an edit field that takes focus. Touches outside are ignored, so
     * only its two buttons close it, and each of them only dismisses the dialog.
     */
    private void renameDialogShow(int position) {
        final Dialog renameDialog = new Dialog(getActivity(), R.style.editWorksDialog);
        renameDialog.setContentView(R.layout.app_rename_dialog);
        // 设置window属性
        Window window = renameDialog.getWindow();
        if (window == null) {
            return;
        }
        EditText contentEditText = (EditText) renameDialog.findViewById(R.id.dialog_edit_content);
        contentEditText.requestFocus();
        contentEditText.setText("2021031315");
        TextView enterTextView = (TextView) renameDialog.findViewById(R.id.dialog_rename_enter);
        TextView cancelTextView = (TextView) renameDialog.findViewById(R.id.dialog_rename_cancel);
        enterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameDialog.dismiss();
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameDialog.dismiss();
            }
        });

        //设置软件获取焦点，从而弹出软键盘
        renameDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setGravity(Gravity.CENTER);

        // 通过修改WindowManager.LayoutParams来改变内部样式
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        renameDialog.setCanceledOnTouchOutside(false);  // 点击dialog外关闭dialog,设置false则表示点击外部不关闭dialog
        renameDialog.show();
    }

    /**
     * Deletes one work. A missing item or one with an empty projectId is ignored. The task carries
     * the position, which onDeleteWorksSuccess uses to remove that row.
     */
    private void deleteWorks(int position) {
        VideoWorksContent data = mWorkListAdapter.getItem(position);
        if (data == null || CommonUtil.isEmpty(data.projectId)) {
            return;
        }
        if (mWorksViewModel != null) {
            new DeleteWorksTask(mWorksViewModel.new InnerGetWorksListener(), data.projectId, "video", position).start();
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onViewClick(View view) {
        // Only the bottom delete button is handled here; it asks for confirmation before any batch
        // delete starts.
        switch (view.getId()) {
            case R.id.app_delete_works_text:
                Logger.info(getTag(), "delete works");
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    private void setListener() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the no-network image replaces the list and the spinner is stopped
                // without a request.
                if (!NetworkUtil.isNetworkConnected(getContext())) {
                    CommonUtil.setVisible(mNoNetImage, true);
                    CommonUtil.setVisible(mWorkListView, false);
                    mRefreshLayout.setRefreshing(false);
                    return;
                }
                if (mWorksViewModel != null) {
                    page = 0;
                    mWorksViewModel.getVideoWorks(page);
                }
                // The spinner stops as soon as the request is sent, not when the page arrives.
                mRefreshLayout.setRefreshing(false);
            }
        });
        // The EventBus registration is made here in initView and undone in onDestroy, not
        // onDestroyView. A recreated view keeps the existing registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEvent(EventMessage messageWrap) {
        if (messageWrap == null) {
            Logger.error(TAG, "onEvent messageWrap is null");
            return;
        }
        Logger.info(TAG, "onEvent message = " + messageWrap.name);
        if (CommonUtil.equalsSafe("loginOut", messageWrap.name) || CommonUtil.equalsSafe("loginIn", messageWrap.name)) {
            if (mNoNetImage != null) {
                mNoNetImage.setVisibility(View.GONE);
            }
            CommonUtil.setVisible(mWorkListView, true);
            mWorkListAdapter.setData(null);
            mWorkListAdapter.showLoadEnd();
            ((WorksTabFragment) listener).updateDeleteState(0, false, false);
        }
        if (CommonUtil.equalsSafe("update_video_works", messageWrap.name)) {
            refresh();
        }
    }

    /**
     * The confirmation dialog is created lazily once and reused; its confirm button calls
     * onClickRight.
     */
    private void showDeleteDialog() {
        if (deleteWorksConfirmDialog == null) {
            deleteWorksConfirmDialog = new DeleteWorksConfirmDialog(getContext(), this);
        }
        deleteWorksConfirmDialog.show();
    }

    @Override
    public void onClickRight() {
        deleteWorksConfirmDialog.dismiss();
        if (mWorksViewModel != null) {
            new BatchDeleteWorksTask("video", deleteMap, mWorksViewModel.new InnerGetWorksListener()).start();
            mDeleteButton.setEnabled(false);
            showDeleting();
        }
    }

    @Override
    public void onGetVideoWorksSuccess(boolean refresh, List<VideoWorksContent> worksList) {
        hideLoading();
        isEmpty = false;
        // The tracking ids and positions are cleared only when the whole list is replaced, that is
        // when refresh is false. When a page is appended they are kept, and the new entries are
        // stored under their indexes in the whole list.
        if (idPositionMap != null && !refresh) {
            idPositionMap.clear();
        }
        if (ids != null && !refresh) {
            ids.clear();
        }
        // 隐藏网络连接失败页面
        if (mNoNetImage != null) {
            mNoNetImage.setVisibility(View.GONE);
        }
        CommonUtil.setVisible(mWorkListView, true);
        // Appended rows start after the rows already shown. With 20 rows displayed and a 10-item
        // page appended, offset is 20, so a running task in the page's third item is mapped to
        // position 22.
        int offset = refresh ? PayResultActivity.Utils.size(mWorkListAdapter.getData()) : 0;
        if (refresh) {
            mWorkListAdapter.appendData(worksList);
        } else {
            mWorkListAdapter.setData(worksList);
        }
        ((WorksTabFragment)listener).updateDeleteState(0, true, isDeleting());
        // For each work, the first result with a working, queuing or running status gives the
        // single task id to track, checked in the order video, face analysis, text. An id that
        // cannot be parsed becomes -1 and the work counts as idle.
        for (int i = 0; i < PayResultActivity.Utils.size(worksList); i++) {
            VideoWorksContent work = PayResultActivity.Utils.getItem(worksList, i);
            if (work != null) {
                int taskId = -1;
                if (work.videoResult != null && work.videoResult.taskInput != null && (CommonUtil.equalsSafe("working", work.videoResult.taskInput.taskStatus) || CommonUtil.equalsSafe("queuing", work.videoResult.taskInput.taskStatus) || CommonUtil.equalsSafe("running", work.videoResult.taskInput.taskStatus))) {
                    taskId = PayResultActivity.Utils.parseInt(work.videoResult.taskInput.taskId, -1);
                }
                boolean isWorking = taskId != -1;
                if (!isWorking && work.faceAnalysisResult != null && work.faceAnalysisResult.taskInput != null && (CommonUtil.equalsSafe("working", work.faceAnalysisResult.taskInput.taskStatus) || CommonUtil.equalsSafe("queuing", work.faceAnalysisResult.taskInput.taskStatus) || CommonUtil.equalsSafe("running", work.faceAnalysisResult.taskInput.taskStatus))) {
                    taskId = PayResultActivity.Utils.parseInt(work.faceAnalysisResult.taskInput.taskId, -1);
                }
                isWorking = taskId != -1;

                if (!isWorking && work.textResult != null && work.textResult.taskInput != null && (CommonUtil.equalsSafe("working", work.textResult.taskInput.taskStatus) || CommonUtil.equalsSafe("queuing", work.textResult.taskInput.taskStatus) || CommonUtil.equalsSafe("running", work.textResult.taskInput.taskStatus))) {
                    taskId = PayResultActivity.Utils.parseInt(work.textResult.taskInput.taskId, -1);
                }
                isWorking = taskId != -1;
                if (isWorking) {
                    if (ids == null) {
                        ids = new ArrayList<>();
                    }
                    ids.add(taskId);
                    if (idPositionMap == null) {
                        idPositionMap = new HashMap<>();
                    }
                    idPositionMap.put(taskId, offset + i);
                }
            }
        }
        // 获取任务进度
        boolean hasTaskRunning = PayResultActivity.Utils.isNotEmpty(ids);
        if (hasTaskRunning && mWorksViewModel != null) {
            mWorksViewModel.getTasksProgress(ids);
        } else if (mWorksViewModel != null) {
           // 如果没有任务在运行中，直接解除监听
            mWorksViewModel.stopTasksProgress();
        }
    }

    @Override
    public void onGetVideoWorksEnd() {
        if (mWorkListAdapter != null) {
            mWorkListAdapter.showLoadEnd();
        }
    }

    @Override
    public void onGetVideoWorksFailed(boolean refresh) {
        if (refresh && page > 0) {
            page--;
        }
        hideLoading();
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            CommonUtil.setVisible(mNoNetImage, true);
            CommonUtil.setVisible(mWorkListView, false);
            ((WorksTabFragment)listener).updateDeleteState(0, false, false);
            return;
        }

        if (PayResultActivity.Utils.size(mWorkListAdapter.getData()) > 0) {
            return;
        }
        // 隐藏网络连接失败页面
        if (mNoNetImage != null) {
            mNoNetImage.setVisibility(View.GONE);
        }
        CommonUtil.setVisible(mWorkListView, true);
        mWorkListAdapter.setData(null);
        mWorkListAdapter.showLoadEnd();
        isEmpty = true;
        ((WorksTabFragment)listener).updateDeleteState(0, false, false);
    }

    @Override
    public void onGetTasksProgressSuccess(List<TaskProgressBean> progressBeans) {
        if (PayResultActivity.Utils.isEmpty(progressBeans)) {
            return;
        }
        boolean empty = true;
        if (idPositionMap != null && !idPositionMap.isEmpty()) {
            empty = false;
        }
        if (empty) {
            return;
        }

        for (int i = 0; i < PayResultActivity.Utils.size(progressBeans); i++) {
            TaskProgressBean worksContentBean = PayResultActivity.Utils.getItem(progressBeans, i);
            if (worksContentBean != null && idPositionMap.containsKey(worksContentBean.id)) {
                if (CommonUtil.equalsSafe("success", worksContentBean.status) || CommonUtil.equalsSafe("error", worksContentBean.status)) {
                    // The stored position indexes the adapter's whole data list, as computed with
                    // the offset in onGetVideoWorksSuccess.
                    int position = idPositionMap.get(worksContentBean.id);
                    VideoWorksContent worksContent = mWorkListAdapter.getData().get(position);
                    worksContent.rate = "100";
                    if (mWorksViewModel != null) {
                        // The reloaded project comes back through onUpdateVideoWorkContentSuccess
                        // or onUpdateVideoWorkContentFailed.
                        mWorksViewModel.updateVideoWorkContent(page, worksContent.projectId);
                    }
                    // 任务已完成，移除map对应key
                    idPositionMap.remove(worksContentBean.id);
                    if (idPositionMap.isEmpty()) {
                        if (mWorksViewModel != null) {
                            mWorksViewModel.stopTasksProgress();
                        }
                    }
                    return;
                } else {
                    int position = idPositionMap.get(worksContentBean.id);
                    VideoWorksContent worksContent = mWorkListAdapter.getData().get(position);
                    int oldRate = PayResultActivity.Utils.parseInt(worksContent.rate, 0);
                    int newRate = PayResultActivity.Utils.parseInt(worksContentBean.rate, 0);
                    // The rate only moves forward, unless the row already shows 100. An old 40
                    // with a new 35 is left alone, while an old 40 with a new 55 becomes 55. Rates
                    // that cannot be parsed count as 0.
                    if (oldRate == 100 || newRate > oldRate) {
                        worksContent.rate = worksContentBean.rate;
                        mWorkListAdapter.updateItem(position);
                    }
                }
            }
        }
    }

    @Override
    public void onItemDeleteSelected(VideoWorksContent content, int position, boolean isChecked) {
        if (mWorkListAdapter == null) {
            return;
        }
        content.isDeleteStatusSelected = isChecked;
        mWorkListAdapter.notifyItemChanged(position);
        if (isChecked) {
            deleteMap.put(position, content.projectId);
            mDeleteButton.setEnabled(true);
        } else {
            deleteMap.remove(position);
            if (deleteMap.size() == 0) {
                mDeleteButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onItemEditIconClicked(VideoWorksContent content, int position) {
        editDialogShow(position);
    }

    @Override
    public void onUpdateVideoWorkContentSuccess(String projectId, VideoWorksContent worksContent) {
        if (mWorkListAdapter == null) {
            return;
        }
        List<VideoWorksContent> worksList = mWorkListAdapter.getData();
        if (PayResultActivity.Utils.isEmpty(worksList)) {
            return;
        }
        for (int i = 0; i < PayResultActivity.Utils.size(worksList); i++) {
            VideoWorksContent item = worksList.get(i);
            if (CommonUtil.equalsSafe(projectId, item.projectId)) {
                item.previewUrl = worksContent.previewUrl;
                item.videoResult = worksContent.videoResult;
                item.faceAnalysisResult = worksContent.faceAnalysisResult;
                item.textResult = worksContent.textResult;
                item.updateTime = worksContent.updateTime;
                item.rate = "100";
                mWorkListAdapter.updateItem(i);
                break;
            }
        }
    }

    @Override
    public void onUpdateVideoWorkContentFailed(String projectId) {
        if (mWorkListAdapter == null) {
            return;
        }
        List<VideoWorksContent> worksList = mWorkListAdapter.getData();
        if (PayResultActivity.Utils.isEmpty(worksList)) {
            return;
        }
        for (int i = 0; i < PayResultActivity.Utils.size(worksList); i++) {
            VideoWorksContent item = worksList.get(i);
            if (CommonUtil.equalsSafe(projectId, item.projectId)) {
                mWorkListAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Prefers the resource id inside videoResult and falls back to the top-level one; with
     * neither, nothing happens. The preview URL is kept for naming the file, and the server check
     * decides whether the download may proceed.
     */
    private void downloadWorks(int position) {
        Logger.info(getLogTag(), "downloadWorks");
        VideoWorksContent data = mWorkListAdapter.getItem(position);
        if (data == null) {
            Logger.warn(getLogTag(), "downloadWorks: data is null");
            return;
        }
        String resoucreId;
        if (data.videoResult != null && CommonUtil.isNotEmpty(data.videoResult.resourceId)) {
            resoucreId = data.videoResult.resourceId;
        } else {
            resoucreId = data.resourceId;
        }

        if (CommonUtil.isEmpty(resoucreId)) {
            Logger.warn(getLogTag(), "downloadWorks: resourceId is empty");
            return;
        }
        this.mPreviewUrl = data.previewUrl;
        this.checkFile(resoucreId);
    }

    /**
     * 网络连接后调用
     */
    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        if (CommonUtil.isVisible(mNoNetImage)) {
            if (mNoNetImage != null) {
                mNoNetImage.setVisibility(View.GONE);
            }
            CommonUtil.setVisible(mWorkListView, true);
            initData(false);
        }
    }

    /**
     * 网络断开后调用
     */
    @Override
    public void onNetworkDisconnected() {
        super.onNetworkDisconnected();
        hideLoading();
        CommonUtil.setVisible(mNoNetImage, true);
        CommonUtil.setVisible(mWorkListView, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (checkUserPermission(false, requestCode)) {
            if (requestCode >= REQUEST_CODE_DOWNLOAD) {
                downloadWorks(requestCode - REQUEST_CODE_DOWNLOAD);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWorksViewModel != null) {
            mWorksViewModel.stopTasksProgress();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Before Android M the storage permissions are granted at install, so the result is always
     * true there. With no activity the result is false and nothing is requested. With request
     * false it only reports the state.
     */
    private boolean checkUserPermission(boolean request, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = getActivity();
            if (activity == null) {
                return false;
            }
            int statePermissionRead = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int statePermissionWrite = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (statePermissionRead != PackageManager.PERMISSION_GRANTED || statePermissionWrite != PackageManager.PERMISSION_GRANTED) {
                // 检查权限
                if (request) {
                    requestPermission(requestCode);
                }
                return false;
            }
        }

        return true;
    }

    private void requestPermission(int requestCode) {
        // Runtime requests exist only from Android M on; below that this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSION, requestCode);
        }
    }

    @Override
    public void onDownloading(int percent) {
        Logger.info(getLogTag(), "onProgressUpdate percent := " + percent);
        ThreadPoolUtil.postMain(new Runnable() {
            @Override
            public void run() {
                dialog.updateStatus(103, percent);
            }
        });
    }

    @Override
    public void onDownloadFailed() {
        Logger.info(getLogTag(), "onFailed ");
        ThreadPoolUtil.postMain(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                ToastView.getInstance().showMessage(getActivity(), PayResultActivity.Utils.getString(R.string.app_download_failed));
            }
        });
    }

    /**
     * 下载成功回调
     */
    @Override
    public void onDownloadSuccess() {
        Logger.info(getLogTag(), "onComplete ");
        firstFile = new File(getDir(), fileName);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(firstFile);
        intent.setData(uri);
        getContext().sendBroadcast(intent);
        if (App.vipEnabled && LoginManager.instance.isLogin(getContext())){
            // With the VIP check passed, the dialog closes 1000 ms later and the free-count lookup
            // below is skipped.
            ThreadPoolUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    ToastView.getInstance().showMessage(getActivity(), PayResultActivity.Utils.getString(R.string.app_download_file_success));
                }
            }, 1000);
            return;
        }
        // Both answers close the dialog after 500 ms; only onSuccess puts the returned count into
        // the message.
        FileDownloader.getInstance().getDownloadFreeCount(new FileDownloader.FreeCountCallback() {
            @Override
            public void onFailed() {
                ThreadPoolUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ToastView.getInstance().showMessage(getActivity(), PayResultActivity.Utils.getString(R.string.app_download_file_success));
                    }
                }, 500);
            }

            @Override
            public void onSuccess(int count) {
                ThreadPoolUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ToastView.getInstance().showMessage(getActivity(), PayResultActivity.Utils.getString(R.string.app_download_file_success_count, count + ""));
                    }
                }, 500);
            }
        });
    }

    /**
     * Returns the cached folder while it still exists; otherwise it rebuilds DCIM/Camera and
     * creates any missing parent folders.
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

    private String getNameFromUrl(String url) {
        if (CommonUtil.isEmpty(url)) {
            return System.currentTimeMillis() + ".mp4";
        }
        return System.currentTimeMillis() + url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Switches the adapter in and out of selection mode and redraws every row. Leaving the mode
     * clears the selected flag on each recorded row, empties deleteMap, disables the button and
     * hides the delete bar; entering the mode only shows the bar.
     */
    public void startDeleteWorks(boolean deleteMode) {
        if (mWorkListAdapter == null) {
            return;
        }
        mWorkListAdapter.setEditableMode(deleteMode);
        mWorkListAdapter.notifyDataSetChanged();
        if (!deleteMode) {
            List<VideoWorksContent> worksContents = mWorkListAdapter.getData();
            for (int i = 0; i < deleteMap.size(); i++) {
                VideoWorksContent worksContent = PayResultActivity.Utils.getItem(worksContents, deleteMap.keyAt(i));
                if (worksContent != null) {
                    worksContent.isDeleteStatusSelected = false;
                }
            }
            deleteMap.clear();
            mDeleteButton.setEnabled(false);
            if (mDeleteLayout != null) {
                mDeleteLayout.setVisibility(View.GONE);
            }
        } else {
            CommonUtil.setVisible(mDeleteLayout, true);
        }
    }

    @Override
    public void onDeleteWorksSuccess(int position) {
        ThreadPoolUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideDeleting();
                ToastView.getInstance().showMessage(getActivity(), "删除成功");
                if (mWorkListAdapter != null) {
                    mDeleteButton.setEnabled(false);
                    if (position == -1 && mWorkListAdapter.getData() != null) {
                        List<VideoWorksContent> worksContents = new ArrayList<>();
                        for (int i = 0; i < mWorkListAdapter.getData().size(); i++) {
                            VideoWorksContent worksContent = mWorkListAdapter.getData().get(i);
                            // A row is dropped when its projectId matches the deleteMap entry for
                            // the same index. With data [p0, p1, p2] and deleteMap {1: p1}, index
                            // 1 matches and the list becomes [p0, p2].
                            if (worksContent != null && deleteMap != null && !CommonUtil.equalsSafe(worksContent.projectId, deleteMap.get(i))) {
                                worksContents.add(worksContent);
                            }
                        }
                        mWorkListAdapter.resetData(worksContents);
                        deleteMap.clear();
                        if (PayResultActivity.Utils.isEmpty(mWorkListAdapter.getData())) {
                            isEmpty = true;
                            ((WorksTabFragment)listener).updateDeleteState(0, false, false);
                            startDeleteWorks(false);
                            return;
                        }
                        ((WorksTabFragment)listener).updateDeleteState(0, true, false);
                        startDeleteWorks(false);
                        return;
                    }
                    mWorkListAdapter.removeItem(position);
                    if (PayResultActivity.Utils.isEmpty(mWorkListAdapter.getData())) {
                        isEmpty = true;
                        ((WorksTabFragment)listener).updateDeleteState(0, false, false);
                    }
                }

            }
        }, 300);

    }

    @Override
    public void onDeleteWorksFailed() {
        ThreadPoolUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideDeleting();
                ToastView.getInstance().showMessage(getActivity(), "删除失败，请稍后重试");
                if (deleteMap != null && deleteMap.size() > 0) {
                    mDeleteButton.setEnabled(true);
                }
            }
        }, 300);

    }

    /**
     * Does nothing until the lazy first load has happened. Offline, it shows the no-network image.
     * Otherwise it scrolls to the top, shows the loading overlay and requests page 0 again.
     */
    public void refresh() {
        if (!isDataInitialized) {
            return;
        }
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            CommonUtil.setVisible(mNoNetImage, true);
            CommonUtil.setVisible(mWorkListView, false);
            ((WorksTabFragment)listener).updateDeleteState(0, false, false);
            return;
        }
        mWorkListView.scrollToPosition(0);
        if (mWorksViewModel != null) {
            showLoading();
            page = 0;
            mWorksViewModel.getVideoWorks(page);
        }
    }

    /**
     * The stub is inflated on first use and the result cached, because a ViewStub can be inflated
     * only once.
     */
    private void showLoading() {
        if (loadingView == null) {
            loadingView = loadingStubView.inflate();
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the stub when needed even just to hide it, so a hide before any show still creates
     * the view.
     */
    private void hideLoading() {
        if (loadingView == null) {
            loadingView = loadingStubView.inflate();
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showDeleting() {
        if (deletingView == null) {
            deletingView = deletingStubView.inflate();
        }
        if (deletingView != null) {
            deletingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideDeleting() {
        if (deletingView == null) {
            deletingView = deletingStubView.inflate();
        }
        if (deletingView != null) {
            deletingView.setVisibility(View.GONE);
        }
    }

    /**
     * Also true while the no-network image is visible, even when the adapter still holds rows.
     */
    public boolean isEmpty() {
        return isEmpty || CommonUtil.isVisible(mNoNetImage);
    }

    /**
     * Reads the adapter's selection mode, which startDeleteWorks toggles.
     */
    public boolean isDeleting() {
        return mWorkListAdapter != null && mWorkListAdapter.isEditableMode();
    }

    /**
     * True only when the adapter has rows and the no-network image is not covering them.
     */
    public boolean isNotEmpty() {
        return mWorkListAdapter != null && PayResultActivity.Utils.isNotEmpty(mWorkListAdapter.getData()) && !CommonUtil.isVisible(mNoNetImage);
    }

    /**
     * Logs in using AppConfig's imei value and then requests page 0 whether login succeeds or
     * fails, so the list always gets an answer.
     */
    private void visitorLogin() {
        LoginManager.instance.login(new AppConfig(getContext()).imei.toString(), new ILoginCallback() {
            @Override
            public void onLoginFailed(String errorCode) {
                Logger.error(TAG, "onLoginFailed, error:" + errorCode);
                page = 0;
                mWorksViewModel.getVideoWorks(page);
            }

            @Override
            public void onLoginSuccess(String userName) {
                Logger.info(TAG, "onLoginSuccess");
                page = 0;
                mWorksViewModel.getVideoWorks(page);
            }
        });
    }

 }
