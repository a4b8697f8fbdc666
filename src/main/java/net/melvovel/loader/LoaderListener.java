/*
 * Callback for a load, with start, error (code and message) and completion events.
 */
package net.melvovel.loader;

public interface LoaderListener {
    void onStart();
    void onError(int errorCode, String errorStr);
    void onComplete();
}
