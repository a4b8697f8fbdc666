/*
 * Holds one extracted subtitle entry: start, end and text, each possibly null.
 */
package cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean;

import java.io.Serializable;

/**
 * 提取字幕处理结果内容Body
 */
public class ExactSubtitleContentBean implements Serializable {
    public Integer start;
    public Integer end;
    public String text;
}
