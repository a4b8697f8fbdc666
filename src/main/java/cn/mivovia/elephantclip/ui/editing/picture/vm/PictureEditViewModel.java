/*
 * A view model for picture editing that owns a task queue and one callback object. The callback
 * object relays repair and file-check results to whichever listeners are currently assigned.
 * Listeners can be swapped or left null without re-registering the callback; events that arrive
 * while a listener is null are dropped. Clearing the model cancels everything in the queue.
 */
package cn.mivovia.elephantclip.ui.editing.picture.vm;

import androidx.lifecycle.MutableLiveData;

import net.melvovel.proxy.BaseViewModel;
import app.picture.load.TaskQueue;

import cn.mivovia.elephantclip.ui.download.callback.ICheckFileListener;
import cn.mivovia.elephantclip.ui.editing.picture.bean.EditPictureResponseBean;
import cn.mivovia.elephantclip.ui.editing.picture.inpainting.callback.IPictureRepairListener;
import cn.mivovia.elephantclip.ui.editing.picture.redo.task.PictureRedoTask;

import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import app.util.Logger;

public class PictureEditViewModel extends BaseViewModel {

    private static final String TAG = "PictureEditViewModel";

    /**
     * Holds tasks so that onCleared can cancel them together.
     */
    public TaskQueue<BaseTask> mTaskQueue;

    // 修复与文件检查回调
    public PictureEditCallback mCallback;

    public IPictureRepairListener mRepairListener;

    public ICheckFileListener mCheckFileListener;

    public PictureEditViewModel() {
        new MutableLiveData<>();
        mTaskQueue = new TaskQueue<>();
        mCallback = new PictureEditCallback();
    }

    @Override
    public void onCleared() {
        mTaskQueue.cancelAll();
        Logger.debug(TAG, "taskQueue---->" + mTaskQueue);
    }

    /**
     * This single instance is meant to be handed to tasks. Each method forwards its call to
     * mRepairListener or mCheckFileListener as it is at the moment of the call.
     */
    public class PictureEditCallback implements IPictureRepairListener, ICheckFileListener {

        @Override
        public void onRepairSuccess(EditPictureResponseBean result) {
            if (mRepairListener != null) {
                mRepairListener.onRepairSuccess(result);
            }
        }

        @Override
        public void onRepairFailed(int code, String msg) {
            if (mRepairListener != null) {
                mRepairListener.onRepairFailed(code, msg);
            }
        }

        @Override
        public void onMaskTooLarge() {
            if(mRepairListener!=null){
                mRepairListener.onMaskTooLarge();
            }
        }

        @Override
        public void onCheckFileSuccess() {
            if (mCheckFileListener != null) {
                mCheckFileListener.onCheckFileSuccess();
            }
        }

        @Override
        public void onCheckFileFailed(String errorMsg) {
            if (mCheckFileListener != null) {
                mCheckFileListener.onCheckFileFailed(errorMsg);
            }
        }
    }

    // 用于图片重做
    public void startRedo(String materialId, String resourceId) {
        // The redo task is started directly and is not placed in mTaskQueue, so onCleared does not
        // cancel it.
        PictureRedoTask redoTask = new PictureRedoTask(materialId, resourceId);
        redoTask.startAsync();
    }

}
