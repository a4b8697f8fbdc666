/*
 * Status part of the query reply: the status string picks which of success or working the polling
 * task reads, and it never reads queuing.
 */
package cn.mivovia.elephantclip.ui.editing.video.dewatermark.bean;

import java.io.Serializable;

/**
 * 水印移除，查询，返回体，状态
 */
public class DeWatermarkStatusBean implements Serializable {

    public String status;
    public DeWatermarkSuccessBean success;
    public DeWatermarkWorkingBean working;
    public DeWatermarkQueuingBean queuing;
}
