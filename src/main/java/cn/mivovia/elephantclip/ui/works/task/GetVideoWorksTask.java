/*
 * Loads video works from a paged GET endpoint and either hands a page to an IGetVideoWorksListener
 * or, in refresh mode, finds one work again and reports its updated content. Refresh mode is on
 * when projectIdForUpdate is non-empty. It has to be set through setProjectIdForUpdate before
 * onStart, because onStart, onSuccess and onFailed all branch on it. In that mode the request
 * covers every page loaded so far, starting at page 0, and handleResponseForUpdate handles the
 * reply. In paging mode, page > 0 marks a load-more, and an empty list ends paging or fails the
 * first load.
 */
package cn.mivovia.elephantclip.ui.works.task;

import cn.mivovia.elephantclip.ui.works.bean.VideoWorksContent;
import cn.mivovia.elephantclip.ui.works.bean.VideoWorksData;
import cn.mivovia.elephantclip.ui.works.bean.VideoWorksResponseBean;
import cn.mivovia.elephantclip.ui.works.callback.IGetVideoWorksListener;
import cn.mivovia.elephantclip.ui.works.http.GetVideoWorksHttpEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayResultActivity;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import http.request.HttpClient;
import http.request.HttpCallback;
import app.util.CommonUtil;
import app.util.Logger;

/**获取视频作品*/
public class GetVideoWorksTask extends BaseTask {

    public static final String TAG = "GetVideoWorksTask";

    public IGetVideoWorksListener mListener;
    /**
     * Zero-based page index. In refresh mode it gives how many pages are loaded, not which page to
     * fetch.
     */
    public int page = 0;
    /**
     * A non-empty value switches the task to refreshing the work with this project id; null or
     * empty means normal paging.
     */
    public String projectIdForUpdate;

    public GetVideoWorksTask(int page, IGetVideoWorksListener listener) {
        this.page = page;
        this.mListener = listener;
    }

    /**
     * Looks through the returned list for the item whose projectId equals projectIdForUpdate and
     * reports the first match. An empty body, a null bean or data, an empty list and JSON errors
     * each report onUpdateVideoWorkContentFailed with the same id.
     */
    private void handleResponseForUpdate(String response) {
        Logger.info(getTaskTag(), "handleResponseForUpdate");
        if (CommonUtil.isEmpty(response)) {
            Logger.warn(getTaskTag(), "handleResponseForUpdate but response is null");
            mListener.onUpdateVideoWorkContentFailed(projectIdForUpdate);
            return;
        }

        try {
            JSONObject jsonObject = JSON.parseObject(response);
            VideoWorksResponseBean bean = JSON.toJavaObject(jsonObject, VideoWorksResponseBean.class);
            if (bean == null) {
                Logger.warn(getTaskTag(), "handleResponseForUpdate but bean is null");
                mListener.onUpdateVideoWorkContentFailed(projectIdForUpdate);
                return;
            }

            VideoWorksData videoWorksData = bean.data;
            if (videoWorksData == null) {
                Logger.warn(getTaskTag(), "handleResponseForUpdate but videoWorksData is null");
                mListener.onUpdateVideoWorkContentFailed(projectIdForUpdate);
                return;
            }

            if (PayResultActivity.Utils.isEmpty(videoWorksData.content)) {
                Logger.warn(getTaskTag(), "handleResponseForUpdate but list is empty");
                mListener.onUpdateVideoWorkContentFailed(projectIdForUpdate);
                return;
            }

            // When no item matches, the loop ends and the method returns without calling the
            // listener.
            for (int i = 0; i < videoWorksData.content.size(); i++) {
                VideoWorksContent content = videoWorksData.content.get(i);
                if (CommonUtil.equalsSafe(projectIdForUpdate, content.projectId)) {
                    mListener.onUpdateVideoWorkContentSuccess(projectIdForUpdate, content);
                    // Stops at the first match, so a later item with the same id is never
                    // reported.
                    break;
                }
            }

        } catch (JSONException e) {
            mListener.onUpdateVideoWorkContentFailed(projectIdForUpdate);
        }
    }

    @Override
    public void onStart() {
        GetVideoWorksHttpEvent event = new GetVideoWorksHttpEvent();
        if (CommonUtil.isNotEmpty(projectIdForUpdate)) {
            // 刷新单个作品时从第一页起取回已加载的全部数据
            event.setPageNum(0);
            // Example: with page 2 the request asks for page 0 with size 30, which spans the rows
            // of pages 0, 1 and 2, so the work is found wherever it sits among the loaded rows.
            event.setPageSize(10 * (page + 1));
        } else {
            // Normal paging asks for ten items at index page.
            event.setPageNum(page);
            event.setPageSize(10);
        }
        event.setMethod("GET");
        HttpClient.getInstance().request(event, new HttpCallback() {

            @Override
            public void onSuccess(Object arg) {
                String response = (String) arg;
                Logger.info(getTaskTag(), "onResponseSuccess");

                // In refresh mode the raw body goes to handleResponseForUpdate before the checks
                // below, since that method runs its own checks and reports only through the update
                // callbacks.
                if (CommonUtil.isNotEmpty(projectIdForUpdate)) {
                    handleResponseForUpdate(response);
                    return;
                }

                if (CommonUtil.isEmpty(response)) {
                    Logger.warn(getTaskTag(), "onResponseSuccess but response is null");
                    mListener.onGetVideoWorksFailed(page > 0);
                    return;
                }

                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    VideoWorksResponseBean bean = JSON.toJavaObject(jsonObject, VideoWorksResponseBean.class);
                    if (bean == null) {
                        Logger.warn(getTaskTag(), "onResponseSuccess but bean is null");
                        mListener.onGetVideoWorksFailed(page > 0);
                        return;
                    }

                    VideoWorksData videoWorksData = bean.data;
                    if (videoWorksData == null) {
                        Logger.warn(getTaskTag(), "onResponseSuccess but videoWorksData is null");
                        mListener.onGetVideoWorksFailed(page > 0);
                        return;
                    }

                    // Page 0 with no items calls onGetVideoWorksFailed(false); a later page with
                    // no items calls onGetVideoWorksEnd, which stops further loading.
                    if (PayResultActivity.Utils.isEmpty(videoWorksData.content)) {
                        Logger.warn(getTaskTag(), "onResponseSuccess but list is empty");
                        if (page > 0) {
                            mListener.onGetVideoWorksEnd();
                        } else {
                            mListener.onGetVideoWorksFailed(false);
                        }
                        return;
                    }

                    mListener.onGetVideoWorksSuccess(page > 0, videoWorksData.content);
                } catch (JSONException e) {
                    // Unparsable JSON fails this page, with the flag following page > 0.
                    mListener.onGetVideoWorksFailed(page > 0);
                }
            }

            @Override
            public void onFailed(int code, String error) {
                Logger.warn(getTaskTag(), "onFailed " + error);
                // In refresh mode a transport error reports only the update failure for this id
                // and never onGetVideoWorksFailed.
                if (CommonUtil.isNotEmpty(projectIdForUpdate)) {
                    mListener.onUpdateVideoWorkContentFailed(projectIdForUpdate);
                    return;
                }
                mListener.onGetVideoWorksFailed(page > 0);
            }
        });
    }

    public String getProjectIdForUpdate() {
        return projectIdForUpdate;
    }

    public void setProjectIdForUpdate(String projectIdForUpdate) {
        this.projectIdForUpdate = projectIdForUpdate;
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }
}
