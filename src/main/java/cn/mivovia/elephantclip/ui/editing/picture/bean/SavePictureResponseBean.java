/*
 * Parsed reply to a picture save; its data holds the saved resource id.
 */
package cn.mivovia.elephantclip.ui.editing.picture.bean;

import cn.mivovia.elephantclip.http.BaseHttpResponseBean;

/**
 * 保存图片返回实体
 */
public class SavePictureResponseBean extends BaseHttpResponseBean {
    public SaveImageData data;
}
