/*
 * Serializable result of a picture edit: the image together with its project and resource ids.
 */
package cn.mivovia.elephantclip.ui.editing.picture.bean;

import java.io.Serializable;

public class EditImageData implements Serializable {

    public String image;
    public String projectId;
    public String resourceId;
}
