/*
 * Selected rectangle given by its top-left and bottom-right corners, sent as location when
 * subtitle extraction starts.
 */
package cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean;

import java.io.Serializable;

/**
 * 选取区域的坐标
 */
public class Location implements Serializable {

    public Integer lux; //左上角的x坐标
    public Integer luy; //左上角的y坐标
    public Integer rbx; //右下角的x坐标
    public Integer rby; //右下角的y坐标

}
