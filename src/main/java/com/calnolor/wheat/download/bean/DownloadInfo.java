package com.calnolor.wheat.download.bean;

import java.io.File;

/**
 * One download request: the address to fetch and the local file to write it to.
 */
public class DownloadInfo {

    /**
     * Address to fetch; nothing in this class checks it or file for null.
     */
    public String url;

    public File file;
}
