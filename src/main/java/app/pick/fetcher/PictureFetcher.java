/*
 * Queries MediaStore for JPEG and PNG images, newest-modified first, and turns each row into a
 * MediaItem with zero duration and a size in kilobytes. It is a Runnable, so the caller must set
 * contentResolver before run is called. A null resolver, a null cursor or an empty result each end
 * in onPictureListContentFailed; otherwise the whole list goes to onPictureListContentSuccess in
 * one call.
 */
package app.pick.fetcher;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.mivovia.elephantclip.ui.pick.callback.IPictureListContentListener;

import com.alipay.sdk.app.PayResultActivity;

import app.pick.model.MediaItem;
import app.task.Cancelable;
import app.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureFetcher implements Runnable {
    public IPictureListContentListener listener;
    public Cancelable loader;
    public ContentResolver contentResolver;

    public PictureFetcher(IPictureListContentListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Logger.info("PicturePickDataFetcher", "cursor all picture");
        if (contentResolver == null) {
            Logger.warn("PicturePickDataFetcher", "load local picture failed: mContentResolver is null");
            listener.onPictureListContentFailed();
            return;
        }

        List<MediaItem> pictureItems = new ArrayList<>();
        Uri pictureUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED
        };
        // 支持 jpg 和 png 格式的图片
        String selection = MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?";
        // Each ? in the selection is bound in order to one of these values, so a row matches when
        // its MIME type equals either one.
        String[] selectionArgs = new String[]{"image/jpeg", "image/png"};
        // 使用查询语句逆序 保证新添加的图片在查询出来的最前面
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        final Cursor mCursor = contentResolver.query(pictureUri, projection, selection, selectionArgs, sortOrder);
        if (mCursor == null) {
            Logger.warn("PicturePickDataFetcher", "load local picture failed: mCursor is null");
            listener.onPictureListContentFailed();
            return;
        }
        while (mCursor.moveToNext()) {
            int id = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // Division by 1024 truncates toward zero: 2048 bytes gives 2, 500 gives 0, and -1 also
            // gives 0, so only raw values of -1024 or below reach the File fallback.
            long size = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.SIZE )) / 1024;
            // 对于 size < 0 的图片，我们直接 new File 获取其大小
            if (size < 0) {
                Logger.error("PicturePickDataFetcher", "this picture size < 0 " + path);
                // File.length() returns 0 for a file that does not exist, so such rows end up
                // skipped by the next check.
                size = new File(path).length() / 1024;
            }
            // picture size 大小为 0 我们就不显示了
            if (size <= 0) {
                Logger.error("PicturePickDataFetcher", "picture error, size is zero, skip it --->" + path);
                continue;
            }
            String displayName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            Logger.debug("PicturePickDataFetcher", "path:" + path + "\n displayName:" + displayName);
            // Pictures get duration 0, following the model's convention for images.
            PayResultActivity.Utils.add(pictureItems, new MediaItem(path, 0, size, displayName, id));
        }
        // The cursor is closed before either callback, on both the empty and the non-empty path.
        PayResultActivity.Utils.closeQuietly(mCursor);
        // A query that returned rows but skipped all of them is reported the same way as a missing
        // cursor.
        if (PayResultActivity.Utils.isEmpty(pictureItems)){
            listener.onPictureListContentFailed();
            return;
        }
        listener.onPictureListContentSuccess(pictureItems);
    }
}
