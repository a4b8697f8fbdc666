/*
 * Downloads files over HTTP into the DCIM Camera folder and asks the server how many free
 * downloads remain. download enqueues an OkHttp call whose callback streams the body to disk,
 * reporting percent progress and then success or failure to a DownloadListener; those calls arrive
 * on OkHttp's background thread, not the main thread. getDownloadFreeCount sends a POST event
 * through HttpClient, and FreeCountResponseHandler turns the reply into a FreeCountCallback
 * result. One lazily created instance shares the HTTP client and the cached save directory.
 */
package app.download;

import android.os.Environment;

import cn.mivovia.elephantclip.http.HttpFactory;
import cn.mivovia.elephantclip.ui.download.http.DownLoadFreeCountHttpEvent;

import http.request.HttpClient;
import http.request.HttpEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    public static FileDownloader instance;

    /**
     * Resolved once when the class loads, and every save directory is built under it.
     */
    public static final String DCIM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    public final OkHttpClient httpClient = HttpFactory.DEFAULT_HTTP_CLIENT;
    public File saveDir;

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    /**
     * Asks the server how many free downloads are left; the answer reaches the callback.
     */
    public void getDownloadFreeCount(FreeCountCallback callback) {
        HttpEvent freeCountEvent = new DownLoadFreeCountHttpEvent();
        freeCountEvent.setMethod("POST");
        HttpClient.getInstance().request(freeCountEvent, new FreeCountResponseHandler(this, callback));
    }

    public interface FreeCountCallback {

        void onSuccess(int count);

        void onFailed();

    }

    public interface DownloadListener {

        void onDownloading(int progress);

        void onDownloadFailed();

        void onDownloadSuccess();

    }

    public void download(
            String url,
            String fileName,
            DownloadListener listener) {
        // A malformed url makes the builder throw here, before any listener call.
        Request request = new Request.Builder().url(url).build();

        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buffer = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                long total = 0;
                long current = 0;

                try {
                    is = response.body().byteStream();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    total = response.body().contentLength();

                    // A file with the same name is overwritten, because FileOutputStream truncates
                    // it.
                    File file = new File(ensureSaveDir(), fileName);
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        current += len;
                        // Percent of the declared length, reported after each read of up to 2048
                        // bytes; for example, 1024 of 4096 bytes gives 25.
                        int progress = (int) (current * 1.0f / total * 100);
                        listener.onDownloading(progress);
                    }
                    fos.flush();

                    // Success is reported only for an HTTP success status; an error page body is
                    // not saved as the file.
                    listener.onDownloadSuccess();

                } catch (Exception e) {
                    // Any exception in the try, whether from the status check, the body or the
                    // file, ends in onDownloadFailed.
                    listener.onDownloadFailed();
                } finally {
                    // Close errors are ignored so that a failure on one stream still lets the
                    // other one close.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    // Downloads are stored in DCIM/Camera, created on first use.
    public File ensureSaveDir() {
        // A cached folder that has since been deleted is rebuilt, so a later download creates it
        // again.
        if (saveDir == null || !saveDir.exists()) {
            saveDir = new File(DCIM_PATH, "Camera");
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }

        return saveDir;
    }
}
