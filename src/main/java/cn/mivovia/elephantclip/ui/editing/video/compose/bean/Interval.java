/*
 * Time span of one clip in a compose request, ordered by its start stamp alone.
 */
package cn.mivovia.elephantclip.ui.editing.video.compose.bean;

import java.io.Serializable;

public class Interval implements Serializable, Comparable {
    public long startTimeStamp;

    public long endTimeStamp;

    //升序
    @Override
    public int compareTo(Object o) {
        // endTimeStamp plays no part here, so two clips with equal starts compare as 0; passing
        // anything that is not an Interval throws ClassCastException at the cast.
        Long a = startTimeStamp;
        Long b = ((Interval) o).startTimeStamp;
        return a.compareTo(b);
    }
}
