/*
 * Callbacks reporting success or failure of one file chunk's upload, by index.
 */
package app.upload.listener2;

public interface FileChunkUploadListener {
    void onFileChunkUploadSuccess(int index);

    void onFileChunkUploadFailed(int index);
}
