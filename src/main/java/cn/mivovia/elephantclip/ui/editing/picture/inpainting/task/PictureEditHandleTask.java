/*
 * Uploads a Base64 mask for a resource, with an optional project id, to a picture-repair endpoint
 * and turns the reply into listener calls on the main thread. onStart runs startEditHandle, which
 * builds a PictureEditHandleHttpEvent and registers an anonymous CheckLoginHttpRequestCallback.
 * The reply is parsed into an EditPictureResponseBean, and its code decides between success,
 * mask-too-large and failure.
 */
package cn.mivovia.elephantclip.ui.editing.picture.inpainting.task;

import android.graphics.Bitmap;


import cn.mivovia.elephantclip.http.CheckLoginHttpRequestCallback;
import cn.mivovia.elephantclip.ui.editing.picture.bean.EditPictureResponseBean;
import cn.mivovia.elephantclip.ui.editing.picture.inpainting.callback.IPictureRepairListener;
import cn.mivovia.elephantclip.ui.editing.picture.inpainting.http.PictureEditHandleHttpEvent;

import com.alibaba.fastjson.JSON;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import wheat.lang.text.util.FormatLog;
import http.request.HttpClient;
import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.Logger;

public class PictureEditHandleTask extends BaseTask {

    public static final String TAG = "PictureEditHandleTask";
    public final Bitmap picture;
    public final String resourceId;
    public final Bitmap mask;
    public final IPictureRepairListener callback;

    /**
     * A null or empty project id is sent as an empty string.
     */
    public final String projectId;

    public PictureEditHandleTask(Bitmap picture, String resourceId, Bitmap mask,String projectId, IPictureRepairListener callback) {
        this.picture = picture;
        this.resourceId = resourceId;
        this.mask = mask;
        this.projectId = projectId;
        this.callback = callback;
    }

    private void startEditHandle() {
        // The mask travels as Base64 text, and the first argument to the event is always an empty
        // string.
        String maskString = CommonUtil.bitmapToBase64(mask);
        PictureEditHandleHttpEvent event = new PictureEditHandleHttpEvent("", resourceId, maskString,CommonUtil.isEmpty(projectId)?"":projectId);
        HttpClient.getInstance().request(event, new CheckLoginHttpRequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                // The server's code and msg are passed to onRepairFailed unchanged.
                FormatLog.log("onFailed i = ", code, " ,s=", msg, TAG);
                if (callback != null) {
                    ThreadPoolUtil.postMain(
                            new Runnable() {
                                @Override
                                public void run() {
                                    callback.onRepairFailed(code, msg);
                                }
                            }
                    );
                }
            }

            // These callbacks run on the main thread, as the failure path does, and only when
            // callback is set.
            @Override
            public void onResponseSuccess(Object o) {
                if (callback == null) {
                    return;
                }
                String result = (String) o;
                // The reply is parsed on the callback's thread before posting. The runnable
                // captures both the bean and the raw result string.
                EditPictureResponseBean bean = JSON.parseObject(result, EditPictureResponseBean.class);
                ThreadPoolUtil.postMain(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (bean == null) {
                                    callback.onRepairFailed(1, null);
                                    return;
                                }
                                // Codes 105 and 106 both lead to onMaskTooLarge and code 1 to
                                // success. Any other code, like a body that parsed to null,
                                // reports failure with code 1 and a null message.
                                if (CommonUtil.equalsSafe(bean.getCode(),"105") || CommonUtil.equalsSafe(bean.getCode(),"106")) {
                                    callback.onMaskTooLarge();
                                }else if(CommonUtil.equalsSafe(bean.getCode(),"1")){
                                    // The raw result is logged only when the repair succeeds.
                                    Logger.debug(TAG, "startEditHandle onSuccess result = " + result);
                                    callback.onRepairSuccess(bean);
                                }
                                else {
                                    callback.onRepairFailed(1, null);
                                }
                            }
                        }
                );
            }
        });
    }

    @Override
    public void onStart() {
        try {
            // An exception while encoding the mask or sending the request is logged here, and the
            // listener is not told.
            startEditHandle();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.errorWithCause(TAG, "exception", e);
        }
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }
}
