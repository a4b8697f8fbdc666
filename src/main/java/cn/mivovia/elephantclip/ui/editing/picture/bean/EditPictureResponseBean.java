package cn.mivovia.elephantclip.ui.editing.picture.bean;

import cn.mivovia.elephantclip.http.BaseHttpResponseBean;

/**
 * Picture-edit response that adds EditImageData to the fields of BaseHttpResponseBean.
 */
public class EditPictureResponseBean extends BaseHttpResponseBean {

    public EditImageData data;
}
