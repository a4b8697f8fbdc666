/*
 * Reply envelope from the compose progress endpoint, with the job status in data.
 */
package cn.mivovia.elephantclip.ui.editing.video.compose.bean;

import java.io.Serializable;

public class VideoComposeResponseBean implements Serializable {

    public String code;

    public String msg;

    public VideoComposeStatusBean data;
}
