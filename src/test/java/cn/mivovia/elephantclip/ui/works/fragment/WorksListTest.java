/*
 * Drives the main screen's Works tab from end to end. Helpers first make works through the app's
 * own tasks: FileUploadProcessTask for a video, and PictureUploadTask followed by NoiseRepairTask
 * for a picture. The tab is then opened from the bottom bar, and its two list fragments are read
 * through their adapters. Uploads, repairs and list loads finish asynchronously, so every check
 * that depends on them polls with Phone.waitUntil for up to 5 seconds. Activities started from a
 * row are not launched; they are read back as intents from Robolectric's shadow of the main
 * activity.
 */
package cn.mivovia.elephantclip.ui.works.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.util.CommonUtil;
import app.works.WorksTabFragment;
import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.editing.picture.PictureEditActivity;
import cn.mivovia.elephantclip.ui.editing.picture.bean.EditPictureResponseBean;
import cn.mivovia.elephantclip.ui.editing.picture.inpainting.callback.IPictureRepairListener;
import cn.mivovia.elephantclip.ui.editing.picture.upload.callback.IPictureUploadCallback;
import cn.mivovia.elephantclip.ui.editing.picture.upload.task.PictureUploadTask;
import cn.mivovia.elephantclip.ui.editing.task.NoiseRepairTask;
import cn.mivovia.elephantclip.ui.editing.video.VideoEditActivity;
import cn.mivovia.elephantclip.ui.editing.video.upload.callback.IVideoUploadCallback;
import cn.mivovia.elephantclip.ui.editing.video.upload.task.FileUploadProcessTask;
import cn.mivovia.elephantclip.ui.main.MainActivity;
import cn.mivovia.elephantclip.ui.works.bean.PictureWorksContent;
import cn.mivovia.elephantclip.ui.works.bean.VideoWorksContent;
import host.Phone;

/**
 * The Works tab: the user's videos and pictures, made through the app's own upload and repair
 * requests, listed from the stand-in server, opened, deleted one by one and in a batch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorksListTest {

    /**
     * Set by Phone.bootToMain before each test; openWorksTab and clickText both work inside this
     * activity's window.
     */
    private MainActivity main;

    @Before
    public void signIn() {
        main = Phone.bootToMain();
    }

    @Test
    public void worksOfBothEditorsAreListedAndOpenInTheirEditors() throws Exception {
        // The resource ID from the upload callback; the test expects the listed work to use it as
        // the project ID, the file code and the preview file name.
        String video = uploadVideo("beach");
        String[] picture = repairedPicture(Color.BLUE);   // project, resource of the repaired version

        WorksTabFragment tab = openWorksTab();
        // The tab keeps its list fragments in order: index 0 holds videos and index 1 holds
        // pictures.
        VideoWorksListFragment videos = (VideoWorksListFragment) tab.fragments.get(0);
        // The list loads asynchronously, so the test waits until the adapter holds the one
        // uploaded video before reading it.
        assertTrue(Phone.waitUntil(() -> videos.mWorkListAdapter.getData().size() == 1, 5000));
        VideoWorksContent work = videos.mWorkListAdapter.getData().get(0);
        assertTrue(Phone.visibleTexts(main).contains(work.resourceName));
        assertEquals(video, work.projectId);
        Phone.tap(row(videos.mWorkListView, 0));
        // Robolectric records the intent instead of starting the editor; getNextStartedActivity
        // takes the oldest recorded intent off the queue, so the next call returns the picture
        // editor's intent.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        // A work opened from the list is flagged as coming from the network, and the same ID is
        // passed as both the file code and the project ID.
        assertTrue(edit.getBooleanExtra("KEY_VIDEO_FROM_NET", false));
        assertEquals(video, edit.getStringExtra("KEY_VIDEO_FILE_CODE"));
        assertEquals(video, edit.getStringExtra("KEY_VIDEO_PROJECT_ID"));
        assertEquals(work.previewUrl, edit.getStringExtra("KEY_VIDEO_PATH"));
        assertTrue(work.previewUrl.endsWith("/" + video + ".mp4"));

        // Switches to the pictures page by clicking the first view in the window whose text is
        // that tab's label.
        clickText(main.getString(R.string.works_picture));
        PictureWorksListFragment pictures = (PictureWorksListFragment) tab.fragments.get(1);
        // The picture adapter exposes its list as the data field, while the video adapter uses
        // getData().
        assertTrue(Phone.waitUntil(() -> pictures.mWorkListAdapter.data.size() == 1, 5000));
        PictureWorksContent shot = pictures.mWorkListAdapter.data.get(0);
        Phone.tap(row(pictures.mWorkListView, 0));
        edit = shadowOf(main).getNextStartedActivity();
        assertEquals(PictureEditActivity.class.getName(), edit.getComponent().getClassName());
        // The picture editor receives the repaired version's project and resource IDs, not the ID
        // of the original upload.
        assertEquals(picture[0], edit.getStringExtra("KEY_PROJECT_ID"));
        assertEquals(picture[1], edit.getStringExtra("KEY_RESOURCE_ID"));
        assertEquals(shot.previewUrl, edit.getStringExtra("KEY_PICTURE_PATH"));
    }

    @Test
    public void withoutWorksBothListsShowTheEmptyViewAndNoDeleteButton() {
        WorksTabFragment tab = openWorksTab();
        VideoWorksListFragment videos = (VideoWorksListFragment) tab.fragments.get(0);
        // With nothing uploaded, the test waits on the fragment's own isEmpty check instead of on
        // an adapter size.
        assertTrue(Phone.waitUntil(videos::isEmpty, 5000));
        assertTrue(Phone.visibleTexts(main).contains(main.getString(R.string.works_empty)));
        // The delete entry stays hidden while the list on screen is empty.
        assertEquals(View.GONE, tab.deleteLayout.getVisibility());

        clickText(main.getString(R.string.works_picture));
        PictureWorksListFragment pictures = (PictureWorksListFragment) tab.fragments.get(1);
        assertTrue(Phone.waitUntil(pictures::isEmpty, 5000));
        assertTrue(Phone.visibleTexts(main).contains(main.getString(R.string.works_empty)));
        assertEquals(View.GONE, tab.deleteLayout.getVisibility());
        assertEquals(View.VISIBLE, main.mBottomBar.getVisibility());
    }

    @Test
    public void moreThanAPageLoadsOnWhenTheListEndShowsAndARefreshStartsOver() throws Exception {
        // Eleven works, one more than the first page's ten, so the last work can only arrive with
        // a second page.
        for (int i = 0; i < 11; i++) {
            uploadVideo("clip" + i);
        }
        WorksTabFragment tab = openWorksTab();
        VideoWorksListFragment videos = (VideoWorksListFragment) tab.fragments.get(0);
        // The first page holds ten; the list asks for the next one when its end shows.
        assertTrue(Phone.waitUntil(() -> videos.mWorkListAdapter.getData().size() == 10, 5000));
        // Two drags from near the bottom to near the top scroll the list to its end; the test
        // expects that to request the next page.
        drag(videos.mWorkListView, videos.mWorkListView.getHeight() - 5, 5);
        drag(videos.mWorkListView, videos.mWorkListView.getHeight() - 5, 5);
        assertTrue(Phone.waitUntil(() -> videos.mWorkListAdapter.getData().size() == 11, 5000));

        // A refresh starts from the first page again, the newest work on top.
        String newest = uploadVideo("newest");
        // The refresh must start again from the first page, so the work uploaded last moves to
        // position 0.
        videos.refresh();
        assertTrue(Phone.waitUntil(() -> newest.equals(videos.mWorkListAdapter.getData().get(0).projectId), 5000));
    }

    @Test
    public void aVideoWorkIsDeletedFromItsEditSheet() throws Exception {
        String kept = uploadVideo("kept");
        String gone = uploadVideo("gone");
        WorksTabFragment tab = openWorksTab();
        VideoWorksListFragment videos = (VideoWorksListFragment) tab.fragments.get(0);
        assertTrue(Phone.waitUntil(() -> videos.mWorkListAdapter.getData().size() == 2, 5000));
        // The list is newest first, so position 0 holds the second upload.
        assertEquals(gone, videos.mWorkListAdapter.getData().get(0).projectId);   // newest first

        // Tapping the row's select icon opens a sheet dialog; ShadowDialog hands back the dialog
        // shown most recently.
        Phone.tap(row(videos.mWorkListView, 0).findViewById(R.id.select_icon));
        Dialog sheet = ShadowDialog.getLatestDialog();
        Phone.tap(sheet.findViewById(R.id.app_dialog_delete_works));
        assertTrue(Phone.waitUntil(() -> videos.mWorkListAdapter.getData().size() == 1, 5000));
        assertEquals(kept, videos.mWorkListAdapter.getData().get(0).projectId);

        videos.refresh();   // the server's list agrees
        // Waiting for the loading view to hide makes sure the reload has finished before the count
        // is read.
        assertTrue(Phone.waitUntil(() -> !CommonUtil.isVisible(videos.loadingView), 5000));
        assertEquals(1, videos.mWorkListAdapter.getData().size());
        assertEquals(kept, videos.mWorkListAdapter.getData().get(0).projectId);
    }

    @Test
    public void selectedPicturesAreDeletedInABatchWhileTheBottomBarHides() {
        repairedPicture(Color.RED);
        String[] second = repairedPicture(Color.GREEN);
        repairedPicture(Color.BLUE);
        WorksTabFragment tab = openWorksTab();
        clickText(main.getString(R.string.works_picture));
        PictureWorksListFragment pictures = (PictureWorksListFragment) tab.fragments.get(1);
        assertTrue(Phone.waitUntil(() -> pictures.mWorkListAdapter.data.size() == 3, 5000));

        // Tapping deleteLayout enters batch-delete mode, and the main bottom bar hides.
        Phone.tap(tab.deleteLayout);
        assertEquals(View.GONE, main.mBottomBar.getVisibility());
        // Rows are newest first, so position 0 is the blue (third) picture and position 2 is the
        // red (first) one, which leaves only the green picture.
        Phone.tap(row(pictures.mWorkListView, 0).findViewById(R.id.delete_group));   // third
        Phone.tap(row(pictures.mWorkListView, 2).findViewById(R.id.delete_group));   // first
        assertTrue(pictures.mDeleteButton.isEnabled());
        Phone.tap(pictures.mDeleteButton);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Phone.visibleTexts(confirm).contains(main.getString(R.string.works_delete_confirm)));
        // In this confirm dialog the view with id btn_cancel carries the delete label, so tapping
        // it confirms the delete.
        TextView deleteButton = confirm.findViewById(R.id.btn_cancel);
        assertEquals(main.getString(R.string.works_delete), deleteButton.getText().toString());
        Phone.tap(deleteButton);

        // After the batch delete only the second picture remains, delete mode ends (isDeleting is
        // false) and the bottom bar shows again.
        assertTrue(Phone.waitUntil(() -> pictures.mWorkListAdapter.data.size() == 1, 5000));
        assertEquals(second[0], pictures.mWorkListAdapter.data.get(0).projectId);
        assertEquals(View.VISIBLE, main.mBottomBar.getVisibility());
        assertFalse(pictures.isDeleting());
        pictures.refresh();   // the server's list agrees
        assertTrue(Phone.waitUntil(() -> !CommonUtil.isVisible(pictures.loadingView), 5000));
        assertEquals(1, pictures.mWorkListAdapter.data.size());
        assertEquals(second[0], pictures.mWorkListAdapter.data.get(0).projectId);
    }

    // ------------------------------------------------------------------ the user's works

    private String uploadVideo(String name) throws Exception {
        // Each call creates its own temporary directory, so uploads with the same name never share
        // a file; the content only needs to be some bytes.
        File file = new File(Files.createTempDirectory("works").toFile(), name + ".mp4");
        Files.write(file.toPath(), (name + " video bytes").getBytes());
        // A one-element array lets the anonymous callback hand its result back, because a captured
        // local must be effectively final; any non-null value ends the wait.
        String[] id = new String[1];
        new FileUploadProcessTask(file.getAbsolutePath(), new IVideoUploadCallback() {
            @Override
            public void onVideoUploading(int percentage) {
            }

            @Override
            public void onVideoUploadSuccess(String resourceId) {
                id[0] = resourceId;
            }

            @Override
            public void onVideoUploadFailed() {
                // Failure is written as a marker string, so the wait ends at once and the
                // assertion below reports the failure instead of timing out.
                id[0] = "failed";
            }
        }).start();
        assertTrue(Phone.waitUntil(() -> id[0] != null, 5000));
        assertFalse(id[0].equals("failed"));
        return id[0];
    }

    /** A picture uploaded and denoised, which makes it a picture work: {projectId, resourceId}. */
    private String[] repairedPicture(int colour) {
        // A 12 by 8 solid-colour bitmap; each colour gives different PNG bytes, so each call
        // uploads a distinct picture.
        Bitmap bitmap = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String[] uploaded = new String[1];
        PictureUploadTask upload = new PictureUploadTask(new IPictureUploadCallback() {
            @Override
            public void onPictureUploading(int percentValue) {
            }

            @Override
            public void onPictureUploadSuccess(String resourceID) {
                uploaded[0] = resourceID;
            }

            @Override
            public void onPictureUploadFailed(boolean isRetry) {
                uploaded[0] = "failed";
            }
        });
        // The task is handed encoded PNG bytes in memory rather than a file path.
        upload.setUploadFileBytes(png.toByteArray());
        upload.start();
        assertTrue(Phone.waitUntil(() -> uploaded[0] != null, 5000));
        EditPictureResponseBean[] repaired = new EditPictureResponseBean[1];
        // Denoising the uploaded resource is what turns it into a picture work; the second
        // argument is passed as null.
        new NoiseRepairTask(uploaded[0], null, new IPictureRepairListener() {
            @Override
            public void onRepairSuccess(EditPictureResponseBean response) {
                repaired[0] = response;
            }

            @Override
            public void onRepairFailed(int errorCode, String errorMsg) {
            }

            @Override
            public void onMaskTooLarge() {
            }
        }).start();
        assertTrue(Phone.waitUntil(() -> repaired[0] != null, 5000));
        // Returns the repaired version's IDs, which are what the Works list and the picture editor
        // use, not the upload's resource ID.
        return new String[]{repaired[0].data.projectId, repaired[0].data.resourceId};
    }

    // ------------------------------------------------------------------ the screen

    private WorksTabFragment openWorksTab() {
        ((ViewGroup) main.mBottomBar).getChildAt(1).performClick();
        // Clicks the bottom bar's second child and returns the fragment at the same index 1 in the
        // main activity's fragment list.
        return (WorksTabFragment) main.mFragments.get(1);
    }


    /**
     * Waits up to 2 seconds for the row at this adapter position to be laid out and returns its
     * item view; if the row never appears, the lookup gives null and reading itemView throws.
     */
    private static View row(RecyclerView list, int position) {
        Phone.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger drags across the view from one height to another and lets go. */
    private static void drag(View view, int fromY, int toY) {
        // All events share one down time; 20 moves follow at 20 ms steps, and the up event comes
        // at 500 ms.
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            // Move i of 20 sits at fromY + (toY - fromY) * i / 20; on a drag from 795 to 5, move 5
            // is at 795 - 197.5 = 597.5.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 20f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, toY, 0));
        // The condition is never true, so this only lets 100 ms pass for the list to settle after
        // the gesture.
        Phone.waitUntil(() -> false, 100);
    }

    private void clickText(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window's view tree for matching text; an empty result fails with that
        // text as the message, and otherwise the first match is tapped.
        main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, found.isEmpty());
        Phone.tap(found.get(0));
    }
}
