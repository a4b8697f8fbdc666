/*
 * One page of picture works, with paging counters, first, last and empty flags, and the page's
 * content list; it is carried as data in PictureWorksResponseBean.
 */
package cn.mivovia.elephantclip.ui.works.bean;

import java.io.Serializable;
import java.util.List;

public class PictureWorksData implements Serializable {
    public int totalPages;
    public int totalElements;
    public int num;
    public boolean first;
    public boolean last;
    public boolean empty;
    public List<PictureWorksContent> content;

}
