/*
 * Handles a tap on one banner page by opening a media picker behind the fragment's
 * storage-permission check, reaching the fragment through the adapter's fragment field.
 */
package app.ui.home;

import android.view.View;

public class BannerPageClickListener implements View.OnClickListener {

    public final HomeFragment.BannerAdapter owner;
    public final int pageIndex;

    public BannerPageClickListener(HomeFragment.BannerAdapter ownerInstance, int index) {
        owner = ownerInstance;
        pageIndex = index;
    }

    @Override
    public void onClick(View v) {
        boolean isRequest = true;
        // Index 2 uses request code 10087 and the picture picker, and any other index uses 10086
        // and the video picker, the same pairs that onRequestPermissionsResult resumes.
        if (pageIndex == 2) {
            int requestCode = 10087;
            boolean isPassPermission = owner.fragment.checkUserPermission(isRequest, requestCode);
            // On false the permission request has already been sent, so the picker can still open
            // later from the permission result.
            if (isPassPermission) {
                owner.fragment.goToPickPicture();
            }
        } else {
            int requestCode = 10086;
            boolean isPassPermission = owner.fragment.checkUserPermission(isRequest, requestCode);
            if (isPassPermission) {
                owner.fragment.goToPickVideo();
            }
        }
    }
}
