/*
 * Robolectric tests for the video picker. tinyVideo writes a small real MP4 built by Media into a
 * temporary folder. pickOnly makes that video the phone's only one, opens the picker from
 * MainActivity, ticks it and returns the picker with the confirm bar shown. The tests check that
 * several container extensions are listed, that an oversized file is refused before any upload,
 * and that a failed upload can be sent again through the failure dialog.
 */
package cn.mivovia.elephantclip.ui.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.ui.editing.video.VideoEditActivity;
import cn.mivovia.elephantclip.ui.main.MainActivity;
import host.DeviceMedia;
import host.Phone;
import stubserver.Media;

/** Home's "pick video" lists the phone's videos; confirm refuses a video above the size limit. */
@RunWith(RobolectricTestRunner.class)
public class VideoPickActivityTest {
    /**
     * TemporaryFolder makes a fresh folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A tiny real MP4 (64x48, 5 fps, 20 frames = 4 s) in a temp folder. */
    public static File tinyVideo(File dir, String name) throws Exception {
        File video = new File(dir, name);
        Files.write(video.toPath(), Media.makeMp4(64, 48, 5, 20, Media.linkPainter(name, 64, 48, 20)));
        return video;
    }

    /** The phone holds only this video; Main's "pick video" opens the picker and ticks it. */
    public static VideoPickActivity pickOnly(File video, long durationMs) {
        Phone.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceMedia.clear();
        // Duration and size are registered here independently of the file's contents.
        DeviceMedia.addVideo(video, durationMs, 64, 48);
        MainActivity main = Phone.start(MainActivity.class, null);
        main.findViewById(R.id.ll_pick_video).performClick();
        VideoPickActivity pick = Phone.follow(main, VideoPickActivity.class, 5000);
        assertTrue(Phone.waitUntil(() -> pick.mVideoListView.getChildCount() == 1, 5000));
        // Ticking the check layout is what brings up the confirm bar.
        pick.mVideoListView.getChildAt(0).findViewById(R.id.video_check_layout).performClick();
        assertEquals(View.VISIBLE, pick.mConfirmLayout.getVisibility());
        return pick;
    }

    public static String toast() {
        // Assumes a toast exists, because getLatestToast returns null when none has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.id_message)).getText().toString();
    }

    @Test
    public void threeGpAndAviVideosAreListedBesideMp4() throws Exception {
        Phone.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceMedia.clear();
        for (String name : new String[]{"a.mp4", "b.3gp", "c.avi"}) {
            // The same MP4 bytes are written under each name, so only the extension differs.
            DeviceMedia.addVideo(tinyVideo(tmp.getRoot(), name), 4000, 64, 48);
        }
        MainActivity main = Phone.start(MainActivity.class, null);
        main.findViewById(R.id.ll_pick_video).performClick();
        VideoPickActivity pick = Phone.follow(main, VideoPickActivity.class, 5000);

        assertTrue(Phone.waitUntil(() -> pick.mVideoListView.getChildCount() == 3, 5000));
    }

    @Test
    public void tooLargeVideoIsRefusedBeforeAnyUpload() throws Exception {
        File big = tmp.newFile("big.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 501 MiB is 525,336,576 bytes, just over 500 MiB.
            f.setLength(501L * 1024 * 1024);   // sparse: takes no disk space
        }
        VideoPickActivity pick = pickOnly(big, 4000);

        pick.mConfirmTextView.performClick();
        // The condition never holds, so this is only a 300 ms pause whose result is ignored.
        Phone.waitUntil(() -> false, 300);

        assertEquals(pick.getString(R.string.max_size_warn), toast());
        // The refusal happens before any upload task is created.
        assertNull(pick.mVideoPickViewModel.uploadTask);
        assertNull(shadowOf(pick).getNextStartedActivity());
    }

    @Test
    public void failedUploadIsSentAgainByTheAgreeUploadButton() throws Exception {
        Phone.bootToMain();   // signed in as a visitor
        VideoPickActivity pick = pickOnly(tinyVideo(tmp.getRoot(), "again.mp4"), 4000);
        String server = APIStore.BASE_URL;
        // Appending a path sends requests to an address that does not exist. The finally block
        // restores it so the retry and later tests reach the real server.
        APIStore.BASE_URL = server + "gone/";   // every chunk is refused
        try {
            pick.mConfirmTextView.performClick();
            assertTrue(Phone.waitUntil(() -> pick.failedDialog != null && pick.failedDialog.isShowing(), 5000));
        } finally {
            APIStore.BASE_URL = server;
        }
        // Picks whichever of the two buttons carries the agree_upload text, since the test does
        // not assume which one it is.
        TextView agree = pick.getString(R.string.agree_upload).equals(pick.failedDialog.confirmButton.getText().toString())
                ? pick.failedDialog.confirmButton : pick.failedDialog.cancelButton;
        agree.performClick();

        // With the URL restored the retry succeeds, and the video editor opens.
        Phone.follow(pick, VideoEditActivity.class, 10000);
    }
}
