/*
 * One item to delete, given by project id and type; BatchDeleteWorksHttpEvent sends a list of
 * these.
 */
package cn.mivovia.elephantclip.ui.works.bean;

import java.io.Serializable;

/**
 * @Info: 删除作品
 */
public class WorksDeleteBean implements Serializable {
    public String projectId;
    public String type;
}
