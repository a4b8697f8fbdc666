/*
 * Single shared holder for the current bitmap and two bitmap lists for undo and redo; it has no
 * logic, so callers manage all three.
 */
package app.picture.history;

import android.graphics.Bitmap;

import java.util.LinkedList;

public class PictureHistory {

    public static final PictureHistory instance = new PictureHistory();


    public Bitmap currentBitmap;

    public LinkedList<Bitmap> undoBitmaps = new LinkedList<>();
    public LinkedList<Bitmap> redoBitmaps = new LinkedList<>();

}
