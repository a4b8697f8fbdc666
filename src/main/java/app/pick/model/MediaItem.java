/*
 * Mutable record for one selectable picture or video. The constructor keeps the path, duration and
 * size, and selected starts false.
 */
package app.pick.model;

/**
 * 可选择的视频或者图片实体类
 */
public class MediaItem {
    public String path;           // 所在文件路径
    public long duration;     //视频时长 图片为0
    public long size;             //视频图片所占内存空间大小
    public boolean selected;    //是否被选

    public MediaItem(String data, int duration, long size, String displayName, int id) {
        this.path = data;
        this.duration = duration;
        this.size = size;
    }
}
