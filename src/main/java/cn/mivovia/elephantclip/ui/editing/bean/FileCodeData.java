/*
 * Serializable holder for one file's preview address, resolution, size, resource id and type,
 * nested as data in UpLoadResponseBean.
 */
package cn.mivovia.elephantclip.ui.editing.bean;

import java.io.Serializable;

public class FileCodeData implements Serializable {

    /**
     * 下载地址
     */
    public String previewUrl;
    /**
     * 分辨率
     */
    public String resolution;
    /**
     * 文件大小
     */
    public long size;
    /**
     * 资源id，任务id
     */
    public String resourceId;
    /**
     * 文件类型
     */
    public String type;
}
