/*
 * Checks that a picture whose upload fails leaves the picker as it was. The only listed media file
 * holds random bytes. After it is picked and confirmed, the failure toast must appear, the
 * progress dialog must be closed, the activity must stay open and no other screen may start.
 */
package cn.mivovia.elephantclip.ui.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import cn.mivovia.elephantclip.R;
import host.DeviceMedia;
import host.Phone;

/** The picture picker: the device's pictures, and an upload that fails. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturePickTest {

    @Test
    public void aPictureThatCannotBeUploadedLeavesThePickerOpen() throws Exception {
        // Called for its effect before the picker starts; the returned server is not needed here.
        Phone.server();
        // A file the media store lists as a picture, but whose bytes are no picture.
        File broken = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "broken.png");
        byte[] junk = new byte[4096];
        // The fixed seed gives the same 4096 bytes on every run.
        new Random(2).nextBytes(junk);
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(junk);
        }
        // Clearing first makes this file the only media entry, which the check for exactly one
        // list child relies on.
        DeviceMedia.clear();
        DeviceMedia.addPicture(broken);

        PicturePickActivity pick = Phone.start(PicturePickActivity.class, null);
        // The list fills asynchronously, so its child count is polled rather than read once.
        assertTrue(Phone.waitUntil(() -> pick.pictureListView.getChildCount() == 1, 5000));
        assertEquals(broken.getPath(), pick.pictureList.get(0).path);
        pick.pictureListView.getChildAt(0).performClick();
        pick.mConfirmTextView.performClick();

        String failed = pick.getString(R.string.toast_video_upload_failed);
        // The message is read from the custom view's id_message. The wait allows up to 10 seconds
        // for the failed upload to be reported.
        assertTrue(Phone.waitUntil(() -> ShadowToast.getLatestToast() != null && failed.equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.id_message)).getText().toString()), 10000));
        assertFalse(pick.dialog.isShowing());
        assertFalse(pick.isFinishing());
        // getNextStartedActivity returns null when nothing was started, which shows the failure
        // did not move on to another screen.
        assertNull(shadowOf(pick).getNextStartedActivity());
    }
}
