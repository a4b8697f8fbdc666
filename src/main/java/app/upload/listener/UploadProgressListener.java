/*
 * Receives upload progress with the total size first and the bytes written so far second.
 */
package app.upload.listener;

public interface UploadProgressListener {

    void onProgress(long totalBytes, long bytesWritten);

}
