/*
 * Response wrapper whose data is a list of per-task progress entries.
 */
package cn.mivovia.elephantclip.ui.works.bean;

import cn.mivovia.elephantclip.http.BaseHttpResponseBean;

import java.util.List;

public class TasksProgressResponseBean extends BaseHttpResponseBean {
    public List<TaskProgressBean> data;
}
