/*
 * Body of a success status: the polling task needs status equal to success plus a non-empty
 * previewUrl and resourceId, and never reads originUrl.
 */
package cn.mivovia.elephantclip.ui.editing.video.dewatermark.bean;

import java.io.Serializable;

/**
 * 水印移除，查询，返回体，成功
 */
public class DeWatermarkSuccessBean implements Serializable {

    /** 修复完成之后的文件，要用这个加载播放 */
    public String previewUrl;
    /** 上次原始使用的资源id，唯一，文件名等 */
    public String resourceId ;
    /** 项目id */
    public String projectId;
    /** 状态：  成功或者失败，各种原因，根据服务端定义 */
    public String status;
    public String originUrl;
}
