/*
 * One mask image, held as base64 text, with a start and end time; StartDeWatermarkHttpEvent sends
 * a list of these under mask.
 */
package cn.mivovia.elephantclip.ui.editing.video.dewatermark.bean;

import java.io.Serializable;

/**
 * 水印移除，蒙版
 */
public class WaterMarkBitMap implements Serializable {

    /** base64 之后的图片 */
    public String imgMask;

    /** 毫秒 */
    public Long startTimestamp;

    public Long endTimestamp;
}
