/*
 * Queries MediaStore for videos whose MIME type is one of four listed values, newest-modified
 * first. Each row becomes a MediaItem with its duration, size in kilobytes and path. The caller
 * must set contentResolver before running it. A null resolver, a null cursor or an empty result
 * each trigger onVideoListContentFailed; otherwise the full list goes to
 * onVideoListContentSuccess.
 */
package app.pick.fetcher;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.mivovia.elephantclip.ui.pick.callback.IVideoListContentListener;

import com.alipay.sdk.app.PayResultActivity;

import app.pick.model.MediaItem;
import app.task.Cancelable;
import app.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFetcher implements Runnable {
    public IVideoListContentListener listener;
    public ContentResolver contentResolver;
    public Cancelable loader;

    public VideoFetcher(IVideoListContentListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (contentResolver == null) {
            Logger.warn("VideoPickDataFetcher", "load local video failed: mContentResolver is null");
            listener.onVideoListContentFailed();
            return;
        }
        List<MediaItem> videoItems = new ArrayList<>();
        Uri albumUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_MODIFIED
        };
        // 支持 mp4、3gp 和 avi 格式的视频
        String selection = MediaStore.Video.Media.MIME_TYPE + "=?"
                + " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
                + " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
                + " or " + MediaStore.Video.Media.MIME_TYPE + "=?";
        // Four values for the four placeholders, bound in order; AVI appears under two type names,
        // video/avi and video/x-msvideo.
        String[] selectionArgs = new String[]{"video/mp4", "video/3gpp", "video/avi", "video/x-msvideo",};
        // 使用查询语句逆序 保证新添加的视频在查询出来的最前面
        String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " desc";

        final Cursor mCursor = contentResolver.query(albumUri, projection, selection, selectionArgs, sortOrder);
        if (mCursor == null) {
            Logger.warn("VideoPickDataFetcher", "load local video failed: mCursor is null");
            listener.onVideoListContentFailed();
            return;
        }
        while (mCursor.moveToNext()) {
            int id = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media._ID));
            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
            // DURATION is read as an int, and MediaItem then stores it as a long.
            int duration = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            // Truncating division as in the picture fetcher: 2048 bytes gives 2, and any raw value
            // from -1023 to -1 becomes 0.
            long size = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.SIZE)) / 1024;
            // 对于 size < 0 的视频，我们直接 new File 获取其大小
            if (size < 0) {
                Logger.error("VideoPickDataFetcher", "this video size < 0 " + path);
                size = new File(path).length() / 1024;
            }
            // There is no size <= 0 check here, so videos with zero size still reach the list.
            String displayName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
            PayResultActivity.Utils.add(videoItems, new MediaItem(path, duration, size, displayName, id));
        }
        PayResultActivity.Utils.closeQuietly(mCursor);
        // Failure is reported only when no row was read at all.
        if (PayResultActivity.Utils.isEmpty(videoItems)){
            listener.onVideoListContentFailed();
            return;
        }
        listener.onVideoListContentSuccess(videoItems);
    }
}
