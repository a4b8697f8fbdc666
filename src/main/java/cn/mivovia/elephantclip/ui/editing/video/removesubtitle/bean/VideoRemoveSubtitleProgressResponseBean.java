/*
 * Top-level progress reply; the poller accepts it only when code equals 1 and data is present.
 */
package cn.mivovia.elephantclip.ui.editing.video.removesubtitle.bean;

import java.io.Serializable;

public class VideoRemoveSubtitleProgressResponseBean implements Serializable {

    public int code;
    public Data data;
    public String msg;
}
