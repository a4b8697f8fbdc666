/*
 * Reports a save outcome: the saved file's path, or a reason for the failure.
 */
package app.picture.save;

public interface SaveCallback {

    void onSaved(String path);

    void onFailed(String reason);
}
