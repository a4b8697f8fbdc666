/*
 * Status of one compose job as parsed from a progress reply; every field is kept as a raw string.
 */
package cn.mivovia.elephantclip.ui.editing.video.compose.bean;

import java.io.Serializable;

public class VideoComposeStatusBean implements Serializable {

    public String format;

    public String resourceId;

    /**
     * The progress task parses this to an int, using 0 when it is missing or not a number.
     */
    public String rate;

    public String previewUrl;

    /**
     * 主要状态 排队：queuing 工作：working 完成：success
     */
    public String status;

    public String size;

    public String type;
}
