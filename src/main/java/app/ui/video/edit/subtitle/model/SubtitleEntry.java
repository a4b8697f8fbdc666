/*
 * Plain data holder for one subtitle: start and end times as strings, location, content, name and
 * path.
 */
package app.ui.video.edit.subtitle.model;

import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.Location;

public class SubtitleEntry {
    public String startTime;
    public String endTime;
    //字幕所在的原始坐标
    public Location location;
    public String content;

    public String name;
    public String path;
}
