/*
 * Reports the outcome of a feedback submission, failure or success, with no payload.
 */
package cn.mivovia.elephantclip.ui.suggest.callback;

import net.melvovel.proxy.BaseCallback;

public interface ISuggestCallback extends BaseCallback {

    /**
     * 意见提交失败
     */
    void onSuggestFailed();

    /**
     * 意见提交成功
     */
    void onSuggestSuccess();
}
