/*
 * Opens the video picker from its entry row once the storage permission check passes.
 */
package app.ui.home;

import android.view.View;

public class PickVideoClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public PickVideoClickListener(HomeFragment instance) {
        fragment = instance;
    }

    @Override
    public void onClick(View v) {
        boolean isRequest = true;
        // onRequestPermissionsResult maps 10086 back to goToPickVideo, so a later grant still
        // opens the picker.
        int requestCode = 10086;
        boolean isPassPermission = fragment.checkUserPermission(isRequest, requestCode);
        if (isPassPermission) {
            fragment.goToPickVideo();
        }
    }
}
