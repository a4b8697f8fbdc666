/*
 * Shows the user's picture works as a paged, pull-to-refresh list and lets the user open, delete,
 * batch-delete and download them. Loading starts at page 0 from initData or refresh. It goes
 * through WorksViewModel and returns through the onGetPictureWorks callbacks, which fill the
 * adapter and report the list state to the owning tab via listener. Batch deletion keeps the
 * selected rows in deleteMap by position; a confirm dialog starts BatchDeleteWorksTask, and
 * onDeleteWorksSuccess rebuilds the list from that map. A download runs a permission check, then a
 * server file check, then FileDownloader, and those steps share the progress dialog and file name
 * through fields.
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
import app.toast.ToastView;
import app.works.WorksTabFragment;
import app.works.adapter.PictureWorksAdapter;
import app.common.core.ui.works.dialog.DeleteWorksConfirmDialog;
import app.works.listener.WorksListener;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.ui.download.callback.ICheckFileListener;
import cn.mivovia.elephantclip.ui.editing.picture.PictureEditActivity;
import cn.mivovia.elephantclip.ui.session.callback.ILoginCallback;
import cn.mivovia.elephantclip.ui.works.bean.PictureWorksContent;
import cn.mivovia.elephantclip.ui.works.callback.IDeleteWorksListener;
import cn.mivovia.elephantclip.ui.works.callback.IGetPictureWorksListener;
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
import java.util.List;

/**
 * 图片作品列表（图片编辑）
 */
public class PictureWorksListFragment extends BaseLazyFragment implements
    PictureWorksAdapter.PictureWorksListener, IGetPictureWorksListener, IDeleteWorksListener,
    ICheckFileListener, FileDownloader.DownloadListener,
    DeleteWorksConfirmDialog.DeleteConfirmListener {
    public static final String TAG = "WorksListFragment";

    /**
     * Downloads go to the Camera folder under the public DCIM directory, which getDir creates when
     * needed; DCIM is read once, when the class is loaded.
     */
    public static final String DIRECTORY = "Camera";
    public static final String DCIM =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();

    /**
     * Base for permission request codes: editDialogShow adds the row position to it and
     * onRequestPermissionsResult subtracts it again, so row 3 is requested as 20003 and resumes as
     * downloadWorks(3).
     */
    public static final int REQUEST_CODE_DOWNLOAD = 20000;

    /**
     * Both storage permissions are requested together, and checkUserPermission needs both of them
     * granted.
     */
    public static final String[] PERMISSION = new String[]{
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public TextView mDeleteButton;

    public RecyclerView mWorkListView;

    public PictureWorksAdapter mWorkListAdapter;

    public WorksViewModel mWorksViewModel;

    public ViewStub loadingStubView;
    public View loadingView;
    public ViewStub deletingStubView;
    public View deletingView;

    public SwipeRefreshLayout mRefreshLayout;
    public ImageView mNoNetImage;

    public RelativeLayout mDeleteLayout;

    /**
     * Index of the last requested page. initData, refresh, pull-to-refresh and visitor login reset
     * it to 0, load-more increments it, and a failed load with isClear steps it back.
     */
    public int page = 0;

    /**
     * Set when a load or a deletion leaves the list without items, and cleared by any successful
     * load; isEmpty() also counts the no-network state as empty.
     */
    public boolean isEmpty;

    public UnableDownloadDialog unableDownloadDialog;
    public DeleteWorksConfirmDialog deleteWorksConfirmDialog;
    /**
     * Download progress dialog, created on the first successful file check and then reused; the
     * download callbacks dereference it, so they rely on onCheckFileSuccess having run first.
     */
    public PaymentStatusDialog dialog;
    public File dir;
    public File firstFile;
    /**
     * Chosen in onCheckFileSuccess and read again in onDownloadSuccess to build the saved file's
     * path.
     */
    public String fileName;
    /**
     * Set by downloadWorks and checkFile for the row being downloaded and read later by
     * onCheckFileSuccess, so these fields hold one download's values at a time.
     */
    public String mPreviewUrl;
    public String mResourceId;

    /**
     * Cast to WorksTabFragment wherever the delete state is reported, so it must be of that type
     * or those calls throw ClassCastException.
     */
    public WorksListener listener;
    /**
     * Rows selected for batch delete, keyed by their position in the current adapter data, with
     * the row's projectId as the value.
     */
    public SparseArray<String> deleteMap = new SparseArray<>();

    /**
     * Stores the listener that later receives the updateDeleteState calls.
     */
    public static PictureWorksListFragment newInstance(WorksListener listener) {
        PictureWorksListFragment fragment = new PictureWorksListFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public int getLayout() {
        return 2131427424;
    }

    @Override
    public void initView(View rootView) {
        // Registers the delete button for clicks, which onViewClick turns into the confirm dialog.
        initViewsWithClick(rootView, R.id.tv_delete_button);

        mNoNetImage = (ImageView) CommonUtil.findViewSafe(rootView, R.id.iv_works_list_no_net);

        loadingStubView = (ViewStub) CommonUtil.findViewSafe(rootView, R.id.vs_works_loading_view);
        deletingStubView = (ViewStub) CommonUtil.findViewSafe(rootView, R.id.vs_works_deleting_view);

        mDeleteLayout = (RelativeLayout) CommonUtil.findViewSafe(rootView, R.id.rl_delete_works_layout);
        mDeleteButton = (TextView) CommonUtil.findViewSafe(rootView, R.id.tv_delete_button);

        mRefreshLayout = (SwipeRefreshLayout) CommonUtil.findViewSafe(rootView, R.id.srl_works_list_refresh_layout);
        mRefreshLayout.setColorSchemeColors(PayResultActivity.Utils.getColor(2131034186));

        mWorkListView = (RecyclerView) CommonUtil.findViewSafe(rootView, R.id.rv_works_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mWorkListView.setLayoutManager(linearLayoutManager);

        mWorkListView.setHasFixedSize(true);
        mWorkListView.setNestedScrollingEnabled(false);

        mWorkListAdapter = new PictureWorksAdapter(getContext(), null, true);

        mWorkListAdapter.itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseViewHolder holder, Object object, int position, int viewType) {

                // Opens the editor with the row's preview URL, resource id and project id as
                // extras.
                PictureWorksContent works = (PictureWorksContent) object;
                Intent intent = new Intent(getContext(), PictureEditActivity.class);

                intent.putExtra("KEY_PICTURE_PATH", works.previewUrl);
                intent.putExtra("KEY_RESOURCE_ID", works.resourceId);
                intent.putExtra("KEY_PROJECT_ID", works.projectId);

                startActivity(intent);
            }
        };

        mWorkListAdapter.loadMoreListener = new BaseRecyclerAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore(boolean isRetry) {
                // Without a login or visitor session, no further page is requested.
                if (!PayResultActivity.Utils.getBoolean("isLogin") &&
                    !PayResultActivity.Utils.getBoolean("isVisitor")) {
                    return;
                }

                // The page is advanced before the request and rolled back when it fails, so a
                // load-more retry asks for the same page again.
                page++;
                mWorksViewModel.loadPictureWorks(page);
            }
        };

        mWorkListAdapter.listener = this;

        // Inflated against the list's parent only for layout params and not attached; the adapter
        // receives it only if it has no empty view yet.
        View emptyView = LayoutInflater.from(getActivity())
            .inflate(2131427447, (ViewGroup) mWorkListView.getParent(), false);

        if (mWorkListAdapter.emptyView == null) {
            mWorkListAdapter.emptyView = emptyView;
        }

        mWorkListView.setAdapter(mWorkListAdapter);

        // If there is no connection at creation, the no-network image replaces the list; initData
        // repeats this check before loading.
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            CommonUtil.setVisible(mNoNetImage, true);
            CommonUtil.setVisible(mWorkListView, false);
        }

        setListener();
    }

    @Override
    public void initData(boolean firstTimeCreate) {
        // Checks run in order: network, then view model, then session, and each early exit tells
        // the tab there is nothing to delete. With no session, visitorLogin loads page 0 once
        // login ends, whether it succeeds or fails.
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            CommonUtil.setVisible(mNoNetImage, true);
            CommonUtil.setVisible(mWorkListView, false);

            ((WorksTabFragment) listener).updateDeleteState(1, false, false);

            return;
        }

        if (null == mWorksViewModel) {
            ((WorksTabFragment) listener).updateDeleteState(1, false, false);
            return;
        }

        // The loading overlay is shown only on first creation; later calls reload without it.
        if (firstTimeCreate) {
            showLoading();
        }

        if (!PayResultActivity.Utils.getBoolean("isLogin") &&
            !PayResultActivity.Utils.getBoolean("isVisitor")) {
            visitorLogin();

            ((WorksTabFragment) listener).updateDeleteState(1, false, false);

            return;
        }

        page = 0;
        mWorksViewModel.loadPictureWorks(page);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initViewModel() {
        // Each callback field of the view model gets a proxy of this fragment for its interface,
        // which is how load, delete and file-check results reach the listener methods below.
        mWorksViewModel = getFragmentScopeViewModel(WorksViewModel.class);

        mWorksViewModel.pictureWorksCallback = mWorksViewModel.createProxy(this,this, IGetPictureWorksListener.class);
        mWorksViewModel.deleteWorksCallback = mWorksViewModel.createProxy(this,this, IDeleteWorksListener.class);
        mWorksViewModel.checkFileCallback = mWorksViewModel.createProxy(this,this, ICheckFileListener.class);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_delete_button:
                Logger.info(getTag(), "delete works");

                showDeleteDialog();
                break;
        }
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void onGetPictureWorksSuccess(boolean isLoadMore, List<PictureWorksContent> dataList) {
        // A successful page clears the empty flag and the no-network image. Page 0 replaces the
        // adapter data, while a load-more page is appended. The tab is then told that items exist
        // and whether selection mode is on.
        hideLoading();
        isEmpty = false;

        if (mNoNetImage != null) {
            mNoNetImage.setVisibility(View.GONE);
        }
        CommonUtil.setVisible(mWorkListView, true);
        if (isLoadMore) {
            mWorkListAdapter.appendData(dataList);
        } else {
            mWorkListAdapter.setData(dataList);
        }

        ((WorksTabFragment) listener).updateDeleteState(
            1, true, isDeleting());
    }

    @Override
    public void onGetPictureWorksFailed(boolean isClear) {
        // Example: on page 2, load-more sets 3; a failure with isClear brings it back to 2, and
        // the check on page keeps it from going below 0.
        if (isClear && page > 0) {
            page--;
        }
        hideLoading();
        /**
         * 没网
         */
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            CommonUtil.setVisible(mNoNetImage, true);
            CommonUtil.setVisible(mWorkListView, false);

            ((WorksTabFragment) listener).updateDeleteState(1, false, false);
            return;
        }

        /**
         * 有网
         */

        // 取不到数据
        if (0 < PayResultActivity.Utils.size(mWorkListAdapter.data)) {
            return;
        }

        // Rows already on screen are kept by the return above. Otherwise the list is shown empty
        // with its end marker, and the tab is told there is nothing to delete.
        if (mNoNetImage != null) {
            mNoNetImage.setVisibility(View.GONE);
        }
        CommonUtil.setVisible(mWorkListView, true);
        mWorkListAdapter.setData(null);
        mWorkListAdapter.showLoadEnd();

        // 空列表
        isEmpty = true;
        ((WorksTabFragment) listener).updateDeleteState(1, false, false);
    }

    @Override
    public void onGetPictureWorksEnd() {
        // Marks the end of paging; does nothing while there is no adapter.
        if (null == mWorkListAdapter) {
            return;
        }

        mWorkListAdapter.showLoadEnd();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result is checked without requesting again, so a denial ends here; codes at or above
        // REQUEST_CODE_DOWNLOAD carry the row position to download.
        if (checkUserPermission(false, requestCode)) {
            if (requestCode >= REQUEST_CODE_DOWNLOAD) {
                downloadWorks(requestCode - REQUEST_CODE_DOWNLOAD);
            }
        }
    }

    @Override
    public void onCheckFileSuccess() {
        // The dialog is built once; each check resets it to 0 progress before showing it.
        if (dialog == null) {
            dialog = new PaymentStatusDialog(getActivity(), 2, 103);
            dialog.setButtonsVisible(false);
        }
        dialog.updateStatus(103, 0);
        dialog.show();

        // The file name is chosen before the download starts because onDownloadSuccess rebuilds
        // the path from it; the URL uses the mResourceId saved by checkFile.
        fileName = getNameFromUrl(mPreviewUrl);
        FileDownloader.getInstance().download(APIStore.BASE_URL +
            "upload-file-service/api/file/download?resourceId=" + mResourceId, fileName, this);
    }

    @Override
    public void onCheckFileFailed(String code) {
        doCheckFileFailed(code);
    }

    @Override
    public void onClickRight() {
        // Sends every entry of deleteMap to the batch task; the button stays disabled and the
        // deleting overlay shown until a delete callback runs.
        deleteWorksConfirmDialog.dismiss();

        if (null == mWorksViewModel) {
            return;
        }

        BatchDeleteWorksTask task = new BatchDeleteWorksTask("image", deleteMap,
            mWorksViewModel.new InnerGetWorksListener());
        task.start();

        mDeleteButton.setEnabled(false);

        showDeleting();
    }

    @Override
    public void onDeleteWorksSuccess(int position) {
        // Both delete paths run after a 300 ms delay: position -1 means a batch delete, and any
        // other value is the single row sent by deleteWorks.
        ThreadPoolUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideDeleting();
                ToastView.getInstance().showMessage(getActivity(), "删除成功");

                if (null == mWorkListAdapter) {
                    return;
                }

                mDeleteButton.setEnabled(false);

                /**
                 * 批量删除
                 */
                if (-1 == position && null != mWorkListAdapter.data) {
                    // 更新数据
                    List<PictureWorksContent> newList = new ArrayList<>();

                    // Rebuilds the list without each row whose position is in deleteMap with a
                    // matching projectId. Example: data A, B, C with positions 0 and 2 selected
                    // gives deleteMap {0: A, 2: C}, so only B is kept.
                    for (int i = 0; i < mWorkListAdapter.data.size(); i++) {
                        PictureWorksContent works = mWorkListAdapter.data.get(i);
                        if (null == works) {
                            continue;
                        }

                        if (null == deleteMap) {
                            continue;
                        }

                        if (CommonUtil.equalsSafe(works.projectId, deleteMap.get(i))) {
                            continue;
                        }

                        newList.add(works);
                    }

                    // The map is cleared after the rebuild because its positions refer to the old
                    // list; startDeleteWorks(false) below then leaves selection mode.
                    mWorkListAdapter.resetData(newList);
                    deleteMap.clear();

                    // 没有数据了
                    if (PayResultActivity.Utils.isEmpty(mWorkListAdapter.data)) {
                        // 变成空列表
                        isEmpty = true;

                        ((WorksTabFragment) listener).updateDeleteState(
                            1, false, false);

                        // 复原
                        startDeleteWorks(false);
                    } else {
                        ((WorksTabFragment) listener).updateDeleteState(
                            1, true, false);

                        // 复原
                        startDeleteWorks(false);
                    }

                    return;
                }

                /**
                 * 单独删除
                 */
                mWorkListAdapter.removeItem(position);

                // 没有数据了
                if (PayResultActivity.Utils.isEmpty(mWorkListAdapter.data)) {
                    // 变成空列表
                    isEmpty = true;
                    ((WorksTabFragment) listener).updateDeleteState(1, false, false);
                }
            }
        }, 300L);
    }

    @Override
    public void onDeleteWorksFailed() {
        // After the same 300 ms delay the overlay is hidden but the selection is kept, so the
        // delete button comes back on if rows are still selected.
        ThreadPoolUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideDeleting();
                ToastView.getInstance().showMessage(getActivity(), "删除失败，请稍后重试");

                if (null == deleteMap) {
                    return;
                }

                if (0 < deleteMap.size()) {
                    mDeleteButton.setEnabled(true);
                }
            }
        }, 300L);
    }

    @Override
    public void onItemDeleteSelected(PictureWorksContent picture, int position, boolean isSelected) {
        if (null == mWorkListAdapter) {
            return;
        }

        // The selected flag lives on the item so the adapter can draw it, and deleteMap mirrors it
        // by position. The button is enabled when a row is added and disabled when the last row is
        // removed.
        picture.isDeleteStatusSelected = isSelected;

        mWorkListAdapter.notifyItemChanged(position);

        if (isSelected) {
            deleteMap.put(position, picture.projectId);
            mDeleteButton.setEnabled(true);
        } else {
            deleteMap.remove(position);

            if (0 == deleteMap.size()) {
                mDeleteButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onItemEditIconClicked(PictureWorksContent picture, int position) {
        editDialogShow(position);
    }

    @Override
    public void onDownloadSuccess() {
        Logger.info(getLogTag(), "onComplete ");

        // Builds the saved file's path from getDir and fileName and sends a media-scan broadcast
        // for it so the gallery can index it.
        firstFile = new File(getDir(), fileName);
        //发送广播，通知相册系统刷新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri mUri = Uri.fromFile(firstFile);
        intent.setData(mUri);
        getContext().sendBroadcast(intent);

        // The dialog dismissal and toast are handed to ThreadPoolUtil.postMain.
        ThreadPoolUtil.postMain(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                ToastView.getInstance().showMessage(getActivity(),
                    PayResultActivity.Utils.getString(2131624048));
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
                ToastView.getInstance().showMessage(getActivity(),
                    PayResultActivity.Utils.getString(2131624047));
            }
        });
    }

    @Override
    public void onDownloading(int progress) {
        Logger.info(getLogTag(), "onProgressUpdate percent := " + progress);

        // Each progress value goes to the dialog created in onCheckFileSuccess.
        ThreadPoolUtil.postMain(new Runnable() {
            @Override
            public void run() {
                dialog.updateStatus(103, progress);
            }
        });
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        if (null == message) {
            Logger.error(TAG, "onEvent messageWrap is null");
            return;
        }

        Logger.info(TAG, "onEvent message = " + message.name);

        // Login or logout empties the list and resets the tab's delete state; no reload is started
        // here.
        if (CommonUtil.equalsSafe("loginOut", message.name) ||
            CommonUtil.equalsSafe("loginIn", message.name)) {
            if (mNoNetImage != null) {
                mNoNetImage.setVisibility(View.GONE);
            }
            CommonUtil.setVisible(mWorkListView, true);

            mWorkListAdapter.setData(null);
            mWorkListAdapter.showLoadEnd();

            ((WorksTabFragment) listener).updateDeleteState(1, false, false);
        }

        // An update event reloads from page 0 through refresh.
        if (CommonUtil.equalsSafe("update_picture_works", message.name)) {
            refresh();
        }
    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();

        // Reloads only if the no-network image was showing, so a reconnect while content is
        // visible changes nothing.
        if (CommonUtil.isVisible(mNoNetImage)) {
            if (mNoNetImage != null) {
                mNoNetImage.setVisibility(View.GONE);
            }
            CommonUtil.setVisible(mWorkListView, true);

            initData(false);
        }
    }

    @Override
    public void onNetworkDisconnected() {
        super.onNetworkDisconnected();

        hideLoading();
        CommonUtil.setVisible(mNoNetImage, true);
        CommonUtil.setVisible(mWorkListView, false);
        ((WorksTabFragment) listener).updateDeleteState(1, false, false);
    }

    private void setListener() {
        // Pull-to-refresh resets to page 0 without the loading overlay; the spinner is stopped as
        // soon as the request is issued.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (!NetworkUtil.isNetworkConnected(getContext())) {
                    CommonUtil.setVisible(mNoNetImage, true);
                    CommonUtil.setVisible(mWorkListView, false);

                    mRefreshLayout.setRefreshing(false);
                    return;
                }

                if (null == mWorksViewModel) {
                    mRefreshLayout.setRefreshing(false);
                    return;
                }

                page = 0;
                mWorksViewModel.loadPictureWorks(page);

                mRefreshLayout.setRefreshing(false);
            }
        });

        // Registered while views are set up and unregistered in onDestroy, so events can arrive
        // after the views are destroyed but before the fragment is. A recreated view keeps the
        // existing registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void refresh() {
        // Does nothing until the base class marks data as initialized. Otherwise it scrolls to the
        // top, shows the loading overlay and reloads page 0.
        if (!isDataInitialized) {
            return;
        }

        if (!NetworkUtil.isNetworkConnected(getContext())) {
            CommonUtil.setVisible(mNoNetImage, true);
            CommonUtil.setVisible(mWorkListView, false);

            ((WorksTabFragment) listener).updateDeleteState(1, false, false);
            return;
        }

        mWorkListView.scrollToPosition(0);

        if (null == mWorksViewModel) {
            return;
        }

        showLoading();

        page = 0;
        mWorksViewModel.loadPictureWorks(page);
    }

    private void showLoading() {
        // The stub is inflated at most once and the view cached, because a ViewStub can inflate
        // only a single time; hideLoading inflates it too, so a hide before any show still works.
        if (null == loadingView) {
            loadingView = loadingStubView.inflate();
        }

        if (null != loadingView) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (null == loadingView) {
            loadingView = loadingStubView.inflate();
        }

        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showDeleting() {
        // Same lazy, one-time inflation, for the deleting overlay.
        if (null == deletingView) {
            deletingView = deletingStubView.inflate();
        }

        if (null != deletingView) {
            deletingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideDeleting() {
        if (null == deletingView) {
            deletingView = deletingStubView.inflate();
        }

        if (null != deletingView) {
            deletingView.setVisibility(View.GONE);
        }
    }

    private void deleteWorks(int position) {
        // Rows without a projectId are ignored; the task carries the position so
        // onDeleteWorksSuccess can remove that one row.
        PictureWorksContent works = (PictureWorksContent) mWorkListAdapter.getItem(position);
        if (null == works || CommonUtil.isEmpty(works.projectId)) {
            return;
        }

        if (null == mWorksViewModel) {
            return;
        }

        DeleteWorksTask task = new DeleteWorksTask(mWorksViewModel.new InnerGetWorksListener(),
            works.projectId, "image", position);
        task.start();
    }

    private void visitorLogin() {
        // Logs in with AppConfig.imei after building an AppConfig for this context; either outcome
        // loads page 0.
        LoginManager loginManager = LoginManager.instance;
        new AppConfig(getContext());
        loginManager.login(AppConfig.imei.toString(),
            new ILoginCallback() {
                @Override
                public void onLoginSuccess(String userId) {
                    Logger.info(TAG, "onLoginSuccess");

                    page = 0;
                    mWorksViewModel.loadPictureWorks(page);
                }

                @Override
                public void onLoginFailed(String error) {
                    Logger.error(TAG, "onLoginFailed, error:" + error);

                    page = 0;
                    mWorksViewModel.loadPictureWorks(page);
                }
            });
    }

    private void downloadWorks(int position) {
        Logger.info(getLogTag(), "downloadWorks");

        // Stops with a warning if the row or its resourceId is missing; otherwise it saves the
        // preview URL for naming the file and starts the file check.
        PictureWorksContent data = (PictureWorksContent) mWorkListAdapter.getItem(position);
        if (null == data) {
            Logger.warn(getLogTag(), "downloadWorks: data is null");
            return;
        }

        String resourceId = data.resourceId;
        if (CommonUtil.isEmpty(resourceId)) {
            Logger.warn(getLogTag(), "downloadWorks: resourceId is empty");
            return;
        }

        mPreviewUrl = data.previewUrl;

        checkFile(resourceId);
    }

    private void checkFile(String resourceId) {
        /**
         * 没网
         */
        if (!NetworkUtil.isNetworkConnected(getContext())) {
            // Without a network only a toast is shown; mResourceId is stored only when the check
            // is actually sent.
            ToastView.getInstance().showMessage(getActivity(),
                PayResultActivity.Utils.getString(2131624255));
            return;
        }

        if (null == mWorksViewModel) {
            return;
        }

        mResourceId = resourceId;
        mWorksViewModel.checkFile(resourceId);
    }

    private void doCheckFileFailed(String code) {
        // Maps the server code to a reaction: 1001 and 1002 get their own toasts, 1003 gets an
        // UnableDownloadDialog when a context exists, and empty or other codes get the generic
        // retry toast.
        Logger.info(getLogTag(), "doCheckFileFailed code：" + code);

        if (CommonUtil.isEmpty(code)) {
            ToastView.getInstance().showMessage(getActivity(), "图片导出失败请稍后重试");

            return;
        }

        /**
         * 服务器错误，该图片不存在
         */
        if (CommonUtil.equalsSafe("1001", code)) {
            ToastView.getInstance().showMessage(getActivity(), "服务器出错，该图片不存在");

            return;
        }

        /**
         * 对不起，该图片您没有导出权限
         */
        if (CommonUtil.equalsSafe("1002", code)) {
            ToastView.getInstance().showMessage(getActivity(), "对不起，该图片您没有导出权限");

            return;
        }

        /**
         * 弹窗引导
         */
        if (CommonUtil.equalsSafe("1003", code) && getContext() != null) {
            unableDownloadDialog = new UnableDownloadDialog(getContext());
            unableDownloadDialog.show();

            return;
        }

        ToastView.getInstance().showMessage(getActivity(), "图片导出失败请稍后重试");
    }

    public boolean isNotEmpty() {
        // True only when an adapter holds data and the no-network image is hidden.
        return mWorkListAdapter != null && PayResultActivity.Utils.isNotEmpty(this.mWorkListAdapter.data) && !CommonUtil.isVisible(mNoNetImage);
    }

    public boolean isEmpty() {
        return this.isEmpty || (CommonUtil.isVisible(mNoNetImage));
    }

    public boolean isDeleting() {
        // Selection mode on the adapter is what counts as the deleting state.
        return null != mWorkListAdapter && mWorkListAdapter.selectionMode;
    }

    public void startDeleteWorks(boolean check) {
        if (null == mWorkListAdapter) {
            return;
        }

        // Switching mode redraws every row. Leaving it clears the selected flag on the items at
        // deleteMap's positions before clearing the map, so no row stays marked the next time
        // selection starts.
        mWorkListAdapter.selectionMode = check;
        mWorkListAdapter.notifyDataSetChanged();

        if (!check) {
            // 复原
            List<PictureWorksContent> dataList = mWorkListAdapter.data;

            PictureWorksContent works;
            for (int i = 0; i < deleteMap.size(); i++) {
                works = PayResultActivity.Utils.getItem(dataList, deleteMap.keyAt(i));
                if (null == works) {
                    continue;
                }

                works.isDeleteStatusSelected = false;
            }

            deleteMap.clear();
            mDeleteButton.setEnabled(false);

            if (null != mDeleteLayout) {
                mDeleteLayout.setVisibility(View.GONE);
            }
        } else {
            CommonUtil.setVisible(mDeleteLayout, true);
        }
    }

    private void showDeleteDialog(){
        // One confirm dialog is created lazily and reused; its right button leads to onClickRight.
        if (null == deleteWorksConfirmDialog) {
            deleteWorksConfirmDialog = new DeleteWorksConfirmDialog(getContext(), this);
        }

        deleteWorksConfirmDialog.show();
    }

    private File getDir() {
        // The cached folder is rebuilt if it no longer exists, and mkdirs creates DCIM/Camera when
        // it is missing.
        if (dir == null || !dir.exists()) {
            dir = new File(DCIM, DIRECTORY);

            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        return dir;
    }

    private String getNameFromUrl(String url) {
        // Puts the current time in milliseconds before the URL's last path segment. Example: time
        // 1234 and .../x/photo.png give 1234photo.png, and an empty URL gives 1234.png. A URL
        // without a slash is used whole, because lastIndexOf returns -1 and the substring starts
        // at 0.
        if (CommonUtil.isEmpty(url)) {
            return System.currentTimeMillis() + ".png";
        }

        return System.currentTimeMillis() + url.substring(url.lastIndexOf("/") + 1);
    }

    private void editDialogShow(int position) {
        // Bottom menu for one row, as wide as the display and 100 dp high; each action uses the
        // captured position.
        Dialog dialog = new Dialog(getActivity(), 2131689706);
        dialog.setContentView(2131427408);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        TextView delete = dialog.findViewById(R.id.menu_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteWorks(position);

                dialog.dismiss();
            }
        });
        TextView downLoad = dialog.findViewById(R.id.menu_download);
        downLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu closes first. Without the storage permissions, the request goes out
                // with the position encoded in its code, and onRequestPermissionsResult resumes
                // the download.
                dialog.dismiss();

                if (checkUserPermission(true, REQUEST_CODE_DOWNLOAD + position)) {
                    downloadWorks(position);
                }
            }
        });
        TextView rename = dialog.findViewById(R.id.menu_rename);
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renameDialogShow(position);
                dialog.dismiss();
            }
        });
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        lp.height = PayResultActivity.Utils.dpToPx(100.0F);
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    private void renameDialogShow(int position) {
        // Centered dialog that wraps its content and does not close on outside touches.
        Dialog dialog = new Dialog(getActivity(), 2131689706);
        dialog.setContentView(2131427409);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        EditText etMain = dialog.findViewById(R.id.et_main);
        etMain.requestFocus();
        etMain.setText("2021031315");
        TextView contact = dialog.findViewById(R.id.menu_rename_cancel);
        TextView share = dialog.findViewById(R.id.menu_rename_add);

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }



    private boolean checkUserPermission(boolean isRequest, int requestCode) {
        // Below Android M, permissions are granted at install time, so this returns true.
        // Otherwise both storage permissions must be granted, a missing activity counts as not
        // granted, and isRequest asks for them under requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = getActivity();
            if (activity == null) {
                return false;
            }
            int permissionR = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionW = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean granted = permissionR == PackageManager.PERMISSION_GRANTED && permissionW == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                if (isRequest) {
                    requestPermission(requestCode);
                }
                return false;
            }
        }

        return true;
    }

    private void requestPermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSION, requestCode);
        }
    }
}
