/*
 * Payload of a progress reply: a fractional rate, result URLs, project and resource ids, and a
 * status text.
 */
package cn.mivovia.elephantclip.ui.editing.video.removesubtitle.bean;

import java.io.Serializable;

public class Data implements Serializable {

    public double rate;
    public String originUrl;
    public String previewUrl;
    public String projectId;
    public String status;
    public String resourceId;

}
