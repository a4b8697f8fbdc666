/*
 * A task that asks the server to repair noise in a resource within a project, and turns the reply
 * into a listener call. onStart sends a POST, parses the JSON body into EditPictureResponseBean,
 * and maps its code to a call: success, mask too large, or failure. Transport failures are posted
 * to the main thread. Parsed replies call the listener on whatever thread the HTTP client uses to
 * deliver the response.
 */
package cn.mivovia.elephantclip.ui.editing.task;

import cn.mivovia.elephantclip.http.CheckLoginHttpRequestCallback;
import cn.mivovia.elephantclip.ui.editing.http.NoiseRepairHttpEvent;
import cn.mivovia.elephantclip.ui.editing.picture.bean.EditPictureResponseBean;
import cn.mivovia.elephantclip.ui.editing.picture.inpainting.callback.IPictureRepairListener;

import com.alibaba.fastjson.JSON;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import http.request.HttpClient;
import http.request.HttpEvent;
import app.task.ThreadPoolUtil;
import app.util.CommonUtil;
import app.util.Logger;

public class NoiseRepairTask extends BaseTask {

    public String resourceId;
    public String projectId;
    public IPictureRepairListener mListener;

    public NoiseRepairTask(String resourceId, String projectId, IPictureRepairListener mListener) {
        this.resourceId = resourceId;
        this.projectId = projectId;
        this.mListener = mListener;
    }

    @Override
    public String getTaskTag() {
        return "NoiseRepairTask";
    }

    @Override
    public void onStart() {
        // Resource and project ids go into the event; getTaskTag is used only as the log tag.
        HttpEvent httpEvent = new NoiseRepairHttpEvent(resourceId, projectId);
        httpEvent.setMethod("POST");
        HttpClient.getInstance().request(httpEvent, new CheckLoginHttpRequestCallback() {

            @Override
            public void onResponseSuccess(Object result) {
                String data = (String) result;
                EditPictureResponseBean editPictureResponseBean = JSON.parseObject(data, EditPictureResponseBean.class);
                if (editPictureResponseBean == null) {
                    // An unparsable or empty body is reported as code 1 with no message.
                    mListener.onRepairFailed(1, null);
                    return;
                }

                // Codes "105" and "106" both mean the mask is too large. Any other code except "1"
                // becomes failure code 1 with the server's message; for example, "7" with msg
                // "busy" gives onRepairFailed(1, "busy").
                if (CommonUtil.equalsSafe(editPictureResponseBean.getCode(), "105") || CommonUtil.equalsSafe(editPictureResponseBean.getCode(), "106")) {
                    mListener.onMaskTooLarge();
                } else if (!CommonUtil.equalsSafe(editPictureResponseBean.getCode(), "1")) {
                    mListener.onRepairFailed(1, editPictureResponseBean.getMsg());
                } else {
                    Logger.debug(getTaskTag(), "startEditHandle onSuccess result = " + data);
                    mListener.onRepairSuccess(editPictureResponseBean);
                }
            }

            @Override
            public void onFailed(final int i, final String s) {
                Logger.error(getTaskTag(), "onFailed i = " + i + " ,s=" + s);
                if (mListener != null) {
                    // Only failures are posted to the main thread, and only when a listener
                    // exists; the code and message from the client are passed through unchanged.
                    ThreadPoolUtil.postMain(new Runnable() {
                        public void run() {
                            mListener.onRepairFailed(i, s);
                        }
                    });
                }
            }
        });
    }
}
