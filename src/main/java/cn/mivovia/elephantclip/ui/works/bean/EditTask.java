/*
 * Serializable record of one edit task, holding its id, type, status and params as strings.
 */
package cn.mivovia.elephantclip.ui.works.bean;

import java.io.Serializable;

public class EditTask implements Serializable {
    public String taskId;
    public String taskType;
    public String taskStatus;
    public String params;
}
