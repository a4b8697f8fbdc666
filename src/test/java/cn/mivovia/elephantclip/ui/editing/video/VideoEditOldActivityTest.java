/*
 * Drives VideoEditOldActivity directly with an Intent. cloudVideo builds the extras for a video
 * held on the server, and fileUrl turns a resource id into its download URL from the server system
 * property. One test checks the opening screen. Another signs a visitor in, uploads a generated
 * clip and runs subtitle removal end to end. The third checks that the extracted-subtitle preview
 * lists and highlights its lines.
 */
package cn.mivovia.elephantclip.ui.editing.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.editing.text.ExactSubtitleStore;
import app.login.LoginManager;
import app.toast.ToastView;
import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.http.APIStore;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.ExactSubtitleContentBean;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.bean.Location;
import cn.mivovia.elephantclip.ui.editing.video.exactsubtitle.ui.ExtractSubTitlePreviewActivity;
import cn.mivovia.elephantclip.ui.editing.video.upload.callback.IVideoUploadCallback;
import cn.mivovia.elephantclip.ui.editing.video.upload.task.FileUploadProcessTask;
import cn.mivovia.elephantclip.ui.session.callback.ILoginCallback;
import host.DeviceMedia;
import host.Phone;
import stubserver.Media;

/** The old video editor, which nothing in the app starts: the host starts it with its extras. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditOldActivityTest {

    /**
     * Marks the video as coming from the network and passes its URL, resource id and length in ms.
     * Callers add KEY_VIDEO_PROJECT_ID when the video should count as an existing project.
     */
    private static Intent cloudVideo(String resourceId, long durationMs) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditOldActivity.class);
        intent.putExtra(VideoEditOldActivity.KEY_VIDEO_NET, true);
        intent.putExtra(VideoEditOldActivity.KEY_VIDEO_PATH, fileUrl(resourceId));
        intent.putExtra(VideoEditOldActivity.KEY_VIDEO_FILE_CODE, resourceId);
        intent.putExtra(VideoEditOldActivity.KEY_VIDEO_DURATION, durationMs);
        return intent;
    }

    private static String fileUrl(String resourceId) {
        // No separator is inserted, so the property value is joined directly to the path. Id R1
        // ends in download/R1.mp4.
        return System.getProperty(APIStore.SERVER_PROPERTY) + "upload-file-service/api/file/download/" + resourceId + ".mp4";
    }

    @Test
    public void opensWithACloudVideoAndOneFrameSlotASecond() {
        Phone.server();
        Intent intent = cloudVideo("R1", 3000);
        // With a project id the editor treats the video as already on the server, which the save
        // button's selected state shows below.
        intent.putExtra(VideoEditOldActivity.KEY_VIDEO_PROJECT_ID, "R1");
        VideoEditOldActivity editor = Phone.start(VideoEditOldActivity.class, intent);

        List<String> texts = Phone.visibleTexts(editor);
        assertTrue(texts.toString(), texts.contains(editor.getString(R.string.edit_menu_remove_subtitle)));
        assertTrue(texts.contains(editor.getString(R.string.edit_menu_extract_subtitle)));
        // The player streams the same URL the intent passed.
        assertEquals(fileUrl("R1"), editor.videoPlayer.getVideoPath());
        // The 3000 ms duration gives 3 frame slots, one for each second of video.
        assertEquals(3, editor.videoEditOperationView.frameAdapter.getItemCount());
        assertTrue(editor.save.isSelected());   // a project id: already on the server, can be saved
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")   // a phone's screen, where the default box fits the player
    public void removesTheSubtitleInTheBoxOfThePickedColour() throws Exception {
        Phone.server();
        // The upload needs a signed-in user. The returned value is the resource id the server
        // assigned to the clip.
        String resourceId = signInAndUploadVideo();
        // Registers the URL with the device's media layer as a 2000 ms, 64 x 36 video so the
        // player can open it. The size matches the clip signInAndUploadVideo makes.
        DeviceMedia.playable(fileUrl(resourceId), 2000, 64, 36);
        VideoEditOldActivity editor = Phone.start(VideoEditOldActivity.class, cloudVideo(resourceId, 2000));

        // Remove subtitles: draw the box, go on to the colour, pick it on the frame, confirm.
        editor.deSubtitleLayout.performClick();
        editor.boxToolView.toolContainer.performClick();
        // Clicking the box tool must add exactly one default rectangle, and the cut view must keep
        // a real measured size.
        assertTrue(Phone.waitUntil(() -> editor.cutView != null && editor.cutView.rectangleBeans.size() == 1, 2000));
        assertTrue(editor.cutView.getMeasuredHeight() > 0);   // the tool panel leaves the player its size
        editor.boxToolView.nextButton.performClick();
        assertEquals(998, editor.boxToolView.getCurrentType());
        // The phone's decoder: the frame under the player, all in the subtitle's colour.
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(0x11, 0x22, 0x33));
        // The player position is in ms, and the retriever looks frames up by microseconds, hence
        // the factor of 1000. A frame at any other time would not be found.
        ShadowMediaMetadataRetriever.addFrame(fileUrl(resourceId), new HashMap<>(),
                editor.videoPlayer.getCurrentPosition() * 1000L, frame);
        editor.boxToolView.toolContainer.performClick();
        assertTrue(Phone.waitUntil(() -> editor.getColorView != null, 3000));
        // The frame has one colour throughout, so any touch point, here 10,10, must read back that
        // colour.
        editor.getColorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(Color.rgb(0x11, 0x22, 0x33), editor.getColorView.getColorRaing());
        editor.boxToolView.confirmButton.performClick();

        // One request starts the job, the next polls it until the server has made the new video.
        assertTrue(Phone.waitUntil(() -> editor.save.isSelected(), 15000));
        // A finished job replaces the path with the new video's id, so it must differ from the
        // uploaded one.
        assertNotEquals(resourceId, editor.mVideoEditData.path);
        Location box = editor.mVideoEditData.location;   // in the video's 64 x 36 pixels
        // The box must lie inside the video's 36 pixel height with its top above its bottom, which
        // shows it was converted from view to video pixels. The message prints both values on
        // failure.
        assertTrue(box.luy + ".." + box.rby, 0 <= box.luy && box.luy < box.rby && box.rby <= 36);
        assertEquals(fileUrl(editor.mVideoEditData.path), editor.videoPlayer.getVideoPath());
        // startTime keeps the uploaded resource id, the project the new video belongs to.
        assertEquals(resourceId, editor.mVideoEditData.startTime);   // the video's own project
        assertEquals(editor.getString(R.string.toast_remove_subtitle_success),
                ToastView.getInstance().messageView.getText().toString());
    }

    @Test
    public void subtitlePreviewListsTheExtractedLines() {
        Phone.server();
        ExactSubtitleContentBean first = new ExactSubtitleContentBean();
        first.start = 0;
        first.end = 1500;
        first.text = "first line";
        ExactSubtitleContentBean second = new ExactSubtitleContentBean();
        second.start = 1500;
        second.end = 3000;
        second.text = "second line";
        // The preview gets its lines only through this shared store, so they are added before it
        // starts. The two lines meet at 1500 ms, covering 0..1500 and 1500..3000.
        ExactSubtitleStore.instance.addContents(Arrays.asList(first, second));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtractSubTitlePreviewActivity.class);
        intent.putExtra(VideoEditOldActivity.KEY_VIDEO_PATH, fileUrl("R1"));
        ExtractSubTitlePreviewActivity preview = Phone.start(ExtractSubTitlePreviewActivity.class, intent);

        List<String> texts = Phone.visibleTexts(preview);
        assertTrue(texts.toString(), texts.contains("first line") && texts.contains("second line"));
        assertEquals(fileUrl("R1"), preview.videoView.getVideoPath());
        // The player at 2 s highlights the line that covers it.
        preview.progressCallback.videoProgressCallback(2000);
        // 2000 ms lies inside the second line's 1500..3000 range, so index 1 is selected.
        assertEquals(1, preview.subtitleAdapter.selectedIndex);
    }

    /** A visitor signs in, and the app's own upload puts a small video on the server. */
    private static String signInAndUploadVideo() throws Exception {
        // Single-element arrays let the anonymous callbacks set results that the test thread then
        // polls.
        boolean[] signedIn = new boolean[1];
        LoginManager.instance.login("old-editor-test", new ILoginCallback() {
            @Override
            public void onLoginSuccess(String data) {
                signedIn[0] = true;
            }

            @Override
            public void onLoginFailed(String message) {
            }
        });
        assertTrue(Phone.waitUntil(() -> signedIn[0], 5000));
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), Media.makeMp4(64, 36, 5, 20, Media.linkPainter("old editor", 64, 36, 20)));
        String[] uploaded = new String[1];
        // The app's own upload task puts the file on the server under an id the server assigns.
        // Only success sets that id. On failure it stays null, and the wait below fails after 5 s.
        new FileUploadProcessTask(video.getAbsolutePath(), new IVideoUploadCallback() {
            @Override
            public void onVideoUploading(int percentage) {
            }

            @Override
            public void onVideoUploadSuccess(String resourceId) {
                uploaded[0] = resourceId;
            }

            @Override
            public void onVideoUploadFailed() {
            }
        }).startAsync();
        assertTrue(Phone.waitUntil(() -> uploaded[0] != null, 5000));
        assertNotNull(uploaded[0]);
        return uploaded[0];
    }
}
