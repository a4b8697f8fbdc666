/*
 * Download states; DownloadTask checks PAUSE, FileInfo starts at LOADING.
 */
package com.calnolor.wheat.download.api;

public enum DownLoadConstants$DownLoadStatus {

    WAIT, PREPARE, LOADING, PAUSE, COMPLETE, FAIL,
}
