/*
 * Serializable output of a video task: the task input, plus the resulting resource's id, name,
 * preview URL and size, with height and width kept as strings.
 */
package cn.mivovia.elephantclip.ui.works.bean;

import java.io.Serializable;

public class VideoResultBean implements Serializable {
    public EditTask taskInput;
    public String resourceId;
    public String resourceName;
    public String previewUrl;
    public String height;
    public String width;
    public long size;
}
