/*
 * One page of video works, with the same paging fields as the picture page; it is carried as data
 * in VideoWorksResponseBean.
 */
package cn.mivovia.elephantclip.ui.works.bean;

import java.io.Serializable;
import java.util.List;

public class VideoWorksData implements Serializable {
    public int totalPages;
    public int totalElements;
    public int num;
    public boolean first;
    public boolean last;
    public boolean empty;
    public List<VideoWorksContent> content;
}
