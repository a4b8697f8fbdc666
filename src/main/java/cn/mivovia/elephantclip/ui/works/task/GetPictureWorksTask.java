/*
 * Loads one page of picture works, ten items per page, with a GET request and passes the content
 * list to an IGetPictureWorksListener. Every success or failure callback gets page > 0, so the
 * listener can tell a load-more from a first load. An empty list signals the end of data when
 * paging further, but on the first page it counts as a failure. Empty bodies, a null bean or data,
 * JSON errors and transport errors are all reported as failures.
 */
package cn.mivovia.elephantclip.ui.works.task;

import cn.mivovia.elephantclip.ui.works.bean.PictureWorksData;
import cn.mivovia.elephantclip.ui.works.bean.PictureWorksResponseBean;
import cn.mivovia.elephantclip.ui.works.callback.IGetPictureWorksListener;
import cn.mivovia.elephantclip.ui.works.http.GetPictureWorksHttpEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import http.request.HttpClient;
import http.request.HttpCallback;
import app.util.CommonUtil;
import app.util.Logger;

/**获取图片作品*/
public class GetPictureWorksTask extends BaseTask {

    public static final String TAG = "GetPictureWorksTask";

    public IGetPictureWorksListener mListener;
    /**
     * Zero-based page index: 0 is the first load, and any larger value is a load-more.
     */
    public int page = 0;

    public GetPictureWorksTask(int page, IGetPictureWorksListener listener) {
        this.page = page;
        this.mListener = listener;
    }

    @Override
    public void onStart() {

        GetPictureWorksHttpEvent event = new GetPictureWorksHttpEvent();
        event.setPageNum(page);
        // The page size is fixed, so page n covers items 10n to 10n+9 of the full list.
        event.setPageSize(10);
        event.setMethod("GET");
        HttpClient.getInstance().request(event, new HttpCallback() {

            @Override
            public void onSuccess(Object arg) {
                String response = (String) arg;
                Logger.info(getTaskTag(), "onResponseSuccess");

                if (CommonUtil.isEmpty(response)) {
                    Logger.warn(getTaskTag(), "onResponseSuccess but response is null");
                    // An empty body on page 0 reports onGetPictureWorksFailed(false); on a later
                    // page it reports true.
                    mListener.onGetPictureWorksFailed(page > 0);
                    return;
                }

                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // A JSONException from either parsing step lands in the catch below and fails
                    // this page.
                    PictureWorksResponseBean bean = JSON.toJavaObject(jsonObject, PictureWorksResponseBean.class);
                    if (bean == null) {
                        Logger.warn(getTaskTag(), "onResponseSuccess but bean is null");
                        mListener.onGetPictureWorksFailed(page > 0);
                        return;
                    }

                    PictureWorksData pictureWorksData = bean.data;
                    if (pictureWorksData == null) {
                        Logger.warn(getTaskTag(), "onResponseSuccess but pictureWorksData is null");
                        mListener.onGetPictureWorksFailed(page > 0);
                        return;
                    }

                    // Example: page 0 with no items calls onGetPictureWorksFailed(false), while
                    // page 3 with no items calls onGetPictureWorksEnd, so a load-more past the
                    // last page stops paging and is not shown as an error.
                    if (PayResultActivity.Utils.isEmpty(pictureWorksData.content)) {
                        Logger.warn(getTaskTag(), "onResponseSuccess but list is empty");
                        if (page > 0) {
                            mListener.onGetPictureWorksEnd();
                        } else {
                            mListener.onGetPictureWorksFailed(false);
                        }
                        return;
                    }

                    mListener.onGetPictureWorksSuccess(page > 0, pictureWorksData.content);
                } catch (JSONException e) {
                    mListener.onGetPictureWorksFailed(page > 0);
                }
            }

            @Override
            public void onFailed(int code, String error) {
                Logger.warn(getTaskTag(), "onFailed " + error);
                // The numeric code is ignored; the flag still follows page > 0.
                mListener.onGetPictureWorksFailed(page > 0);
            }
        });
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }
}
