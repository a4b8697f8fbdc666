package cn.mivovia.elephantclip.ui.editing.video.dewatermark.bean;

import java.io.Serializable;

/**
 * 水印移除，查询，返回体，正在处理中
 */
public class DeWatermarkWorkingBean implements Serializable {

    /** 水印处理的总步骤数 */
    public String totalStage;
    /** 当前的处理过程，第3步，or 第1步 等 */
    public String nowStage;
    /** 当前处理过程的消息 */
    public String nowStageMsg;
    /** 进度 */
    public String rate;

}
