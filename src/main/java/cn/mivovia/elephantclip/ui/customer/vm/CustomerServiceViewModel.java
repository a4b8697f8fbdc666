/*
 * Starts a task that fetches the common-problem list and forwards its result, through the inner
 * VmCallback, to the listener held in faqCallback. faqCallback must be set before the task reports
 * back, because VmCallback calls it without a null check.
 */
package cn.mivovia.elephantclip.ui.customer.vm;

import cn.mivovia.elephantclip.ui.customer.bean.CommonProblem;
import cn.mivovia.elephantclip.ui.customer.callback.ICommonFaqCallback;
import cn.mivovia.elephantclip.ui.customer.task.CommonProblemTask;

import net.melvovel.proxy.BaseViewModel;

import java.util.List;

public class CustomerServiceViewModel extends BaseViewModel {
    public ICommonFaqCallback faqCallback;

    public CommonProblemTask commonProblemTask;

    /** The list is built locally, so the task runs on the caller's thread. */
    public void startGetCommonProblem() {
        // Each call creates a new task and replaces the stored reference.
        commonProblemTask = new CommonProblemTask(new VmCallback());
        commonProblemTask.start();
    }

    public class VmCallback implements ICommonFaqCallback {

        @Override
        public void getFailed() {
            faqCallback.getFailed();
        }

        @Override
        public void getSuccess(List<CommonProblem> list) {
            faqCallback.getSuccess(list);
        }
    }
}
