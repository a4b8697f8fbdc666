/*
 * Exercises Home's video porter. Each test puts text in the clipboard, taps the porter on Main and
 * follows into VideoPorterActivity. A copied link makes the porter offer it in a dialog, and
 * confirming the dialog fills the URL field. Checking the field shows a progress dialog until the
 * server answers; the editor is then started with the fetched file. A cleared field is refused
 * before any progress dialog exists, while text without a link is sent and refused by the server.
 */
package cn.mivovia.elephantclip.ui.porter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import app.toast.ToastView;
import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.editing.video.VideoEditActivity;
import cn.mivovia.elephantclip.ui.main.MainActivity;
import host.Phone;

/** Home's porter: a link from the clipboard is fetched by the stand-in server and opened in the editor. */
@RunWith(RobolectricTestRunner.class)
public class VideoPorterTest {

    /**
     * Set before each test by booting to Main; openPorter reads the clipboard service from it and
     * taps its porter button.
     */
    private MainActivity main;

    @Before
    public void signIn() {
        main = Phone.bootToMain();
    }

    @Test
    public void aCopiedLinkIsPastedFetchedAndOpenedInTheEditor() throws Exception {
        // The link sits inside other words, and the field check below expects the whole clipboard
        // text to be pasted, words included.
        VideoPorterActivity porter = openPorter("Look at this https://videos.example/v/cat-42 !");
        assertTrue(Phone.waitUntil(() -> porter.clipBoardDialog != null && porter.clipBoardDialog.isShowing(), 2000));
        assertTrue(Phone.visibleTexts(porter.clipBoardDialog).contains(porter.getString(R.string.video_port_clipboard_tip)));
        Phone.tap(porter.clipBoardDialog.findViewById(R.id.btn_confirm));
        assertEquals("Look at this https://videos.example/v/cat-42 !", porter.editVideoUrl.getText().toString());

        Phone.tap(porter.txtCheck);
        // Checked right after the tap, while the request is still open.
        assertTrue(porter.progressDialog.isShowing());
        Intent edit = next(porter, 10000);
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("KEY_VIDEO_FROM_NET", false));
        String resourceId = edit.getStringExtra("KEY_VIDEO_FILE_CODE");
        // The file code is also used as the project id, and the local path ends with that id plus
        // ".mp4".
        assertEquals(resourceId, edit.getStringExtra("KEY_VIDEO_PROJECT_ID"));
        String path = edit.getStringExtra("KEY_VIDEO_PATH");
        assertTrue(path, path.endsWith("/" + resourceId + ".mp4"));
        assertFalse(porter.progressDialog.isShowing());
        // The editor gets a real video: an MP4 file made for the link.
        try (InputStream in = new URL(path).openStream()) {
            // The path is opened as a URL, so it must carry a scheme. In an MP4 file, bytes 4 to 8
            // hold the "ftyp" box type.
            byte[] head = in.readNBytes(8);
            assertArrayEquals("ftyp".getBytes(), Arrays.copyOfRange(head, 4, 8));
        }
    }

    @Test
    public void clearingTheLinkLeavesNothingToCheck() {
        VideoPorterActivity porter = openPorter("https://videos.example/v/dog-7");
        assertTrue(Phone.waitUntil(() -> porter.clipBoardDialog != null && porter.clipBoardDialog.isShowing(), 2000));
        Phone.tap(porter.clipBoardDialog.findViewById(R.id.btn_confirm));
        Phone.tap(porter.txtClear);
        // Clear must leave the field completely empty.
        assertEquals("", porter.editVideoUrl.getText().toString());

        Phone.tap(porter.txtCheck);
        assertEquals(porter.getString(R.string.video_port_url_invalid), toast());
        // A null progressDialog shows that the check stopped before creating one; the empty field
        // gets the invalid-URL toast instead.
        assertNull(porter.progressDialog);
        assertNull(shadowOf(porter).getNextStartedActivity());
    }

    @Test
    public void textWithoutALinkIsRefusedByTheServerAndTheJobFails() {
        VideoPorterActivity porter = openPorter("no link in here");
        // Waits a fixed half second on a condition that never holds, giving the porter time to
        // read the clipboard before the test checks that no dialog was made.
        Phone.waitUntil(() -> false, 500);
        assertTrue(porter.clipBoardDialog == null);   // only a link offers itself
        porter.editVideoUrl.setText("a cat video, no address");

        Phone.tap(porter.txtCheck);
        // Here the progress dialog exists because the text is sent. The wait ends when the
        // server's refusal closes it.
        assertTrue(Phone.waitUntil(() -> !porter.progressDialog.isShowing(), 5000));
        assertEquals(porter.getString(R.string.video_port_starup_failed), toast());
        // A further 1.5 seconds lets a late start of the editor show up in the next check.
        Phone.waitUntil(() -> false, 1500);
        assertNull(shadowOf(porter).getNextStartedActivity());
    }

    /** Puts the text in the phone's clipboard, then taps Home's porter. */
    private VideoPorterActivity openPorter(String clip) {
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is set before the tap so the porter finds the text when it opens.
        clipboard.setPrimaryClip(ClipData.newPlainText("shared", clip));
        Phone.tap(main.findViewById(R.id.ll_video_porter));
        return Phone.follow(main, VideoPorterActivity.class, 2000);
    }

    private static Intent next(VideoPorterActivity porter, long timeoutMs) {
        // The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // consumes the intent, so the non-null result must be stored from that same call.
        Intent[] next = new Intent[1];
        assertTrue(Phone.waitUntil(() -> (next[0] = shadowOf(porter).getNextStartedActivity()) != null, timeoutMs));
        return next[0];
    }

    private static String toast() {
        return ToastView.getInstance().messageView.getText().toString();
    }

}
