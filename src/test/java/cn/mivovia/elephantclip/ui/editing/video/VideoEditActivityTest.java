package cn.mivovia.elephantclip.ui.editing.video;

import static cn.mivovia.elephantclip.ui.pick.VideoPickActivityTest.pickOnly;
import static cn.mivovia.elephantclip.ui.pick.VideoPickActivityTest.tinyVideo;
import static cn.mivovia.elephantclip.ui.pick.VideoPickActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.download.FileDownloader;
import app.watermark.dialog.WaterMarkDialog;
import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.faceanalysis.FaceAnalysisActivity;
import cn.mivovia.elephantclip.ui.pick.VideoPickActivity;
import cn.mivovia.elephantclip.ui.subtitleanalysis.SubtitleAnalysisActivity;
import editing.videoframe.VideoExtractorManager;
import host.DeviceMedia;
import host.Phone;
import stubserver.Media;

/** The video editor against the stand-in server: its jobs, the two analysis screens, saving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void freshProcess() {
        // the frame extractor is process-wide; a new app process starts with a new one
        VideoExtractorManager.instance = new VideoExtractorManager();
    }

    private static VideoEditActivity upload(VideoPickActivity pick) {
        pick.mConfirmTextView.performClick();
        // Allows up to 15 s for the upload and the switch to the editor.
        VideoEditActivity edit = Phone.follow(pick, VideoEditActivity.class, 15000);
        // the first decoded frame ends the loading dialog and lays the paint mask over the player
        assertTrue(Phone.waitUntil(() -> edit.doodleView != null && !edit.progressDialog.isShowing(), 5000));
        return edit;
    }

    private static void waitForJob(VideoEditActivity edit, String before) {
        // Waits for both a new path and a closed dialog before the job's result is read.
        assertTrue(Phone.waitUntil(() -> !before.equals(edit.mVideoEditData.path) && !edit.dialog.isShowing(), 15000));
    }

    /**
     * The analysis screen's result goes back to the editor, whose phone can now stream the new
     * video; returns the new video's length in ms.
     */
    private static long returnResult(VideoEditActivity edit, Activity screen) throws Exception {
        // The screen finishes once its result is set.
        assertTrue(Phone.waitUntil(screen::isFinishing, 15000));
        Intent result = shadowOf(screen).getResultIntent();
        String url = result.getStringExtra(VideoEditActivity.KEY_VIDEO_PATH);
        File composed = File.createTempFile("composed", ".mp4");
        // The result is a URL. The file is fetched so that Media.probeMp4 can measure its length.
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, composed.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        long lengthMs = Media.probeMp4(composed).durationMs;
        // Registers the URL with its measured length so that the editor's player can stream it.
        DeviceMedia.playable(url, lengthMs, 64, 48);
        // Delivers the result to the editor as its activity result.
        shadowOf(edit).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), result);
        // The editor's path becomes the result's file code, not the URL.
        assertEquals(result.getStringExtra(VideoEditActivity.KEY_VIDEO_FILE_CODE), edit.mVideoEditData.path);
        assertTrue(Phone.waitUntil(() -> edit.doodleView != null && !edit.progressDialog.isShowing(), 5000));
        return lengthMs;
    }

    /** How far apart two colours are: the sum of their channels' differences. */
    private static int distance(int rgb, int other) {
        // The red, green and blue differences are summed, ignoring alpha, e.g. 0x102030 against
        // 0x112233 gives 1 + 2 + 3 = 6.
        return Math.abs((rgb >> 16 & 0xFF) - (other >> 16 & 0xFF)) + Math.abs((rgb >> 8 & 0xFF) - (other >> 8 & 0xFF))
                + Math.abs((rgb & 0xFF) - (other & 0xFF));
    }

    private static View laidOut(RecyclerView list, int position) {
        // Measures and lays out at 1080 x 1920 so that the children exist. The position is a child
        // index, which matches the adapter position only while nothing is scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    @Test
    public void pickedVideoIsDeWatermarkedAnalysedComposedAndSaved() throws Exception {
        File video = tinyVideo(tmp.getRoot(), "clip.mp4");
        VideoPickActivity pick = pickOnly(video, 4000);
        // Tapping the row opens the preview. The upload is then confirmed from the pick screen.
        pick.mVideoListView.getChildAt(0).performClick();
        VideoPreviewActivity preview = Phone.follow(pick, VideoPreviewActivity.class, 5000);
        assertFalse(preview.isFinishing());
        VideoEditActivity edit = upload(pick);
        String uploaded = edit.mVideoEditData.path;

        // paint a stroke over the player, across the video's striped top rows, then "go" sends its mask
        View paint = edit.doodleView;
        long t = SystemClock.uptimeMillis();
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 5; i++) {
            paint.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100 + i * 10, 50 + i * 2, 0));
        }
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 150, 60, 0));
        // paintBitMap set and go shown mean the mask is ready to send.
        assertTrue(Phone.waitUntil(() -> edit.paintBitMap != null && edit.go.getVisibility() == View.VISIBLE, 5000));
        edit.go.performClick();
        waitForJob(edit, uploaded);
        String masked = edit.mVideoEditData.path;

        // universal removal through the watermark dialog
        edit.universalDeWatermarkLayout.performClick();
        WaterMarkDialog marks = (WaterMarkDialog) ShadowDialog.getLatestDialog();
        assertTrue(Phone.waitUntil(() -> marks.waterMarkList.getAdapter() != null
                && marks.waterMarkList.getAdapter().getItemCount() > 0, 5000));
        marks.confirmButton.performClick();
        waitForJob(edit, masked);
        String universal = edit.mVideoEditData.path;
        assertEquals(edit.getString(R.string.audio_edit_handle_success), toast());

        // back to the original, then forward to the latest result
        edit.videoPlayer.redoButton.performClick();
        // The first state is the upload, before the masked result.
        assertEquals(uploaded, edit.mVideoEditData.path);
        edit.videoPlayer.revertButton.performClick();
        assertEquals(universal, edit.mVideoEditData.path);

        // faces: play a period, select it and the next period listed (this face's or the next face's), compose the two
        edit.faceAnalysisLayout.performClick();
        FaceAnalysisActivity face = Phone.follow(edit, FaceAnalysisActivity.class, 15000);
        RecyclerView periods = laidOut(face.faceListView, 0).findViewById(R.id.time_list);
        View period = laidOut(periods, 0);
        // If the first face lists only one period, the second selection is the next face's first
        // period.
        View next = periods.getAdapter().getItemCount() > 1 ? laidOut(periods, 1)
                : laidOut((RecyclerView) laidOut(face.faceListView, 1).findViewById(R.id.time_list), 0);
        period.performClick();
        // A tap on the row plays the period. A tap on its container selects it.
        assertTrue(Phone.waitUntil(face.videoPlayer::getPlayStatus, 2000));
        period.findViewById(R.id.container).performClick();
        next.findViewById(R.id.container).performClick();
        assertEquals(2, face.selectedList.size());
        // The timestamps are divided by 1000 to compare with the length in ms.
        long clipsMs = face.selectedList.stream().mapToLong(p -> (p.endTimeStamp - p.startTimeStamp) / 1000).sum();
        assertTrue(face.compose.isEnabled());
        face.compose.performClick();
        assertEquals(clipsMs, returnResult(edit, face), 200);   // to a frame (5 a second)
        String faces = edit.mVideoEditData.path;
        // Composing gives a new path.
        assertNotEquals(universal, faces);

        // subtitles in the default box: play a line, pick it, compose
        edit.subtitleAnalysisLayout.performClick();
        // go opens the subtitle screen with the default box.
        edit.go.performClick();
        SubtitleAnalysisActivity subtitles = Phone.follow(edit, SubtitleAnalysisActivity.class, 15000);
        subtitles.preview.performClick();   // nothing picked yet: nothing to preview
        // A fixed 300 ms pause: the condition never holds and the result is ignored.
        Phone.waitUntil(() -> false, 300);
        assertFalse(subtitles.isPreView);
        View line = laidOut(subtitles.subtitleView, 0);
        line.performClick();
        assertTrue(subtitles.videoPlayer.getPlayStatus());
        line.findViewById(R.id.id_subtitle_item).performClick();
        assertEquals(1, subtitles.selectedMap.size());
        subtitles.compose.performClick();
        returnResult(edit, subtitles);
        assertNotEquals(faces, edit.mVideoEditData.path);

        // save into the phone's movies folder, counting a free export
        edit.save.performClick();
        assertTrue(Phone.waitUntil(() -> edit.fileName != null && edit.dialog.isShowing(), 15000));
        assertTrue(edit.fileName, edit.fileName.matches("\\d+R\\d+\\.mp4"));   // time, then the URL's file name
        File saved = new File(FileDownloader.getInstance().ensureSaveDir(), edit.fileName);   // DCIM/Camera
        assertTrue(Phone.waitUntil(() -> saved.isFile() && !edit.dialog.isShowing(), 15000));
        // its first frame, the upload's first, is filled where the stroke was painted and as uploaded far from it
        BufferedImage uploadedFrame = Media.frames(video).images.get(0);
        BufferedImage savedFrame = Media.frames(saved).images.get(0);
        // (25, 5) lies in the top rows the stroke covered and must differ by more than 60. (50,
        // 40) is far from it and must stay within 16.
        assertTrue(distance(uploadedFrame.getRGB(25, 5), savedFrame.getRGB(25, 5)) > 60);
        assertTrue(distance(uploadedFrame.getRGB(50, 40), savedFrame.getRGB(50, 40)) < 16);
        // The toast reports a free count of 2 after this export.
        assertEquals(edit.getString(R.string.toast_vip_well_download_success_free_count, "2"), toast());
    }

    @Test
    public void boxDrawnOverThePlayerIsDeWatermarked() throws Exception {
        VideoEditActivity edit = upload(pickOnly(tinyVideo(tmp.getRoot(), "clip.mp4"), 4000));
        String uploaded = edit.mVideoEditData.path;

        // a stroke painted just before switching to the box tool is dropped with the brush
        View paint = edit.doodleView;
        long t0 = SystemClock.uptimeMillis();
        paint.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20, MotionEvent.ACTION_MOVE, 140, 60, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 40, MotionEvent.ACTION_UP, 140, 60, 0));

        // a drag from empty space leaves a 150 px box at the touch-down point; "go" sends it in the frame's pixels
        edit.boxDeWatermark.performClick();
        View box = edit.boxEditView;
        assertTrue(Phone.waitUntil(() -> box.getWidth() > 0, 2000));
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 60, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, 60, 0));
        // A single drag already makes a box, so go is shown.
        assertEquals(View.VISIBLE, edit.go.getVisibility());
        // a slow drag from the box's top-left corner, 5 px a step, moves it and keeps it
        t = SystemClock.uptimeMillis();
        // The touch-down at (30, 30) lands inside the box placed at the first touch-down (20, 20).
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 30, 0));
        for (int i = 1; i <= 6; i++) {
            box.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 30 + i * 5, 30 + i * 5, 0));
        }
        // Six 5 px steps move it 30 px, so left goes from 20 to 50.
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, 60, 60, 0));
        // Still a single box: the drag moved it rather than adding one.
        assertEquals(1, edit.boxEditView.rectangleBeanList.size());
        assertEquals(50, edit.boxEditView.rectangleBeanList.get(0).left, 0.01);
        edit.go.performClick();
        waitForJob(edit, uploaded);
        assertEquals(edit.getString(R.string.audio_edit_handle_success), toast());
        // After the job the player has the new content loaded and is playing it.
        assertEquals(edit.mVideoEditData.content, edit.videoPlayer.getVideoPath());
        assertTrue(edit.videoPlayer.getPlayStatus());
    }

    @Test
    public void jobEndsAfterFourFailedPolls() throws Exception {
        // the server can't read this "video", so it answers every poll of its jobs "failed"
        File broken = tmp.newFile("broken.mp4");
        // Plain text bytes, not an mp4.
        Files.write(broken.toPath(), "not a video".getBytes());
        VideoEditActivity edit = upload(pickOnly(broken, 4000));
        String uploaded = edit.mVideoEditData.path;

        edit.universalDeWatermarkLayout.performClick();
        ((WaterMarkDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        assertTrue(Phone.waitUntil(() -> edit.dialog != null && edit.dialog.isShowing(), 5000));
        assertEquals("正在处理", edit.dialog.titleView.getText().toString());   // the job's progress, not a payment's
        assertTrue(edit.dialog.detailView.getText().toString().matches("进度 \\d+%"));
        long started = SystemClock.uptimeMillis();
        assertTrue(Phone.waitUntil(() -> !edit.dialog.isShowing(), 15000));

        // At least 3 s, because four polls a second apart span three intervals.
        assertTrue(SystemClock.uptimeMillis() - started >= 3000);   // four polls a second apart
        assertEquals(edit.getString(R.string.audio_edit_handle_fail), toast());
        // A failed job leaves the path at the upload.
        assertEquals(uploaded, edit.mVideoEditData.path);
    }
}
