/*
 * Serializable progress record for one download: DownloadTask fills id, URL and path on
 * construction, sets size from the reported length, and adds each written chunk to
 * downloadLocation.
 */
package com.calnolor.wheat.download.file;

import com.calnolor.wheat.download.api.DownLoadConstants$DownLoadStatus;

import java.io.Serializable;

public class FileInfo implements Serializable {


    public String id;

    public String downloadUrl;

    /**
     * Starts as LOADING; DownloadTask changes it only to PAUSE.
     */
    public DownLoadConstants$DownLoadStatus downLoadStatus = DownLoadConstants$DownLoadStatus.LOADING;

    public String filePath;


    public long size;

    public long downloadLocation;

    @Override
    public String toString() {
        return "FileInfo{" +
                "id='" + id + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", filePath='" + filePath + '\'' +
                ", size=" + size +
                ", downloadLocation=" + downloadLocation +
                '}';
    }
}
