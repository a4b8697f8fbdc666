/*
 * One time span in which a face appears, with start and end timestamps, a cover frame, and playing
 * and selected flags that start false.
 */
package cn.mivovia.elephantclip.ui.editing.video.faceanalysis.bean;

import java.io.Serializable;

public class FaceTimePeriodBean implements Serializable {

    public long startTimeStamp;
    public long endTimeStamp;
    public String frameCover;
    public boolean isPlaying = false;
    public boolean isSelected = false;
}
