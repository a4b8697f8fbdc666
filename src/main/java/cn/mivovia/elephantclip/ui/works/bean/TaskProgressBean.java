/*
 * Progress of one task, keyed by a numeric id, with rate and status kept as strings.
 */
package cn.mivovia.elephantclip.ui.works.bean;

import java.io.Serializable;

public class TaskProgressBean implements Serializable {
    public int id;
    public String rate;
    public String status;
}
