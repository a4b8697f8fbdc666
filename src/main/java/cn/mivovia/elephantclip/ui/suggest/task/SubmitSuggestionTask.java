/*
 * Sends one feedback text as a SubmitSuggestHttpEvent and maps the HTTP outcome onto
 * ISuggestCallback. The constructor stores the text and the callback; onStart builds the event
 * from them and hands it to the shared HttpClient.
 */
package cn.mivovia.elephantclip.ui.suggest.task;

import cn.mivovia.elephantclip.ui.suggest.callback.ISuggestCallback;
import cn.mivovia.elephantclip.ui.suggest.http.SubmitSuggestHttpEvent;

import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import http.request.HttpCallback;
import http.request.HttpClient;

public class SubmitSuggestionTask extends BaseTask {

    /**
     * 日志
     */
    public static final String TAG = "SubmitSuggestionTask";

    /**
     * 意见
     */
    public String suggest;

    /**
     * 回调
     */
    public ISuggestCallback suggestCallback;

    public SubmitSuggestionTask(String suggest, ISuggestCallback callback) {
        this.suggest = suggest;
        this.suggestCallback = callback;
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    @Override
    public void onStart() {
        SubmitSuggestHttpEvent httpEvent = new SubmitSuggestHttpEvent();
        httpEvent.setContent(suggest);
        HttpClient.getInstance().request(httpEvent, new HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // The response body is ignored, so any success response counts as a submitted
                // suggestion.
                suggestCallback.onSuggestSuccess();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // The error code and message are dropped; the callback only learns that the
                // submission failed.
                suggestCallback.onSuggestFailed();
            }
        });
    }
}
