package app.modules.common.download.api;

/**
 * Progress and end result of one download; onComplete or onFail ends it.
 */
public interface DownLoadCallback {

    /**
     * @param length  bytes written by the latest chunk
     * @param percent share of the whole file written so far, formatted like "25%"
     */
    void onProgress(long length, String percent);

    void onComplete();

    /**
     * Ends the download without a usable file.
     */
    void onFail();
}
