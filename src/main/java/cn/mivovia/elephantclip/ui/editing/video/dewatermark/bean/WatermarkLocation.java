/*
 * Region to clear, held as four integer coordinates plus an optional time range;
 * StartDeWatermarkHttpEvent sends a list of these as locations.
 */
package cn.mivovia.elephantclip.ui.editing.video.dewatermark.bean;

import java.io.Serializable;

/**
 * 去水印组件，只需要扣选区域，如果要带上时间戳，就传
 */
public class WatermarkLocation implements Serializable {

    public Integer luy;
    public Integer rdx ;
    public Integer rdy;
    public Integer lux;

    public Long startTimestamp;
    public Long endTimestamp;
}
