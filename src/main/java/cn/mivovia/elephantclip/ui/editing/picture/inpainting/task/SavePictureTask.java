/*
 * Sends a base64 picture to be saved into the project and reports the outcome to a listener.
 * onStart builds a SavePictureHttpEvent from the image and passes it to the shared HttpClient with
 * a login-checking callback. The reply body is parsed from JSON into SavePictureResponseBean. A
 * request failure, a null bean, a code other than "1" or an empty resource id calls
 * onSavePictureFailed; otherwise onSavePictureSuccess receives the resource id.
 */
package cn.mivovia.elephantclip.ui.editing.picture.inpainting.task;

import cn.mivovia.elephantclip.http.CheckLoginHttpRequestCallback;
import cn.mivovia.elephantclip.ui.editing.picture.bean.SavePictureResponseBean;
import cn.mivovia.elephantclip.ui.editing.picture.inpainting.callback.ISavePictureListener;
import cn.mivovia.elephantclip.ui.editing.picture.inpainting.http.SavePictureHttpEvent;

import com.alibaba.fastjson.JSON;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import app.util.CommonUtil;
import app.util.Logger;

import http.request.HttpClient;

/**
 * 保存图片到项目中
 */
public class SavePictureTask extends BaseTask {

    public static final String TAG = "SavePictureTask";

    public String image;

    /**
     * The callbacks call this listener with no null check, so a null listener throws once the
     * request ends.
     */
    public ISavePictureListener mListener;


    /* *
     * @param image base64图片
     * @param listener 回调监听
     * */
    public SavePictureTask(String image,
                           ISavePictureListener listener) {
        this.image = image;
        mListener = listener;
    }

    @Override
    public void onStart() {
        // The task's result reaches the caller only through mListener when the HTTP reply arrives,
        // not from this method.
        savePictureToProject();
    }

    @Override
    public String getTaskTag() {
        // The same constant also serves as the tag on every log message in this task.
        return TAG;
    }

    private void savePictureToProject() {
        SavePictureHttpEvent event = new SavePictureHttpEvent(image);
        HttpClient.getInstance().request(event, new CheckLoginHttpRequestCallback() {
            @Override
            public void onFailed(int i, String s) {
                // Logs the client's error code and message before reporting failure; neither is
                // passed on to the listener.
                Logger.warn(TAG, "onFailed i = " + i + " ,s =" + s);
                mListener.onSavePictureFailed();
            }

            @Override
            public void onResponseSuccess(Object o) {
                // Assumes the client hands the body over as a String; any other type throws
                // ClassCastException here.
                String json = (String) o;
                SavePictureResponseBean bean = JSON.parseObject(json, SavePictureResponseBean.class);
                // A null bean, bad code or empty id is logged and reported to the listener
                // as a failure.
                if (bean == null) {
                    Logger.warn(TAG, "onResponseSuccess bean is null");
                    mListener.onSavePictureFailed();
                } else {
                    // Only code "1" counts as success; any other code is logged and reported
                    // to the listener as a failure.
                    if (!CommonUtil.equalsSafe(bean.getCode(), "1")) {
                        Logger.warn(TAG, "onResponseSuccess getCode is not 1");
                        mListener.onSavePictureFailed();
                    } else {
                        // A reply without data has no resource id either.
                        String resourceId = bean.data == null ? null : bean.data.resourceId;
                        if (CommonUtil.isEmpty(resourceId)) {
                            Logger.warn(TAG, "onResponseSuccess resourceId is null");
                            mListener.onSavePictureFailed();
                        } else {
                            mListener.onSavePictureSuccess(resourceId);
                        }
                    }
                }
            }
        });
    }
}
