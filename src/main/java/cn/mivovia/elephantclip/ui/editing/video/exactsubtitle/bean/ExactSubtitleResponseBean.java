/*
 * Top-level body of the subtitle result poll; data carries the status and the extracted entries.
 */
package cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean;

import java.io.Serializable;

/**
 * 提取字幕综合结果Body
 */
public class ExactSubtitleResponseBean implements Serializable {

    public String code;
    public String msg;
    public ExactSubtitleStatusBean data;

}
