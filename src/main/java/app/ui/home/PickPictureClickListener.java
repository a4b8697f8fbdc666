/*
 * Opens the picture picker from its entry row once the storage permission check passes.
 */
package app.ui.home;

import android.view.View;

public class PickPictureClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public PickPictureClickListener(HomeFragment instance) {
        fragment = instance;
    }

    @Override
    public void onClick(View v) {
        boolean isRequest = true;
        // onRequestPermissionsResult maps 10087 back to goToPickPicture, so a later grant still
        // opens the picker.
        int requestCode = 10087;
        boolean isPassPermission = fragment.checkUserPermission(isRequest, requestCode);
        if (isPassPermission) {
            fragment.goToPickPicture();
        }
    }
}
