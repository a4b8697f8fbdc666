/*
 * One region sent to the removal endpoint: integer coordinates lux, luy, rbx and rby, with start
 * and end timestamps held as text.
 */
package cn.mivovia.elephantclip.ui.editing.video.removesubtitle.bean;

import java.io.Serializable;

public class LocationItem implements Serializable {
    public int lux;
    public int luy;
    public int rbx;
    public int rby;
    public String startTimestamp;
    public String endTimestamp;
}
