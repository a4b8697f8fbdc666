/*
 * Builds the merge request sent after a file's chunks are on the server. It uses the base URL, and
 * the merge path carries the file key and format as query parameters.
 */
package cn.mivovia.elephantclip.ui.editing.video.upload.http;

import cn.mivovia.elephantclip.http.APIStore;

import wheat.lang.text.util.FormatLog;
import http.request.HttpEvent;

/**
 * FileMerge 后台主服务
 */
public class FileMergeHttpEvent extends HttpEvent {
    /**
     * 文件名+MD5信息
     */
    public String fileNameWithMD5;

    /**
     * 文件格式
     */
    public String format;

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        return FormatLog.newBuilder("upload-file-service/api/v05/upload/merge")
                .append(getParams())
                .toString();
    }

    /**
     * 获取拼接在url中的参数
     *
     * @return 参数信息
     */
    private String getParams() {
       // For key "abc" and format "mp4", this yields "?fileNameWithMD5=abc&format=mp4". Both
       // values are appended as they are, with no encoding step.
       return FormatLog.newBuilder("?fileNameWithMD5=")
                .append(getFileNameWithMD5())
                .append("&format=")
                .append(getFormat())
                .toString();
    }

    public String getFileNameWithMD5() {
        return fileNameWithMD5;
    }

    public void setFileNameWithMD5(String fileNameWithMD5) {
        this.fileNameWithMD5 = fileNameWithMD5;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
