/*
 * Holds the feedback screen's result callback and provides SuggestVmCallback, an adapter that
 * forwards task results to it.
 */
package cn.mivovia.elephantclip.ui.suggest.vm;

import cn.mivovia.elephantclip.ui.suggest.callback.ISuggestCallback;

import net.melvovel.proxy.BaseViewModel;

public class SuggestViewModel extends BaseViewModel {

    public ISuggestCallback suggestCallback;

    /**
     * 构造器
     */
    public SuggestViewModel() {

    }

    /**
     * 继承ISuggestCallback，转发流程处理结果
     */
    public class SuggestVmCallback implements ISuggestCallback {

        public SuggestVmCallback() {

        }

        @Override
        public void onSuggestFailed() {
            // As an inner class it reads suggestCallback when the result arrives, so it reaches
            // whatever callback is stored at that moment.
            suggestCallback.onSuggestFailed();
        }

        @Override
        public void onSuggestSuccess() {
            suggestCallback.onSuggestSuccess();
        }
    }
}
