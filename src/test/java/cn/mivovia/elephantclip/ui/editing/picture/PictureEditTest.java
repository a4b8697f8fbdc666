/*
 * Robolectric tests that drive the picture editor end to end. Each test builds a blue picture with
 * a red square using picture(), registers it as the only device picture, and opens the editor
 * through the picker with openEditor or confirm. It then clicks views or replays synthetic
 * touches, and uses Phone.waitUntil to poll until background work has settled. drag turns picture
 * pixels into view coordinates, and the assertions check pixels at points whose place relative to
 * the RED_* square is known. Native graphics mode is set so bitmaps are really drawn and their
 * pixels can be read back.
 */
package cn.mivovia.elephantclip.ui.editing.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import app.dialog.download.UnableDownloadDialog;
import app.download.FileDownloader;
import cn.mivovia.elephantclip.R;
import cn.mivovia.elephantclip.ui.main.MainActivity;
import cn.mivovia.elephantclip.ui.pick.PicturePickActivity;
import cn.mivovia.elephantclip.ui.session.SignInActivity;
import host.DeviceMedia;
import host.Phone;

/** Picture editing: pick, upload, paint a mask, repair on the stand-in server, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEditTest {

    /**
     * Left and top are inclusive and right and bottom exclusive, as used in picture(), so the
     * square covers x 50..69 and y 35..54. Point (60, 45) lies inside it and (10, 10) in the blue.
     */
    private static final int RED_LEFT = 50, RED_TOP = 35, RED_RIGHT = 70, RED_BOTTOM = 55;

    @Test
    public void pickedPaintedRepairedAndSaved() throws Exception {
        Phone.server();
        File file = picture("beach.png");
        // Granted before MainActivity starts, since both the pick step and the save step touch
        // external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Phone.start(MainActivity.class, null);
        main.findViewById(R.id.ll_pick_picture).performClick();
        // Phone.follow returns the picker that MainActivity started within 5 s, and confirm turns
        // it into the loaded editor.
        PictureEditActivity edit = confirm(Phone.follow(main, PicturePickActivity.class, 5000));
        assertEquals(file.getPath(), edit.mPicturePath);
        Bitmap original = edit.mCurrentBitmap;

        // Box the red square and send it.
        edit.llRectChooseLayout.performClick();
        // The box reaches 5 pixels past each side of the square, from (45, 30) to (75, 60), so the
        // whole red area lies inside the mask.
        drag(edit, RED_LEFT - 5, RED_TOP - 5, RED_RIGHT + 5, RED_BOTTOM + 5);
        // The go button enabling and undo becoming selected show that the stroke has been
        // registered.
        assertTrue(Phone.waitUntil(() -> edit.go.isEnabled() && edit.mEditUndoImg.isSelected(), 3000));
        edit.go.performClick();
        // The repair has finished only once the result is stored and the doodle view shows that
        // very bitmap.
        assertTrue(Phone.waitUntil(() -> edit.mLastBitmap != null && edit.mDoodleView.doodleBitmap == edit.mLastBitmap, 10000));

        // The server filled the boxed area from its blue surroundings; the rest is as it was.
        Bitmap repaired = edit.mLastBitmap;
        // (60, 45) is the centre of the red square.
        int inside = repaired.getPixel(60, 45);
        assertEquals(Color.RED, original.getPixel(60, 45));
        // The hex string is only the failure message. The pixel must have gone from red to mostly
        // blue.
        assertTrue(Integer.toHexString(inside), Color.red(inside) < 100 && Color.blue(inside) > 150);
        // (10, 10) lies well outside the box, which spans x 45..75 and y 30..60, so it must come
        // through unchanged.
        assertEquals(original.getPixel(10, 10), repaired.getPixel(10, 10));
        // A repaired picture carries a new resource id, distinct from the one the loaded picture
        // had.
        assertNotEquals(edit.originResourceId, edit.mResourceId);
        // The strokes that made the mask are cleared once the repair is applied.
        assertEquals(0, edit.mDoodleView.getItemCount());

        // Save: the repaired picture lands in the device's DCIM/Camera folder.
        edit.mTitleRightLayout.performClick();
        // The download has begun once firstFile is set and the latest toast shows the
        // started-download text.
        assertTrue(Phone.waitUntil(() -> edit.firstFile != null
                && edit.getString(R.string.started_download_task).equals(toast()), 10000));
        // Where the downloader wrote it (on a device the same folder as PictureEditActivity.DCIM; the
        // test environment gives each test its own storage, which the app's static paths keep).
        File saved = new File(new File(app.download.FileDownloader.DCIM_PATH, PictureEditActivity.DIRECTORY), edit.fileName);
        Bitmap savedPicture = BitmapFactory.decodeFile(saved.getPath());
        // sameAs requires equal size, config and pixel data, so the saved file must decode to
        // exactly the repaired bitmap.
        assertTrue(savedPicture.sameAs(repaired));
    }

    @Test
    public void emptyMaskIsRefusedAndThePictureKept() throws Exception {
        picture("empty.png");
        PictureEditActivity edit = openEditor();
        // Nothing painted: there is no mask to send.
        assertFalse(edit.go.isEnabled());
        // The button is hidden as well as disabled.
        assertNotEquals(View.VISIBLE, edit.go.getVisibility());

        // A stroke above the picture paints none of it; the server refuses the empty mask.
        RectF bound = edit.mDoodleView.getDoodleBound();
        assertTrue(bound.top > 20);
        // A horizontal line inset 20 px from each side, lying entirely above the picture.
        dragView(edit.mDoodleView, bound.left + 20, bound.top - 15, bound.right - 20, bound.top - 15);
        // Even a stroke that misses the picture counts as an item and enables go.
        assertTrue(Phone.waitUntil(() -> edit.go.isEnabled() && edit.mEditUndoImg.isSelected(), 3000));
        edit.go.performClick();
        // The refusal shows as a toast, and the closed dialog marks the end of the request.
        assertTrue(Phone.waitUntil(() -> toast() != null && !edit.dialog.isShowing(), 10000));

        // Each of the following checks shows that the editor state is unchanged.
        assertNull(edit.mLastBitmap);
        assertSame(edit.mCurrentBitmap, edit.mDoodleView.doodleBitmap);
        assertEquals(edit.originResourceId, edit.mResourceId);
        assertEquals(0, edit.mDoodleView.getItemCount());
    }

    @Test
    public void undoneStrokesLeaveTheMaskAndTheFirstPictureCanComeBack() throws Exception {
        picture("history.png");
        PictureEditActivity edit = openEditor();
        Bitmap original = edit.mCurrentBitmap;
        edit.llRectChooseLayout.performClick();
        drag(edit, RED_LEFT - 5, RED_TOP - 5, RED_RIGHT + 5, RED_BOTTOM + 5);
        // The box counts as exactly one item.
        assertTrue(Phone.waitUntil(() -> edit.mDoodleView.getItemCount() == 1 && edit.mEditUndoImg.isSelected(), 3000));
        edit.llEditLassoLayout.performClick();
        // The lasso runs from (5, 5) to (30, 25), in the blue corner away from the red square.
        drag(edit, 5, 5, 30, 25);
        assertTrue(Phone.waitUntil(() -> edit.mDoodleView.getItemCount() == 2, 3000));

        // Undo takes the lasso off, redo brings it back, undo again takes it off for good.
        edit.mEditUndoImg.performClick();
        assertEquals(1, edit.mDoodleView.getItemCount());
        // Redo becomes available only after an undo.
        assertTrue(edit.mEditRedoImg.isSelected());
        edit.mEditRedoImg.performClick();
        assertEquals(2, edit.mDoodleView.getItemCount());
        assertFalse(edit.mEditRedoImg.isSelected());
        // This is the mask drawn with both strokes, and the undo below must replace it.
        Bitmap maskWithLasso = edit.pictureManger.currentBitmap;
        edit.mEditUndoImg.performClick();
        // The mask is drawn again in the background.
        assertTrue(Phone.waitUntil(() -> edit.pictureManger.currentBitmap != maskWithLasso, 3000));
        edit.go.performClick();
        assertTrue(Phone.waitUntil(() -> edit.mLastBitmap != null && edit.mDoodleView.doodleBitmap == edit.mLastBitmap, 10000));
        assertNotEquals(Color.RED, edit.mLastBitmap.getPixel(60, 45));
        // (15, 15) lies in the area the undone lasso crossed, so it stays unchanged only if that
        // stroke was left out of the mask.
        assertEquals(original.getPixel(15, 15), edit.mLastBitmap.getPixel(15, 15));
        String repairedId = edit.mResourceId;

        // Compare: held down, the view shows the first picture alone.
        long t = SystemClock.uptimeMillis();
        // Pressing the compare button hides the layer view.
        edit.mEditChangeImg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, edit.mDoodleView.layerView.getVisibility());
        // Releasing it 50 ms later shows the layer view again.
        edit.mEditChangeImg.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, edit.mDoodleView.layerView.getVisibility());

        // Back to the first picture and forward to the repaired one again.
        edit.mEditToInit.performClick();
        // assertSame checks object identity, so this is the very bitmap first loaded.
        assertSame(original, edit.mDoodleView.doodleBitmap);
        assertEquals(edit.originResourceId, edit.mResourceId);
        edit.mEditToLast.performClick();
        assertSame(edit.mLastBitmap, edit.mDoodleView.doodleBitmap);
        assertEquals(repairedId, edit.mResourceId);

        // Noise repair with a stroke pending drops the stroke and denoises the repaired picture.
        drag(edit, 5, 5, 30, 25);
        // go enabling shows that the stroke is pending.
        assertTrue(Phone.waitUntil(() -> edit.go.isEnabled(), 3000));
        Bitmap repaired = edit.mLastBitmap;
        edit.llNoiseRepair.performClick();
        // Noise repair replaces mLastBitmap with a new object and closes the dialog when done.
        assertTrue(Phone.waitUntil(() -> edit.mLastBitmap != repaired && !edit.dialog.isShowing(), 10000));
        // The box repair done earlier survives the denoise.
        assertNotEquals(Color.RED, edit.mLastBitmap.getPixel(60, 45));
    }

    @Test
    public void twoFingersSpreadApartZoomIntoThePicture() throws Exception {
        picture("zoom.png");
        PictureEditActivity edit = openEditor();
        View view = edit.mDoodleView;
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // Pointer index 1 is placed in the action's index bits, so POINTER_DOWN and POINTER_UP
        // refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 20, cy, 0));
        // Fingers at cx - 20 and cx + 20 give a span of 40.
        view.dispatchTouchEvent(twoFingers(t, t, MotionEvent.ACTION_POINTER_DOWN | second, cx, cy, 20));
        for (int i = 1; i <= 4; i++) {
            // half becomes 25, 30, 35 and 40, so the span widens to 80.
            view.dispatchTouchEvent(twoFingers(t, t + i * 20, MotionEvent.ACTION_MOVE, cx, cy, 20 + i * 5));
        }
        view.dispatchTouchEvent(twoFingers(t, t + 100, MotionEvent.ACTION_POINTER_UP | second, cx, cy, 40));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, cx - 40, cy, 0));

        assertEquals(2f, edit.mDoodleView.getDoodleScale(), 0.01f);   // the fingers' span went from 40 to 80
    }

    /** Two fingers on a line through (cx, cy), half apart to each side. */
    private static MotionEvent twoFingers(long down, long at, int action, float cx, float cy, float half) {
        // Pointer id 0 is placed on the left and id 1 on the right.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? cx - half : cx + half;
            coords[i].y = cy;
        }
        // Two pointers with x and y precision 1, and zero for meta state, buttons, device, edge
        // flags, source and flags.
        return MotionEvent.obtain(down, at, action, 2, ids, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void saveWithTheFreeExportsUsedUpShowsUnableDownloadDialog() throws Exception {
        // This phone's visitor is a user of its own on the server.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "phone-without-free-exports");
        picture("quota.png");
        PictureEditActivity edit = openEditor();
        // Earlier exports have used up the free count.
        int[] left = {-1};
        // The counts arrive as 2, then 1, then 0, so after the loop the free count is zero.
        for (int i = 0; i < 3; i++) {
            FileDownloader.getInstance().getDownloadFreeCount(new FileDownloader.FreeCountCallback() {
                @Override
                public void onSuccess(int count) {
                    left[0] = count;
                }

                @Override
                public void onFailed() {
                }
            });
            // An effectively final copy of i for the lambda.
            int before = i;
            assertTrue(Phone.waitUntil(() -> left[0] == 2 - before, 5000));
        }
        // Granted only now, after the editor is open, just before saving.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.mTitleRightLayout.performClick();
        assertTrue(Phone.waitUntil(() -> edit.unableDownloadDialog != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UnableDownloadDialog && dialog.isShowing());
        // No file name is set because no download began.
        assertNull(edit.fileName);
        // A visitor's button reads "log in" and opens the sign-in screen.
        ((UnableDownloadDialog) dialog).cancelButton.performClick();
        Phone.follow(edit, SignInActivity.class, 5000);
    }

    /** A 120 x 90 blue picture with a red square, in the phone's media store. */
    static File picture(String name) throws IOException {
        // Starts the server before the picker or the editor needs it.
        Phone.server();
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // The fixed seed makes the noise, and so the file, the same on every run.
        Random random = new Random(1);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                boolean red = x >= RED_LEFT && x < RED_RIGHT && y >= RED_TOP && y < RED_BOTTOM;
                // A little noise keeps the file above the picker's 1 KiB minimum.
                bitmap.setPixel(x, y, red ? Color.RED : Color.rgb(40 + random.nextInt(20), 120 + random.nextInt(20), 200));
            }
        }
        // Written to the app's external files folder.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, and its quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Clearing first leaves exactly one picture, which confirm expects.
        DeviceMedia.clear();
        DeviceMedia.addPicture(file);
        return file;
    }

    static PictureEditActivity openEditor() {
        return confirm(Phone.start(PicturePickActivity.class, null));
    }

    /** Picks the only picture, confirms, and waits for the editor to show it. */
    static PictureEditActivity confirm(PicturePickActivity pick) {
        // Waits until the list has loaded its single entry.
        assertTrue(Phone.waitUntil(() -> pick.pictureListView.getChildCount() == 1, 5000));
        pick.pictureListView.getChildAt(0).performClick();
        pick.mConfirmTextView.performClick();
        PictureEditActivity edit = Phone.follow(pick, PictureEditActivity.class, 10000);
        assertTrue(Phone.waitUntil(() -> edit.mDoodleView != null && edit.mDoodleView.getWidth() > 0, 5000));
        assertFalse(edit.progressDialog.isShowing());   // the loading dialog is gone once the picture is shown
        return edit;
    }

    static String toast() {
        // Returns null when no toast has been shown yet.
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        // The message is read from the id_message view inside the toast's layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.id_message)).getText().toString();
    }

    /** A finger drag over the picture, in picture pixels. */
    private static void drag(PictureEditActivity edit, float x0, float y0, float x1, float y1) {
        RectF bound = edit.mDoodleView.getDoodleBound();
        float scale = edit.mDoodleView.getAllScale();
        // A picture pixel p maps to bound.left + p * scale. For example, with bound.left 10 and
        // scale 2, pixel 45 lands at view x 100.
        dragView(edit.mDoodleView, bound.left + x0 * scale, bound.top + y0 * scale,
                bound.left + x1 * scale, bound.top + y1 * scale);
    }

    private static void dragView(View view, float x0, float y0, float x1, float y1) {
        // Sends six events: a down, five moves at fifths of the way spaced 10 ms apart, and an up
        // at 60 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
