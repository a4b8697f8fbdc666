/*
 * Top-level status reply; the polling task reads only data and counts a null data as a failed
 * poll.
 */
package cn.mivovia.elephantclip.ui.editing.video.dewatermark.bean;

import java.io.Serializable;

/**
 * 水印移除，查询，返回体
 */
public class DeWatermarkResponseBean implements Serializable {

    public String code;
    public String msg;
    public DeWatermarkStatusBean data;
}
