/*
 * Declares no methods, so it only serves as a type.
 */
package app.ui.video.edit.callback;

public interface EditCallback {
}
