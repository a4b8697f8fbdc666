/*
 * Downloads one URL into a local file, run entirely from onStart: it follows at most one 302
 * redirect, sends a second request only to read the length, then opens a ranged request from the
 * saved offset and streams 8 KB chunks into a RandomAccessFile. Progress, completion and failure
 * go to the DownLoadCallback given at construction. mFileInfo carries the size and byte offset
 * between these steps. Calling setDownLoadStatus(PAUSE) stops the loop before the next write, and
 * downloadLocation is left at the count of bytes written so a later run on the same task can
 * resume.
 */
package com.calnolor.wheat.download;

import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;
import com.calnolor.wheat.download.api.DownLoadConstants$DownLoadStatus;
import com.calnolor.wheat.download.bean.DownloadInfo;
import com.calnolor.wheat.download.file.FileInfo;

import app.util.CommonUtil;
import app.util.Logger;
import app.modules.common.download.api.DownLoadCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadTask extends BaseTask {

    /**
     * Progress record: id, URL and path are fixed at construction, size comes from the reported
     * length, and downloadLocation is both the resume offset and the number of bytes written so
     * far.
     */
    public FileInfo mFileInfo;
    public DownloadInfo info;
    public DownLoadCallback mCallBack;
    /**
     * Null until setDownLoadStatus is called; only PAUSE is acted on, checked once per chunk.
     */
    public DownLoadConstants$DownLoadStatus status;

    public DownloadTask(DownloadInfo info, DownLoadCallback callback) {
        this.info = info;
        this.mCallBack = callback;
        this.mFileInfo = new FileInfo();
        // URL and absolute path are joined with no separator, so the same URL saved to two files
        // gives two different ids.
        this.mFileInfo.id = info.url + info.file.getAbsolutePath();
        this.mFileInfo.downloadUrl = info.url;
        this.mFileInfo.filePath = info.file.getAbsolutePath();
    }

    private void startDownLoad() {
        String downURL = info.url;
        long totalSize = 0;
        // 得到跳转后的地址
        try {
            URL theUrl = new URL(downURL);
            HttpURLConnection conn = CommonUtil.openHttpConnection(theUrl);
            if (conn != null) {
                conn.setRequestMethod("GET");
                conn.connect();
                // Only a 302 is followed, and only one hop; other redirect codes or a failed probe
                // keep the original URL.
                int code = conn.getResponseCode();
                // http应答码为302时进行重定向
                if (HttpURLConnection.HTTP_MOVED_TEMP == code) {
                    downURL = conn.getHeaderField("Location");
                }
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 获得文件总长度
        try {
            // A second GET on the possibly redirected URL, used only to read Content-Length.
            URL theUrl = new URL(downURL);
            HttpURLConnection conn = CommonUtil.openHttpConnection(theUrl);
            conn.setRequestMethod("GET");
            conn.connect();
            // getContentLength returns -1 when the length is unknown or above Integer.MAX_VALUE,
            // and a failed probe leaves 0; both reach the check below.
            totalSize = conn.getContentLength();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no usable length, any existing target file is deleted and onFail is reported before
        // any data is fetched.
        if (totalSize <= 0) {
            if (info.file.exists()) {
                info.file.delete();
            }

            Logger.warn(getTaskTag(), "startDownLoad totalSize < 0 return");
            mCallBack.onFail();
            return;
        }

        mFileInfo.size = totalSize;

        RandomAccessFile accessFile = null;
        HttpURLConnection actualURLConnection = null;
        InputStream is = null;
        try {
            // In "rwd" mode each write reaches the device before returning, so the bytes are
            // stored before downloadLocation counts them.
            accessFile = new RandomAccessFile(info.file, "rwd");
            // 跳过已下载的字节
            accessFile.seek(mFileInfo.downloadLocation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // 从已下载的位置开始请求文件
            actualURLConnection = CommonUtil.openHttpConnection(new URL(downURL));
            actualURLConnection.setConnectTimeout(10000);
            actualURLConnection.setRequestProperty("Connection", "Keep-Alive");
            actualURLConnection.setReadTimeout(10000);
            // Requests from the saved offset to the end; on a first run this is "bytes=0-".
            actualURLConnection.setRequestProperty("Range", "bytes=" + mFileInfo.downloadLocation + "-");
            actualURLConnection.connect();
            // A server that ignores the range sends the whole file, so writing restarts at zero.
            if (mFileInfo.downloadLocation > 0
                    && actualURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                mFileInfo.downloadLocation = 0;
                accessFile.seek(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (accessFile != null) {
                    accessFile.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            if (actualURLConnection != null) {
                actualURLConnection.disconnect();
            }
            // A failed connect closes what was opened and reports onFail, leaving the bytes
            // already in the file in place.
            mCallBack.onFail();
            return;
        }

        try {
            is = actualURLConnection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileInfo fileInfo = mFileInfo;
        DownLoadCallback callback = mCallBack;
        byte[] buffer = new byte[8192];
        int length = -1;
        try {
            while ((length = is.read(buffer)) != -1) {
                // 已暂停则停止下载
                if (DownLoadConstants$DownLoadStatus.PAUSE == getStatus()) {
                    fileInfo.downLoadStatus = DownLoadConstants$DownLoadStatus.PAUSE;
                    actualURLConnection.disconnect();
                    accessFile.close();
                    is.close();
                    return;
                }

                accessFile.write(buffer, 0, length);
                fileInfo.downloadLocation += length;
                // Float division keeps the fraction: 4096 of 8192 bytes gives 0.5, which the "0%"
                // pattern renders as "50%".
                String percent = new DecimalFormat("0%").format(fileInfo.downloadLocation / (float) fileInfo.size);

                // onProgress receives the size of this chunk, not the running total.
                callback.onProgress(length, percent);
            }
            // Fires when the stream ends, without comparing downloadLocation to size.
            callback.onComplete();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("HttpClient", "processDownLoad Exception e: = " + e.getMessage());
            callback.onFail();
        } finally {
            try {
                if (accessFile != null) {
                    accessFile.close();
                }
                if (is != null) {
                    is.close();
                }
                actualURLConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        startDownLoad();
    }

    public DownLoadConstants$DownLoadStatus getStatus() {
        return status;
    }

    public void setDownLoadStatus(DownLoadConstants$DownLoadStatus downLoadStatus) {
        this.status = downLoadStatus;
    }

    @Override
    public String getTaskTag() {
        // Tag used in the log message when the length check fails.
        return "DownloadTask";
    }
}
