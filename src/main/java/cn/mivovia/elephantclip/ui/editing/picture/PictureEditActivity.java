/*
 * Loads a picture from the path passed in the intent and lets the user mark areas on a doodle view
 * with a brush, rectangle, circle or lasso tool. The marked strokes are captured into a mask
 * bitmap, and the mask is sent with the current resource ID to a repair task; noise repair sends
 * only the resource and project IDs. The tasks report back through IPictureRepairListener and
 * ICheckFileListener proxies kept on the view model. A successful repair decodes a Base64 image,
 * records it as mLastBitmap with mLastResourceId, and shows it, while mCurrentBitmap and
 * originResourceId keep the loaded state so the user can switch between the two. Export checks
 * storage permission, runs CheckFileTask, then downloads the file into a Camera folder under DCIM
 * and asks the media scanner to index it. initData reads mTitleRightLayout, so initView must have
 * run first, and the doodle view exists only after the picture load succeeds.
 */
package cn.mivovia.elephantclip.ui.editing.picture;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;


import app.event.EventMessage;
import app.ui.dialog.TipDialog;
import app.dialog.download.UnableDownloadDialog;
import app.download.FileDownloader;
import app.picture.history.PictureHistory;
import app.picture.load.PictureLoadTask;
import app.toast.ToastView;
import core.app.main.widget.ThrottleClickListener;

import doodle.BitmapListener;
import gesture.scale.MultiTouchDetector;
import doodle.DoodleListener;
import app.player.listener.PaintCaptureTask;
import app.player.listener.PaintGestureListener;
import doodle.brush.DoodleContext;
import doodle.brush.DoodleLayer;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.ui.base.BaseActivity;
import cn.mivovia.elephantclip.ui.download.callback.ICheckFileListener;
import cn.mivovia.elephantclip.ui.download.task.CheckFileTask;
import cn.mivovia.elephantclip.ui.editing.picture.bean.EditImageData;
import cn.mivovia.elephantclip.ui.editing.picture.bean.EditPictureResponseBean;
import cn.mivovia.elephantclip.ui.editing.picture.callback.IPictureEditViewListener;
import cn.mivovia.elephantclip.ui.editing.picture.inpainting.callback.IPictureRepairListener;
import cn.mivovia.elephantclip.ui.editing.picture.inpainting.task.PictureEditHandleTask;
import cn.mivovia.elephantclip.ui.editing.picture.vm.PictureEditViewModel;
import cn.mivovia.elephantclip.ui.editing.task.NoiseRepairTask;
import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;
import cn.mivovia.elephantclip.ui.view.VideoPaintView;

import com.alipay.sdk.app.PayResultActivity;

import wheat.lang.text.util.FormatLog;
import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.Logger;
import app.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片编辑activity
 */
public class PictureEditActivity extends BaseActivity implements IPictureRepairListener, ICheckFileListener {

    /**
     * Returned by getTag and used as the log tag throughout, except in PictureDownloadListener,
     * which logs under the literal "TAG".
     */
    public static final String TAG = "PictureEditActivity";
    /**
     * 保存目录名称
     */
    public static final String DIRECTORY = "Camera";

    /**
     * Required extra: without it, initData shows a toast and finishes before any loading starts.
     */
    public static final String KEY_PICTURE_PATH = "KEY_PICTURE_PATH";

    /**
     * Optional extra; every successful repair response replaces it with the projectId it returns.
     */
    public static final String KEY_PROJECT_ID = "KEY_PROJECT_ID";

    /**
     * Optional extra that seeds both mResourceId and originResourceId; a non-empty value makes the
     * export button usable at once.
     */
    public static final String KEY_RESOURCE_ID = "KEY_RESOURCE_ID";

    /**
     * Both storage permissions are requested together, and checkUserPermission treats the screen
     * as permitted only when both are granted.
     */
    public static final String[] PERMISSION =
            {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,};

    /**
     * 下载请求Code
     */
    public static final int REQUEST_CODE_DOWNLOAD = 40000;


    /**
     * Stroke colour reapplied by every setDoodleViewConfig call; the noise type overrides it with
     * null afterwards.
     */
    public static final DoodleColor DOODLE_COLOR = new DoodleColor(PayResultActivity.Utils.getColor(R.color.bg_green));

    /**
     * Values for mCurrentType. setDoodleViewConfig maps 1 to FILL_RECT, 2 to FILL_CIRCLE and 3 to
     * LASSO; every other value keeps HAND_WRITE, and 4 also removes colour and pen.
     */
    public static final int TYPE_APPLY_REPAIR = 0;
    public static final int TYPE_MARQUEE_REPAIR = 1;
    public static final int TYPE_CLICK_REPAIR = 2;
    public static final int TYPE_LASSO_REPAIR = 3;
    public static final int TYPE_NOISE_REPAIR = 4;

    /**
     * Selected tool, one of the TYPE_ constants; initTools sets it back to TYPE_APPLY_REPAIR once
     * the doodle context is ready.
     */
    public int mCurrentType;

    public String mProjectId;

    /**
     * Resource that the next repair, noise repair or export acts on. Every handler that swaps the
     * shown bitmap also moves this ID, so it follows the image on screen.
     */
    public String mResourceId;

    /**
     * Resource of the latest successful repair, paired with mLastBitmap and restored by the
     * to-last button.
     */
    public String mLastResourceId;

    /**
     * Resource from the intent, paired with mCurrentBitmap. Comparing it with mResourceId decides
     * whether the back-to-original button is enabled.
     */
    public String originResourceId;

    /**
     * Path given to PictureLoadTask; its last path segment also becomes part of the exported file
     * name.
     */
    public String mPicturePath;

    /**
     * Set by PictureEditViewListener. When it is false, clearDoodleView also drops the view's base
     * bitmap.
     */
    public boolean confirmSave;
    /**
     * 屏幕宽度
     */
    public float screenWidth;

    /**
     * Container that receives the doodle view once the picture has loaded.
     */
    public FrameLayout mPictureContainer;

    /**
     * Null until the picture load succeeds; the button handlers use it without a null check,
     * except clearDoodleView.
     */
    public EditDoodleView mDoodleView;

    /**
     * Bitmap loaded from mPicturePath, kept so the user can return to the unrepaired picture.
     */
    public Bitmap mCurrentBitmap;

    /**
     * Latest repaired bitmap; it stays null until the first repair succeeds, and NoiseRepair
     * checks for that.
     */
    public Bitmap mLastBitmap;

    /**
     * 用于处理画布触屏事件
     */
    public PaintGestureListener touchGestureListener;

    /**
     * Repair button. DoodleEventListener makes it visible and enabled only while the view holds at
     * least one stroke, and every path that discards strokes hides and disables it.
     */
    public View go;

    /**
     * Export button; its selected state gates the export click and is set by a non-empty resource
     * extra or a successful repair.
     */
    public RelativeLayout mTitleRightLayout;

    /**
     * Tool buttons with their icons and labels, restyled together by setIconsAndText.
     */
    public LinearLayout llRepairPenLayout;
    public ImageView imgRepairPenLayout;
    public TextView txtRepairPenLayout;
    public LinearLayout llRectChooseLayout;
    public ImageView imgRectChooseLayout;
    public TextView txtRectChooseLayout;
    public LinearLayout llEditClickLayout;
    public ImageView imgEditClickLayout;
    public TextView txtEditClickLayout;
    public LinearLayout llEditLassoLayout;
    public ImageView imgEditLassoLayout;
    public TextView txtEditLassoLayout;

    /**
     * The selected states of undo and redo track whether the view has items or redo items, and
     * their click handlers ignore clicks while unselected.
     */
    public ImageView mEditUndoImg;
    public ImageView mEditChangeImg;
    public ImageView mEditRedoImg;
    /**
     * Buttons that switch between the loaded and the repaired bitmap; each click handler swaps
     * their two selected states.
     */
    public ImageView mEditToInit;
    public ImageView mEditToLast;

    /**
     * 修复状态，true 为保存完成
     */
    public boolean savePictureSuccess;

    /**
     * ProgressDialog
     */
    public TipDialog dialog;

    /**
     * Holds the proxied listeners and the mCallback object that every task started here receives.
     */
    public PictureEditViewModel viewModel;

    /**
     * Shown only for check-file error code 1003.
     */
    public UnableDownloadDialog unableDownloadDialog;

    /**
     * Built in onCheckFileSuccess and read again in onDownloadSuccess to locate the downloaded
     * file.
     */
    public String fileName;

    /**
     * Downloaded file whose URI is passed to the media scanner broadcast.
     */
    public File firstFile;

    /**
     * Export folder cached by getDir.
     */
    public File dir;

    /**
     * Noise repair and HD buttons; only the noise button starts a task here.
     */
    public LinearLayout llNoiseRepair;
    public ImageView ivNoiseRepair;
    public TextView tvNoise;

    public LinearLayout llHdRepair;
    public ImageView ivHdRepair;
    public TextView tvHd;

    /**
     * Shared singleton. currentBitmap holds the last captured mask that onClickGo sends, and
     * clearDoodleView empties its undo and redo bitmap lists.
     */
    public PictureHistory pictureManger = PictureHistory.instance;
    /**
     * 保存路径
     */
    public static final String DCIM =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void afterCreate() {
        super.afterCreate();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_picture_edit_layout;
    }

    /**
     * Reads the extras and starts loading the picture asynchronously. The doodle view is built
     * only when loading succeeds, and a failure closes the screen. The resource and project extras
     * are read right after execute returns, possibly before the load has finished.
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        // A null intent or a missing path ends the screen with a toast before any task starts.
        if (intent == null || !intent.hasExtra(KEY_PICTURE_PATH)) {
            Logger.info(TAG, "initData intent is null");
            ToastView.getInstance().showMessage(this, getString(R.string.check_url_failed_toast));
            finish();
            return;
        }
        mPicturePath = intent.getStringExtra(KEY_PICTURE_PATH);
        new PictureLoadTask(this, mPicturePath, new PictureLoadTask.PictureLoadCallback() {
            @Override
            public void getPictureSuccess(Bitmap bitmap) {
                // The bitmap must be stored before initDoodleView, which builds the view from
                // mCurrentBitmap.
                mCurrentBitmap = bitmap;
                initDoodleView();
                // Closes the progress dialog opened at the end of initView.
                dismissProgressDialog();
            }

            @Override
            public void getPictureFailed() {
                dismissProgressDialog();
                ToastView.getInstance().showMessage(PictureEditActivity.this, getString(R.string.check_url_failed_toast));
                finish();
            }
        }).execute();
        if (intent.hasExtra(KEY_RESOURCE_ID)) {
            mResourceId = intent.getStringExtra(KEY_RESOURCE_ID);
            originResourceId = intent.getStringExtra(KEY_RESOURCE_ID);
            // A non-empty resource makes the export button selected, so export works even before
            // any repair.
            if (!CommonUtil.isEmpty(mResourceId)) {
                mTitleRightLayout.setSelected(true);
            }
        }
        if (intent.hasExtra(KEY_PROJECT_ID)) {
            mProjectId = intent.getStringExtra(KEY_PROJECT_ID);
        }
    }

    /**
     * Looks up every view, hides and disables the repair button until strokes exist, wires the
     * listeners, and opens the progress dialog, which stays up until the picture load ends.
     */
    @Override
    public void initView() {
        super.initView();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        initTitleBar("",
                true,
                R.drawable.icon_close,
                PayResultActivity.Utils.getString(R.string.finish));
        mPictureContainer = CommonUtil.findView(this, R.id.show_chooseed_picture_layout);
        mTitleRightLayout = CommonUtil.findView(this, R.id.right_rl);
        //默认样式为失效样式
        go = CommonUtil.findView(this, R.id.do_repair_img);
        go.setVisibility(View.INVISIBLE);
        go.setEnabled(false);

        llRepairPenLayout = CommonUtil.findView(this, R.id.ll_repair_pen);
        imgRepairPenLayout = CommonUtil.findView(this, R.id.img_repair_pen);
        txtRepairPenLayout = CommonUtil.findView(this, R.id.txt_repair_pen);
        llRectChooseLayout = CommonUtil.findView(this, R.id.ll_rect_choose);
        imgRectChooseLayout = CommonUtil.findView(this, R.id.img_rect_choose);
        txtRectChooseLayout = CommonUtil.findView(this, R.id.txt_rect_choose);
        llEditClickLayout = CommonUtil.findView(this, R.id.ll_edit_click);
        imgEditClickLayout = CommonUtil.findView(this, R.id.img_edit_click);
        txtEditClickLayout = CommonUtil.findView(this, R.id.txt_edit_click);
        llEditLassoLayout = CommonUtil.findView(this, R.id.ll_edit_lasso);
        imgEditLassoLayout = CommonUtil.findView(this, R.id.img_edit_lasso);
        txtEditLassoLayout = CommonUtil.findView(this, R.id.txt_edit_lasso);
        mEditUndoImg = CommonUtil.findView(this, R.id.edit_undo);
        mEditChangeImg = CommonUtil.findView(this, R.id.edit_change);
        mEditRedoImg = CommonUtil.findView(this, R.id.edit_redo);
        mEditToInit = CommonUtil.findView(this, R.id.edit_to_init);
        mEditToLast = CommonUtil.findView(this, R.id.edit_to_last);
        mTitleRightLayout.setBackgroundResource(R.drawable.drawable_selected_confirm_button);

        llNoiseRepair = CommonUtil.findView(this, R.id.ll_noise_repair);
        ivNoiseRepair = CommonUtil.findView(this, R.id.noise_repair_tv);
        tvNoise = CommonUtil.findView(this, R.id.tv_noise);
        llHdRepair = CommonUtil.findView(this, R.id.ll_hd_repair);
        ivHdRepair = CommonUtil.findView(this, R.id.hd_repair_tv);
        tvHd = CommonUtil.findView(this, R.id.tv_hd);
        initListener();
        initProgressDialog();
        showProgressDialog();
    }

    /**
     * Each listener field on the view model gets a proxy that createProxy builds for this activity
     * and that listener interface. Tasks are then given viewModel.mCallback rather than the
     * activity itself.
     */
    @Override
    public void initViewModel() {
        viewModel = getViewModel(PictureEditViewModel.class);
        viewModel.mRepairListener = viewModel.createProxy(this, this, IPictureRepairListener.class);
        viewModel.mCheckFileListener = viewModel.createProxy(this, this, ICheckFileListener.class);
    }

    /**
     * Wires every button. The tool buttons set mCurrentType, reconfigure the brush and restyle the
     * icons. The two bitmap-switch buttons swap the base bitmap and the resource, then call
     * startRedo with the new resource.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        CommonUtil.setOnClickListener(mActionbarBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        CommonUtil.setOnClickListener(mTitleRightLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export runs only while the button is selected and both permissions are held.
                // When they are missing, checkUserPermission requests them, and
                // onRequestPermissionsResult starts the same check afterwards.
                if (mTitleRightLayout.isSelected()
                        && checkUserPermission(true, REQUEST_CODE_DOWNLOAD)) {
                    new CheckFileTask(mResourceId, viewModel.mCallback).startAsync();
                }
            }
        });
        // Switches to the repaired bitmap and is ignored unless selected. Compare becomes
        // available because a repaired image now differs from the original.
        CommonUtil.setOnClickListener(mEditToLast, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mEditToLast.isSelected()) {
                    return;
                }
                go.setVisibility(View.INVISIBLE);
                go.setEnabled(false);
                mEditUndoImg.setSelected(false);
                mEditRedoImg.setSelected(false);
                mEditChangeImg.setSelected(true);
                mDoodleView.clearAll();
                // The base bitmap is replaced directly and refresh() rebuilds the view from it. The
                // strokes are cleared first so old marks do not land on the other image.
                mDoodleView.doodleBitmap = mLastBitmap;
                mDoodleView.refresh();
                setDoodleViewConfig();
                // Moving the resource with the bitmap makes the next repair or export start from
                // the repaired result.
                mResourceId = mLastResourceId;
                mEditToInit.setSelected(true);
                mEditToLast.setSelected(false);
                if (null != viewModel) {
                    // startRedo is told which resource is now current; what it does with it lies
                    // in the view model.
                    viewModel.startRedo(mProjectId, mLastResourceId);
                }
            }
        });

        // Reverse of the to-last button: it shows the loaded bitmap, resets the resource to
        // originResourceId, and turns compare off because there is nothing to compare against.
        CommonUtil.setOnClickListener(mEditToInit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mEditToInit.isSelected()) {
                    return;
                }
                go.setVisibility(View.INVISIBLE);
                go.setEnabled(false);
                mEditUndoImg.setSelected(false);
                mEditRedoImg.setSelected(false);
                mEditChangeImg.setSelected(false);
                mDoodleView.clearAll();
                mDoodleView.doodleBitmap = mCurrentBitmap;
                mDoodleView.refresh();
                setDoodleViewConfig();
                mResourceId = originResourceId;
                mEditToInit.setSelected(false);
                mEditToLast.setSelected(true);
                if (null != viewModel) {
                    viewModel.startRedo(mProjectId, originResourceId);
                }
            }
        });

        // Taps on go reach onClickGo through a ThrottleClickListener built with the view and the
        // value 80L.
        if (go != null) {
            go.setOnClickListener(new ThrottleClickListener(v -> {
                onClickGo();
            }, go, 80L));
        }

        // Each shape tool sets the type before setDoodleViewConfig, because that method reads
        // mCurrentType to choose shape and size.
        CommonUtil.setOnClickListener(llRepairPenLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentType = TYPE_APPLY_REPAIR;
                setDoodleViewConfig();
                setIconsAndText(v);
            }
        });
        CommonUtil.setOnClickListener(llRectChooseLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentType = TYPE_MARQUEE_REPAIR;
                setDoodleViewConfig();
                setIconsAndText(v);
            }
        });
        CommonUtil.setOnClickListener(llEditClickLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentType = TYPE_CLICK_REPAIR;
                setDoodleViewConfig();
                setIconsAndText(v);
            }
        });
        CommonUtil.setOnClickListener(llEditLassoLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentType = TYPE_LASSO_REPAIR;
                setDoodleViewConfig();
                setIconsAndText(v);
            }
        });


        // Undo does nothing while its button is unselected, that is while the view reported no
        // items.
        CommonUtil.setOnClickListener(mEditUndoImg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mEditUndoImg.isSelected()) {
                    Logger.info(TAG, "mEditUndoImg is not Selected");
                    return;
                }
                editUndo();
            }
        });
        // The compare button works only while it is held: pressing shows the view without its
        // layer and overlay views, and releasing restores them. It returns true for every event so the UP
        // event is still delivered after DOWN.
        mEditChangeImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (mEditChangeImg.isSelected()) {
                            setEditChangeImg(true);
                            if (mDoodleView.layerView != null) {
                                mDoodleView.layerView.setVisibility(View.GONE);
                            }
                            if (mDoodleView.overlayView != null) {
                                mDoodleView.overlayView.setVisibility(View.GONE);
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        if (mEditChangeImg.isSelected()) {
                            setEditChangeImg(false);
                            if (mDoodleView.layerView != null) {
                                mDoodleView.layerView.setVisibility(View.VISIBLE);
                            }
                            if (mDoodleView.overlayView != null) {
                                mDoodleView.overlayView.setVisibility(View.VISIBLE);
                            }
                        }
                        return true;
                }
                return true;
            }
        });
        CommonUtil.setOnClickListener(mEditRedoImg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mEditRedoImg.isSelected()) {
                    Logger.info(TAG, "mEditRedoImg is not Selected");
                    return;
                }
                editRedo();
            }
        });
        // Noise repair sets the type and restyles the icons, then starts the task at once. It
        // skips setDoodleViewConfig here, so the pen changes only when a later callback reapplies
        // the config with type 4.
        CommonUtil.setOnClickListener(llNoiseRepair, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentType = TYPE_NOISE_REPAIR;
                setIconsAndText(v);
                NoiseRepair();
            }
        });

        // The HD button only restyles the icons; mCurrentType and the doodle view stay unchanged.
        CommonUtil.setOnClickListener(llHdRepair, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIconsAndText(v);
            }
        });
    }

    /**
     * Redo takes one layer from the front of the redo list, which editUndo fills newest first, and puts it
     * back on the canvas. The loop bound of 1 limits each call to a single step.
     */
    private void editRedo() {
        // 从重做栈取出一步重新加入画布
        boolean redone;
        // With an empty redo list, nothing is added and the method logs and returns before
        // touching any button.
        if (mDoodleView.redoItemStack.isEmpty()) {
            redone = false;
        } else {
            for (int i = 0; i < 1 && !mDoodleView.redoItemStack.isEmpty(); i++) {
                mDoodleView.addItem(mDoodleView.redoItemStack.remove(0), true);
            }
            redone = true;
        }
        if (!redone) {
            Logger.error(TAG, "editRedo 不能再下一步了");
            return;
        }
        // Redo is turned off once nothing is left to redo; undo is turned on because a layer was
        // just put back.
        if (mDoodleView.getRedoItemCount() < 1) {
            mEditRedoImg.setSelected(false);
        }
        mDoodleView.notifyItemsChanged();
        mEditUndoImg.setSelected(true);
        // Refreshes and reapplies the current tool, so the restored layer is drawn with the brush
        // settings intact.
        resetDoodleViewBitmap();
    }


    /**
     * Undo moves the newest layer from the item stack to the front of the redo list, so a later redo takes it back first.
     * Only one step is undone per call because count is capped at 1.
     */
    private void editUndo() {
        // 撤销最后一步，并放入重做栈
        boolean undone;
        // Example: with layers A, B and C, count is 1 and items is [C]. C moves to the redo list
        // front, and a second undo gives [B, C], so redo restores B first.
        if (mDoodleView.itemStack.size() > 0) {
            int count = Math.min(mDoodleView.itemStack.size(), 1);
            // The tail of the item stack is copied before the loop so that removing from it does not invalidate
            // the view being walked.
            List<DoodleLayer> items = new ArrayList<>(
                    mDoodleView.itemStack.subList(mDoodleView.itemStack.size() - count, mDoodleView.itemStack.size()));
            for (DoodleLayer item : items) {
                // The layer is also taken out of itemsOnCanvas and pendingItems so that no list the view keeps still
                // refers to a layer that is no longer drawn.
                if (mDoodleView.itemStack.remove(item)) {
                    mDoodleView.itemsOnCanvas.remove(item);
                    mDoodleView.pendingItems.remove(item);
                    item.redo();
                    mDoodleView.addFlag(2);
                    mDoodleView.refresh();
                }
                // The item is pushed to the front of the redo list even when the remove fails, so
                // the redo list can end up holding a layer that was never in the item stack.
                mDoodleView.redoItemStack.add(0, item);
            }
            // Calling onBitmapSaved directly starts a PaintCaptureTask, which recaptures the mask
            // and resets go, undo and redo from the new counts.
            mDoodleView.doodleListener.onBitmapSaved(mDoodleView.doodleBitmap);
            undone = true;
        } else {
            undone = false;
        }
        if (!undone) {
            Logger.error(TAG, "editUndo 不能再上一步了");
            return;
        }
        // Undo turns off when no layers remain; redo turns on because one was just pushed.
        if (mDoodleView.getItemCount() < 1) {
            mEditUndoImg.setSelected(false);
        }
        mDoodleView.notifyItemsChanged();
        mEditRedoImg.setSelected(true);
        resetDoodleViewBitmap();
    }

    //降噪操作
    private void NoiseRepair() {
        // Offline, strokes are discarded and go is hidden, but no task starts; the noise icon
        // stays highlighted because the caller already restyled it.
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.error_network_msg));
            mDoodleView.clearAll();
            go.setVisibility(View.INVISIBLE);
            go.setEnabled(false);
            return;
        }
        // A visible repair button means strokes are pending. They are discarded and the view
        // returns to the latest repaired bitmap, or the loaded one if no repair has been made yet.
        // mResourceId follows the bitmap that is shown.
        if (go.getVisibility() == View.VISIBLE) {
            go.setVisibility(View.INVISIBLE);
            go.setEnabled(false);
            mEditUndoImg.setSelected(false);
            mEditRedoImg.setSelected(false);
            mEditChangeImg.setSelected(mLastBitmap != null);
            mDoodleView.clearAll();
            if (mLastBitmap != null) {
                mDoodleView.doodleBitmap = mLastBitmap;
                mResourceId = mLastResourceId;
            } else {
                mDoodleView.doodleBitmap = mCurrentBitmap;
                mResourceId = originResourceId;
            }
            mDoodleView.refresh();
            mEditToInit.setSelected(mLastBitmap != null);
            mEditToLast.setSelected(mLastBitmap == null);
            if (null != viewModel) {
                viewModel.startRedo(mProjectId, mResourceId);
            }
        }
        // Denoising always uses mResourceId as it stands at this point, so after the branch above
        // that is the resource of the shown bitmap.
        showProgress();
        // The task reports through viewModel.mCallback, and the progress dialog opened above is
        // closed in the repair callbacks.
        if (null != viewModel) {
            String projectId = mProjectId;
            String resourceId = mResourceId;
            NoiseRepairTask task = new NoiseRepairTask(resourceId, projectId, viewModel.mCallback);
            task.start();
        }
    }

    /**
     * 配置DoodleView属性
     */
    public final void initDoodleView() {
        // Builds the doodle view on mCurrentBitmap with showOriginal true and attaches
        // DoodleEventListener, whose callbacks then drive the buttons. Each call adds a new view
        // to the container.
        Logger.info(TAG, "initDoodleView");
        mDoodleView = new EditDoodleView(this, mCurrentBitmap, true, new DoodleEventListener());

        touchGestureListener = new PaintGestureListener(mDoodleView, null);
        // Touches reach the view through a MultiTouchDetector wrapping PaintGestureListener.
        mDoodleView.setDefaultTouchDetector(new MultiTouchDetector(this, touchGestureListener));
        mDoodleView.setIsDrawableOutside(false);

        mPictureContainer.addView(mDoodleView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The view starts in original-only mode until setDoodleEditable switches it off on the
        // first tool config.
        mDoodleView.setShowOriginal(true);
    }

    /**
     * Below API 23 nothing is requested; checkUserPermission already reports true there.
     */
    private void requestPermission(int code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSION, code);
        }
    }


    private void onClickGo() {
        // Offline, pending strokes are cleared and the tool is reapplied so the user can draw
        // again, and no task starts.
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.error_network_msg));
            mDoodleView.clearAll();
            setDoodleViewConfig();
            return;
        }
        showProgress();
        // false selects the "use api" message; the re-send message is kept for export.
        setDialogText(false);
        go.setVisibility(View.INVISIBLE);
        go.setEnabled(false);
        mEditUndoImg.setSelected(false);
        mEditRedoImg.setSelected(false);
        // Strokes can be cleared before the task starts because the mask was already captured into
        // pictureManger.currentBitmap.
        mDoodleView.clearAll();
        // The mask bitmap comes from the last PaintCaptureTask result. If no save has finished yet,
        // this can be the bitmap left from an earlier edit, or null.
        PictureEditHandleTask task = new PictureEditHandleTask(null, mResourceId, pictureManger.currentBitmap, mProjectId, viewModel.mCallback);
        // The result arrives in onRepairSuccess, onRepairFailed or onMaskTooLarge.
        task.startAsync();
    }


    /**
     * Rebuilds the pen from mCurrentType. Example: type 3 gives LASSO at dpToPx(2). Type 4 first
     * gets HAND_WRITE at dpToPx(15), then colour null and pen NONE override it.
     */
    private void setDoodleViewConfig() {
        // Original-only mode is turned off first, so strokes drawn with the new settings are
        // visible.
        setDoodleEditable();
        mDoodleView.setColor(DOODLE_COLOR);
        mDoodleView.setPen(DoodlePen.BRUSH);

        DoodleShape shape = DoodleShape.HAND_WRITE;
        if (mCurrentType == TYPE_MARQUEE_REPAIR) {
            shape = DoodleShape.FILL_RECT;
        }
        if (mCurrentType == TYPE_CLICK_REPAIR) {
            shape = DoodleShape.FILL_CIRCLE;
        }
        if (mCurrentType == TYPE_LASSO_REPAIR) {
            shape = DoodleShape.LASSO;
        }
        mDoodleView.setShape(shape);
        if (mCurrentType == TYPE_LASSO_REPAIR) {
            mDoodleView.setSize(PayResultActivity.Utils.dpToPx(2));
        } else {
            mDoodleView.setSize(PayResultActivity.Utils.dpToPx(15));
        }
        if (mCurrentType == TYPE_NOISE_REPAIR) {
            mDoodleView.setColor(null);
            mDoodleView.setPen(DoodlePen.NONE);
        }
        // refresh applies the colour, pen, shape and size set above.
        mDoodleView.refresh();
    }

    /**
     * Turns off the original-only display once the view reports showOriginal, so that strokes become visible
     * over the picture.
     */
    private void setDoodleEditable() {
        if (mDoodleView.showOriginal) {
            mDoodleView.setShowOriginal(false);
        }
    }

    /**
     * Default tool once the doodle context is ready: the apply brush, with its icon highlighted.
     */
    private void initTools() {
        mCurrentType = TYPE_APPLY_REPAIR;
        setDoodleViewConfig();
        setIconsAndText(llRepairPenLayout);
    }

    /**
     * Posted with ThreadPoolUtil.postMain; onMaskTooLarge already calls it from inside a postMain
     * runnable.
     */
    private void showTooLargeToast() {
        ThreadPoolUtil.postMain(new Runnable() {
            @Override
            public void run() {
                ToastView.getInstance().showResMessage(PictureEditActivity.this, R.string.res_picture_too_large);
            }
        });
    }

    /**
     * true shows the pressed drawable while compare is held, and false restores the normal one.
     */
    private void setEditChangeImg(boolean show) {
        if (show) {
            mEditChangeImg.setImageDrawable(PayResultActivity.Utils.getDrawable(R.drawable.repair_layout_change_no_select));
            return;
        }
        mEditChangeImg.setImageDrawable(PayResultActivity.Utils.getDrawable(R.drawable.repair_layout_change));
    }

    /**
     * Each of the six buttons is highlighted when its id matches v and reset otherwise, so passing
     * one of them leaves just that one highlighted. Passing any other view resets all six, and
     * null returns without changes.
     */
    private void setIconsAndText(View v) {
        if (null == v) {
            return;
        }
        if (v.getId() == llRepairPenLayout.getId()) {
            imgRepairPenLayout.setBackgroundResource(R.drawable.icon_repair_pen_selected);
            txtRepairPenLayout.setTextColor(PayResultActivity.Utils.getColor(R.color.fill_black));
        } else {
            imgRepairPenLayout.setBackgroundResource(R.drawable.icon_repair_pen);
            txtRepairPenLayout.setTextColor(PayResultActivity.Utils.getColor(R.color.bg_gray));
        }
        if (v.getId() == llRectChooseLayout.getId()) {
            imgRectChooseLayout.setBackgroundResource(R.drawable.icon_rect_choose_selected);
            txtRectChooseLayout.setTextColor(PayResultActivity.Utils.getColor(R.color.fill_black));
        } else {
            imgRectChooseLayout.setBackgroundResource(R.drawable.icon_rect_choose);
            txtRectChooseLayout.setTextColor(PayResultActivity.Utils.getColor(R.color.bg_gray));
        }
        if (v.getId() == llEditClickLayout.getId()) {
            imgEditClickLayout.setBackgroundResource(R.drawable.icon_edit_click_selected);
            txtEditClickLayout.setTextColor(PayResultActivity.Utils.getColor(R.color.fill_black));
        } else {
            imgEditClickLayout.setBackgroundResource(R.drawable.icon_edit_click);
            txtEditClickLayout.setTextColor(PayResultActivity.Utils.getColor(R.color.bg_gray));
        }
        if (v.getId() == llEditLassoLayout.getId()) {
            imgEditLassoLayout.setBackgroundResource(R.drawable.icon_edit_lasso_selected);
            txtEditLassoLayout.setTextColor(PayResultActivity.Utils.getColor(R.color.fill_black));
        } else {
            imgEditLassoLayout.setBackgroundResource(R.drawable.icon_edit_lasso);
            txtEditLassoLayout.setTextColor(PayResultActivity.Utils.getColor(R.color.bg_gray));
        }
        if (v.getId() == llNoiseRepair.getId()) {
            ivNoiseRepair.setBackgroundResource(R.drawable.noise_repair_selected);
            tvNoise.setTextColor(PayResultActivity.Utils.getColor(R.color.fill_black));
        } else {
            ivNoiseRepair.setBackgroundResource(R.drawable.noise_repair_normal);
            tvNoise.setTextColor(PayResultActivity.Utils.getColor(R.color.bg_gray));
        }
        if (v.getId() == llHdRepair.getId()) {
            ivHdRepair.setBackgroundResource(R.drawable.hd_repair_seleced);
            tvHd.setTextColor(PayResultActivity.Utils.getColor(R.color.fill_black));
        } else {
            ivHdRepair.setBackgroundResource(R.drawable.hd_repair_normal);
            tvHd.setTextColor(PayResultActivity.Utils.getColor(R.color.bg_gray));
        }
    }

    /**
     * Runs on back and from PictureEditViewListener. It turns undo and redo off, removes all
     * strokes, makes the layer views visible, drops the base bitmap unless confirmSave is set,
     * turns the pen off, and empties the shared history lists.
     */
    private void clearDoodleView() {
        if (null == mDoodleView) {
            Logger.error(TAG, "clearDoodleView mDoodleView is null");
            return;
        }
        mEditRedoImg.setSelected(false);
        mEditUndoImg.setSelected(false);
        mDoodleView.clearAll();
        if (mDoodleView.layerView != null) {
            mDoodleView.layerView.setVisibility(View.VISIBLE);
        }
        if (mDoodleView.overlayView != null) {
            mDoodleView.overlayView.setVisibility(View.VISIBLE);
        }
        if (mDoodleView.layerView != null) {
            mDoodleView.layerView.setVisibility(View.VISIBLE);
        }
        if (mDoodleView.overlayView != null) {
            mDoodleView.overlayView.setVisibility(View.VISIBLE);
        }
        if (!confirmSave) {
            mDoodleView.doodleBitmap = null;
        }
        mDoodleView.setPen(DoodlePen.NONE);
        pictureManger.undoBitmaps.clear();
        pictureManger.redoBitmaps.clear();
    }

    /**
     * Below API 23, permission is assumed. Example: read granted but write denied gives false and,
     * when requestNow is true, requests both with requestCode.
     */
    private boolean checkUserPermission(boolean requestNow, int requestCode) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkReadStorageSelfPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int checkWriteStorageSelfPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkReadStorageSelfPermission != PackageManager.PERMISSION_GRANTED
                    || checkWriteStorageSelfPermission != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                if (requestNow) {
                    requestPermission(requestCode);
                }
            }
        }
        return hasPermission;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks without requesting again, so a denial simply ends here; only the download code
        // resumes the export.
        if (checkUserPermission(false, requestCode)) {
            if (requestCode == REQUEST_CODE_DOWNLOAD) {
                new CheckFileTask(mResourceId, viewModel.mCallback).startAsync();
            }
        }
    }

    /**
     * 显示 ProgressDialog
     */
    private void showProgress() {
        // Creates the TipDialog on first use and shows it only when hidden, so repeated calls show
        // it once.
        if (null == dialog) {
            dialog = new TipDialog(this);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 关闭 ProgressDialog
     */
    private void dismissProgress() {
        // Logs and returns when the dialog was never created or is already hidden.
        if (null == dialog || !dialog.isShowing()) {
            Logger.error(TAG, "showProgress dialog is null or isNotShow");
            return;
        }
        dialog.dismiss();
    }

    private void setDialogText(boolean reSend) {
        // The dialog is created here if needed, so the message can be set before showProgress
        // shows it.
        if (null == dialog) {
            dialog = new TipDialog(this);
        }
        if (reSend) {
            dialog.setMessage(R.string.progress_title_re_send);
            return;
        }
        dialog.setMessage(R.string.progress_title_use_api);
    }


    private void doCheckFileFailed(String errorCode) {

        // An empty code and any unknown code give the same generic export toast. 1001 and 1002
        // have their own toasts, and 1003 opens UnableDownloadDialog instead.
        Logger.info(TAG, "doCheckFileFailed code：" + errorCode);
        if (CommonUtil.isEmpty(errorCode)) {
            ToastView.getInstance().showMessage(this, "图片导出失败请稍后重试");
            return;
        }

        if (CommonUtil.equalsSafe("1001", errorCode)) {
            ToastView.getInstance().showMessage(this, "服务器出错，该图片不存在");
            return;
        }

        if (CommonUtil.equalsSafe("1002", errorCode)) {
            ToastView.getInstance().showMessage(this, "对不起，该图片您没有导出权限");
            return;
        }

        if (CommonUtil.equalsSafe("1003", errorCode)) {
            unableDownloadDialog = new UnableDownloadDialog(this);
            unableDownloadDialog.show();
            return;
        }
        ToastView.getInstance().showMessage(this, "图片导出失败请稍后重试");
    }

    @Override
    public boolean needCancelToast() {
        return false;
    }

    /**
     * 保存成功，记录新的资源ID
     */
    private void onSavePictureSuccess(String newResourceId) {
        // Both IDs take the new resource, so the next repair continues from this result and the
        // to-last button returns to it. Export is enabled as well.
        Logger.info(TAG, "onSavePictureSuccess resourceId = " + newResourceId);
        savePictureSuccess = true;
        mTitleRightLayout.setSelected(true);
        mResourceId = newResourceId;
        mLastResourceId = newResourceId;
    }

    /**
     * 保存失败操作
     */
    private void onSavePictureFailed() {
        Logger.error(TAG, "onSavePictureFailed");
        // Only the flag changes; the shown bitmap and resource IDs stay as they were.
        savePictureSuccess = false;
    }

    @Override
    public void onBackPressed() {
        // Clears the view first. After a successful save not followed by a failure, it shows the
        // completion toast and finishes; otherwise it falls back to the default back handling.
        Logger.info(TAG, "onBackPressed");
        //执行 "clear" 操作
        clearDoodleView();
        if (savePictureSuccess) {
            ToastView.getInstance().showMessage(this, PayResultActivity.Utils.getString(R.string.toast_edit_picture_complete));
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCheckFileSuccess() {
        // Downloads the current resource. The URL is APIStore.BASE_URL plus the download path with
        // mResourceId as the query parameter, and the re-send message is shown while it runs.
        Logger.info(TAG, "onCheckFileSuccess");
        if (CommonUtil.isEmpty(mResourceId)) {
            Logger.error(TAG, "onCheckFileSuccess mResourceId isEmpty");
            return;
        }
        setDialogText(true);
        showProgress();
        // Example: a path ending in "/b.png" gives the current millis followed by "b.png".
        fileName = getNameFromUrl(mPicturePath);
        FileDownloader.getInstance()
                .download(APIStore.BASE_URL + "upload-file-service/api/file/download?resourceId=" + mResourceId,
                        fileName, new PictureDownloadListener());
    }

    @Override
    public void onCheckFileFailed(String code) {
        Logger.error(TAG, "onCheckFileFailed");
        doCheckFileFailed(code);
    }

    /**
     * 修复失败
     */
    @Override
    public void onRepairFailed(int errorCode, String message) {
        // The update event is posted even on failure. A null message shows the network toast, and
        // any other message is shown as given on the main thread; then the dialog closes and the
        // strokes are reset.
        EventBus.getDefault().post(new EventMessage("update_picture_works"));
        onSavePictureFailed();
        if (message == null) {
            showErrorToast(0);
        } else {
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    ToastView.getInstance().showMessage(PictureEditActivity.this, message);
                }
            });
        }
        dismissProgress();
        mDoodleView.clearAll();
        setDoodleViewConfig();
    }

    /**
     * 修复成功
     */
    @Override
    public void onRepairSuccess(EditPictureResponseBean responseBean) {
        // Each check below, if it fails, shows the server-error toast, closes the dialog and
        // leaves the shown bitmap and IDs untouched.
        EventBus.getDefault().post(new EventMessage("update_picture_works"));
        EditImageData dataBean = responseBean.data;
        if (null == dataBean || CommonUtil.isEmpty(dataBean.image)) {
            Logger.error(TAG, "onRepairSuccess getImage is null ");
            showErrorToast(1);
            dismissProgress();
            return;
        }
        String imageString = dataBean.image;
        // Base64.DEFAULT decoding; BitmapFactory returns null for bytes it cannot decode, and the
        // next check handles that.
        byte[] bytes = Base64.decode(imageString, Base64.DEFAULT);

        final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        if (null == bitmap) {
            showErrorToast(1);
            Logger.error(TAG, "onRepairSuccess bitmap is null");
            dismissProgress();
            return;
        }
        // Both IDs are required because the resource becomes mResourceId and the project replaces
        // mProjectId.
        if (CommonUtil.isEmpty(dataBean.resourceId) || CommonUtil.isEmpty(dataBean.projectId)) {
            showErrorToast(1);
            Logger.error(TAG, "onRepairSuccess resourceID or projectID is empty");
            dismissProgress();
            return;
        }
        Logger.info(TAG, "onRepairSuccess ");
        onSavePictureSuccess(dataBean.resourceId);
        mProjectId = dataBean.projectId;
        mLastBitmap = bitmap;
        mDoodleView.notifyItemsChanged();
        Matrix doodleMatrix = new Matrix();
        doodleMatrix.postScale(mDoodleView.getAllScale(), mDoodleView.getAllScale());
        // The bitmap swap runs on the main thread. The repaired image becomes the base, compare
        // and back-to-original are enabled, and to-last is disabled.
        ThreadPoolUtil.postMain(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                mEditChangeImg.setSelected(true);
                mDoodleView.clearAll();
                mDoodleView.doodleBitmap = bitmap;
                mDoodleView.refresh();
                setDoodleViewConfig();
                mEditToInit.setSelected(true);
                mEditToLast.setSelected(false);
            }
        });
    }

    /**
     * Called after undo and redo so the view redraws and keeps the current tool settings.
     */
    private void resetDoodleViewBitmap() {
        mDoodleView.refresh();
        setDoodleViewConfig();
    }

    @Override
    public void onMaskTooLarge() {
        // All UI work is posted together, so the toast, dialog close and stroke reset happen in
        // one main-thread step.
        ThreadPoolUtil.postMain(new Runnable() {
            @Override
            public void run() {
                showTooLargeToast();
                dismissProgress();
                mDoodleView.clearAll();
                setDoodleViewConfig();
            }
        });
    }

    private void showErrorToast(int type) {
        // 0 shows the network message, and any other value shows the server-error message.
        if (type == 0) {
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    ToastView.getInstance().showResMessage(PictureEditActivity.this, R.string.error_network_msg);
                }
            });
        } else {
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    ToastView.getInstance().showResMessage(PictureEditActivity.this, R.string.server_error);
                }
            });
        }

    }

    private String getNameFromUrl(String url) {
        // An empty path gives millis plus ".png". A path without "/" gives lastIndexOf -1 plus 1 =
        // 0, which keeps the whole string after the millis.
        if (CommonUtil.isEmpty(url)) {
            return System.currentTimeMillis() + ".png";
        }
        return System.currentTimeMillis() + url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * 图片编辑界面的操作回调
     */
    public class PictureEditViewListener implements IPictureEditViewListener {
        /**
         * 确认保存并清空画布
         *
         * @param enter 类型
         */
        @Override
        public void onExecute(int enter) {
            Logger.debug(TAG, "onExecute type = " + enter);
            // true keeps the base bitmap when clearDoodleView runs.
            confirmSave = true;
            clearDoodleView();
        }

        /**
         * 取消并清空画布
         *
         * @param cancel 类型
         */
        @Override
        public void onCancel(int cancel) {
            Logger.debug(TAG, "onCancel type = " + cancel);
            confirmSave = false;
            clearDoodleView();
        }

        /**
         * 更新画笔大小
         *
         * @param sizeType 画笔类型
         * @param size     画笔尺寸
         */
        @Override
        public void resetPainSize(int sizeType, float size) {
            Logger.debug(TAG, "refreshPainSize type = " + sizeType);
            // Only size types 0 and 2 change the brush size; other types are logged and ignored.
            if (sizeType == 0 || sizeType == 2) {
                mDoodleView.setSize(PayResultActivity.Utils.dpToPx(size));
            }
        }

        @Override
        public void onMarqueeClick(int type) {
            FormatLog.log("onMarqueeClick type = ", type, TAG);
            // Switches to the rectangle tool without restyling the tool icons.
            mCurrentType = TYPE_MARQUEE_REPAIR;
            setDoodleViewConfig();
        }
    }

    /**
     * VideoPaintView subclass whose one addition is clearAll; refresh only delegates to the
     * parent.
     */
    public class EditDoodleView extends VideoPaintView {

        public EditDoodleView(Context context, Bitmap rawImage, boolean showOriginal, DoodleListener listener) {
            super(context, rawImage, showOriginal, listener);
        }

        @Override
        public void refresh() {
            super.refresh();
        }

        /**
         * Drops every layer and empties both the undo list and the redo list, so nothing
         * cleared here can be brought back by undo or redo. The layers are copied first because the item stack
         * is emptied before they are walked.
         */
        public void clearAll() {
            final ArrayList<DoodleLayer> dLayers = new ArrayList<>();
            dLayers.addAll(itemStack);
            itemStack.clear();
            redoItemStack.clear();
            itemsOnCanvas.clear();
            pendingItems.clear();
            int layerSize = dLayers.size();
            // Layers are walked newest to oldest, and each gets the same redo call that editUndo
            // makes when it removes a single layer.
            for (int i = layerSize - 1; i >= 0; i--) {
                final DoodleLayer layer = dLayers.get(i);
                layer.redo();
            }
            // After the layers are gone the view is refreshed with addFlag(2) and refresh(), the same pair
            // editUndo calls after removing a single layer.
            addFlag(2);
            refresh();
        }
    }

    /**
     * Receives the doodle view's callbacks and keeps go, undo, redo and back-to-original in step
     * with the view's item counts.
     */
    public class DoodleEventListener implements DoodleListener {

        @Override
        public void onContextReady(DoodleContext context) {
            Logger.info(TAG, "DoodlerListener onReady");
            // The first tool config is applied here, after the view reports its context ready.
            initTools();
        }

        @Override
        public void onBitmapSaved(Bitmap newBitmap) {
            Logger.info(TAG, "DoodlerListener drawDoodleViewFinish");
            // PaintCaptureTask turns the view into a bitmap. The result becomes
            // pictureManger.currentBitmap, which onClickGo later sends as the mask.
            new PaintCaptureTask(mDoodleView, new BitmapListener() {

                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    Logger.info(TAG, "DoodlerListener onSaveCoatingPicture");
                    pictureManger.currentBitmap = bitmap;
                    int itemCount = mDoodleView.getItemCount();
                    go.setEnabled(itemCount >= 1);
                    if (itemCount >= 1) {
                        go.setVisibility(View.VISIBLE);
                    } else {
                        go.setVisibility(View.INVISIBLE);
                    }
                    // Back-to-original is enabled whenever the shown resource differs from the one
                    // passed in the intent.
                    mEditToInit.setSelected(!CommonUtil.equalsSafe(originResourceId, mResourceId));
                    mEditUndoImg.setSelected(mDoodleView.getItemCount() >= 1);
                    mEditRedoImg.setSelected(mDoodleView.getRedoItemCount() >= 1);
                }
            }).execute();
        }

        @Override
        public void onStart() {
            Logger.info(TAG, "onDrawEnd");
            // Uses the same rule as the capture callback: go is shown and enabled only with at
            // least one item.
            int itemCount = mDoodleView.getItemCount();
            go.setEnabled(itemCount >= 1);
            if (itemCount >= 1) {
                go.setVisibility(View.VISIBLE);
            } else {
                go.setVisibility(View.INVISIBLE);
            }
            mEditToInit.setSelected(!CommonUtil.equalsSafe(originResourceId, mResourceId));
        }

        @Override
        public void onFinish() {
            Logger.info(TAG, "onDrawStart");
            // Hides go without changing its enabled state, and turns back-to-original off.
            go.setVisibility(View.INVISIBLE);
            mEditToInit.setSelected(false);
        }
    }

    public class PictureDownloadListener implements FileDownloader.DownloadListener {

        @Override
        public void onDownloadSuccess() {
            Logger.info("TAG", "onComplete ");
            // The file is expected at getDir() under fileName; its URI is broadcast so the media
            // scanner indexes it.
            firstFile = new File(getDir(), fileName);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(firstFile);
            intent.setData(uri);
            sendBroadcast(intent);
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    ToastView.getInstance().showMessage(PictureEditActivity.this, PayResultActivity.Utils.getString(R.string.started_download_task));
                }
            });
        }

        @Override
        public void onDownloading(int progress) {
            // Progress is only logged; no UI reflects it.
            FormatLog.log("onProgressUpdate percent := ", progress, "TAG");
        }

        @Override
        public void onDownloadFailed() {
            Logger.info("TAG", "onFailed ");
            // Failure closes the dialog and shows the download-failed toast on the main thread.
            ThreadPoolUtil.postMain(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    ToastView.getInstance().showMessage(PictureEditActivity.this, PayResultActivity.Utils.getString(R.string.download_fail));
                }
            });
        }
    }

    private File getDir() {
        // A cached folder is reused while it still exists. Otherwise Camera under DCIM is rebuilt
        // and created with mkdirs.
        if (dir != null && dir.exists()) {
            return dir;
        }
        dir = new File(DCIM, DIRECTORY);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
