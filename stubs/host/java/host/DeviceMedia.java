/*
 * The phone's media store, for the start command and the tests (written for this project; not app
 * code): a content provider under the "media" authority that lists the picture and video files the
 * user names, as the system's media store would, with the columns and filters the app's fetchers ask.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DeviceMedia extends ContentProvider {

    private static final List<ContentValues> PICTURES = new ArrayList<>();
    private static final List<ContentValues> VIDEOS = new ArrayList<>();
    private static int nextId = 1;

    /** Puts a picture file into the media store. */
    public static void addPicture(File file) {
        install();
        PICTURES.add(row(file, mime(file, "image/jpeg"), 0));
    }

    /** Puts a video file into the media store, with the length and frame size the player reads. */
    public static void addVideo(File file, long durationMs, int width, int height) {
        install();
        VIDEOS.add(row(file, mime(file, "video/mp4"), durationMs));
        playable(file.getAbsolutePath(), durationMs, width, height);
    }

    /**
     * Lets the phone's player, metadata reader and frame decoder open a video file or URL: its
     * length and frame size, one video track, and a decoder (DeviceCodec) for it.
     */
    public static void playable(String fileOrUrl, long durationMs, int width, int height) {
        DataSource source = DataSource.toDataSource(fileOrUrl);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        MediaFormat track = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        track.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        // three frames' worth of samples: the app's frame reader stops after its third frame
        ShadowMediaExtractor.addTrack(source, track, new byte[3 * width * height]);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(width * height, width * height,
                (in, out) -> out.put(in)));
    }

    /** Empties the media store (each test's phone starts empty). */
    public static void clear() {
        PICTURES.clear();
        VIDEOS.clear();
    }

    private static void install() {
        // The test environment forgets providers between tests; registering again is harmless.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    private static ContentValues row(File file, String mime, long durationMs) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns._ID, nextId++);
        v.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        v.put(MediaStore.MediaColumns.SIZE, file.length());
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        v.put(MediaStore.Video.VideoColumns.DURATION, durationMs);
        return v;
    }

    private static String mime(File file, String fallback) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".3gp")) {
            return "video/3gpp";
        }
        if (name.endsWith(".avi")) {
            return "video/avi";
        }
        return fallback;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Rows of the asked table whose MIME type is one of the selection's arguments, newest first. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike the system media store, this ignores the selection text and sortOrder. A row
        // passes only if its MIME type is among selectionArgs (every row when null), and rows
        // always come newest first.
        List<ContentValues> table = uri.getPath().contains("/images/") ? PICTURES : VIDEOS;
        List<ContentValues> rows = new ArrayList<>();
        for (ContentValues v : table) {
            if (selectionArgs == null || Arrays.asList(selectionArgs).contains(v.getAsString(MediaStore.MediaColumns.MIME_TYPE))) {
                rows.add(v);
            }
        }
        rows.sort((a, b) -> Long.compare(b.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED), a.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED)));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues v : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = v.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Unlike the system media store, nothing is stored: insert gives null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
