/*
 * Callback that receives a list of task progress entries; it declares only a success method and no
 * failure method.
 */
package cn.mivovia.elephantclip.ui.works.callback;

import cn.mivovia.elephantclip.ui.works.bean.TaskProgressBean;

import net.melvovel.proxy.BaseCallback;

import java.util.List;

public interface IGetTasksProgressListener extends BaseCallback {
    void onGetTasksProgressSuccess(List<TaskProgressBean> taskProgressList);
}
