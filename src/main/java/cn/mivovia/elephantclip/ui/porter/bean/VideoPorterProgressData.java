/*
 * Holds the data object of a progress poll reply: rate, resource id, status and preview URL.
 */
package cn.mivovia.elephantclip.ui.porter.bean;

import java.io.Serializable;

/**
 * 视频搬运进度返回Body json对应JavaBean
 *
 */
public class VideoPorterProgressData implements Serializable {

    public int rate;
    public String resourceId;
    public String status;
    public String previewUrl;

}
