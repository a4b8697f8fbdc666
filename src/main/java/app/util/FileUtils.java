/*
 * Small file helpers that log an IOException through handleThrowable instead of throwing it.
 * writeBytes prepares the file and its folders with ensureFile before writing, readBytes reads a
 * file whole, and both close their stream with closeQuietly. Callers learn of a failure only from
 * a null or false result.
 */
package app.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写工具
 */
public class FileUtils {

    public static final String TAG = "FileUtils";

    /**
     * Creates the parent folders and the file itself when missing, and returns the file.
     */
    public static File ensureFile(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // An existing file is left as it is, and the file is returned even when creating it
            // failed.
            file.createNewFile();
        } catch (IOException e) {
            handleThrowable(e);
        }
        return file;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Whole content of the file, or null when it cannot be read.
     */
    public static byte[] readBytes(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // A read may return fewer bytes than asked, so it loops until the buffer is full. If
            // the stream ends early, the rest stays zero: a file measured at 10 bytes that shrinks
            // to 6 returns 10 bytes, the last 4 of them zero.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            handleThrowable(e);
            return null;
        } finally {
            // The stream is still null when opening the file threw, and closeQuietly skips null.
            closeQuietly(in);
        }
    }

    public static boolean writeBytes(File file, byte[] data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(ensureFile(file));
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            handleThrowable(e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            handleThrowable(e);
        }
    }

    public static void handleThrowable(Throwable throwable) {
        Logger.error(TAG, String.valueOf(throwable));
    }
}
