/*
 * Serializable entry for one picture work in a works page, holding project, resource, preview,
 * time and size fields, plus a boolean selection flag for the delete state.
 */
package cn.mivovia.elephantclip.ui.works.bean;

import java.io.Serializable;

/**
 * @Info: 图片作品
 */
public class PictureWorksContent implements Serializable {
    public String projectId;
    public String resourceId;
    public String resourceName;
    public String previewUrl;
    public String updateTime;
    public long size;

    public boolean isDeleteStatusSelected;
}
