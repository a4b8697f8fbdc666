package cn.mivovia.elephantclip.ui.editing.picture.bean;

import java.io.Serializable;

/**
 * 保存图片返回实体的data
 */
public class SaveImageData implements Serializable {

    /**
     * 保存到项目后的素材id
     */
    public String resourceId;
}
