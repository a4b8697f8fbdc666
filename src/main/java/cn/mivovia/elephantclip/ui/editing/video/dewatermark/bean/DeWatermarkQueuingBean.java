package cn.mivovia.elephantclip.ui.editing.video.dewatermark.bean;

import java.io.Serializable;

/**
 * 水印移除，查询，返回体，排队
 */
public class DeWatermarkQueuingBean implements Serializable {

    /** 排队位置 */
    public String seat ;
}
