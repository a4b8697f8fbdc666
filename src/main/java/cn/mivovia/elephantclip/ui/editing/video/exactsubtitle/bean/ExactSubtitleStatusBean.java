/*
 * Status part of a subtitle result: status string, rate as text, project id and the extracted
 * entries.
 */
package cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 提取字幕结果Body
 */
public class ExactSubtitleStatusBean implements Serializable {

    public String status;
    public String rate;
    public String projectId;
    public List<ExactSubtitleContentBean> content;

}
