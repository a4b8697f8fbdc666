/*
 * Encodes byte arrays by XOR with an 8-entry key plus a two-byte checksum, uses that to write text
 * to a file and read it back, and can gzip a file into a copy under a new name. writeEncodedFile
 * encodes with XOR_KEY and readDecodedText decodes with XOR_KEY, so reading relies on the same key
 * used for writing. Most failures are passed to FileUtils.handleThrowable and become false, null
 * or the unchanged input path instead of exceptions.
 */
package com.uc.crashsdk.codec;

import app.util.FileUtils;
import wheat.lang.text.util.FormatLog;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;

public final class XorFileUtils {
    // 8-entry XOR keys (placeholder values)
    public static final int[] XOR_KEY = {0, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] XOR_KEY_ALT = {0, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] XOR_KEY_BACKUP = {0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * XORs the content with the key and appends two checksum bytes.
     */
    public static byte[] encodeXor(byte[] content, int[] key) {
        // Only an 8-entry key is accepted because each byte uses key[index % 8]; null content or a
        // key of another size gives null.
        if (content != null && key != null && key.length == 8) {
            int len = content.length;
            // Output is two bytes longer than the input, e.g. 10 content bytes give 12, with the
            // checksum in the last two.
            int i2 = len + 2;
            try {
                byte[] newContent = new byte[i2];
                byte checksum = 0;
                int index = 0;
                while (index < len) {
                    int cur = content[index];
                    newContent[index] = (byte) (key[index % 8] ^ cur);
                    index++;
                    // The checksum is the XOR of the original bytes, which decodeXor recomputes
                    // from its decoded output.
                    checksum = (byte) ((byte) (cur ^ checksum));
                }
                // The checksum is stored twice, masked with key[0] and then key[1], so decodeXor
                // has two bytes to compare.
                newContent[len] = (byte) ((checksum ^ key[0]) & 255);
                int i4 = len + 1;
                newContent[i4] = (byte) ((checksum ^ key[1]) & 255);
                return newContent;
            } catch (Exception e) {
                FileUtils.handleThrowable(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Reverses {@link #encodeXor}; returns null if the trailing checksum does not match.
     */
    public static byte[] decodeXor(byte[] content, int[] key) {
        // At least the two checksum bytes are required; with exactly 2 bytes the loop does not run
        // and only the checksum bytes are compared.
        if (content.length - 0 >= 2 && key != null && key.length == 8) {
            int len = content.length - 2;
            int newContentLen = len - 0;
            try {
                byte[] newContent = new byte[newContentLen];
                byte checksum = 0;
                int index = 0;
                while (index < newContentLen) {
                    byte cur = (byte) (content[index + 0] ^ key[index % 8]);
                    newContent[index] = cur;
                    index++;
                    // Runs over the decoded bytes, mirroring encodeXor, which sums the originals
                    // before encoding.
                    checksum = (byte) ((byte) (cur ^ checksum));
                }
                byte first = content[newContentLen + 0];
                int i2 = newContentLen + 1;
                // Both trailing bytes must match; a changed content byte or a different key
                // usually makes one differ, giving null.
                if (first != ((byte) ((checksum ^ key[0]) & 255)) || content[i2] != ((byte) ((checksum ^ key[1]) & 255))) {
                    return null;
                }
                return newContent;
            } catch (Exception e) {
                FileUtils.handleThrowable(e);
                return null;
            }
        }
        return null;
    }

    /**
     * When autoCompressedFile is set, gzips the file at path content and writes it under a name
     * built from content and suffix, returning that name; every skip or failure returns content
     * unchanged.
     */
    public static String compressFile(String content, String suffix, boolean autoCompressedFile) {
        if (!autoCompressedFile) {
            return content;
        }
        if (FileUtils.isEmpty(content)) {
            return content;
        }
        File file = new File(content);
        // Missing files and files over 3145728 bytes, i.e. 3 MiB, are left uncompressed.
        if (!file.exists() || file.length() > 3145728) {
            return content;
        }
        byte[] rawDataArray = FileUtils.readBytes(file);
        if (rawDataArray == null || rawDataArray.length <= 0) {
            return content;
        }
        String tempFullFileName = content;
        boolean changeFileName = false;
        boolean success = true;
        if (autoCompressedFile) {
            ByteArrayOutputStream byteArrayOutputStream = null;
            GZIPOutputStream gzipOutputStream = null;
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
                gzipOutputStream.write(rawDataArray);
                byteArrayOutputStream.flush();
            } catch (Throwable th) {
                FileUtils.handleThrowable(th);
            } finally {
                FileUtils.closeQuietly((Closeable) byteArrayOutputStream);
                FileUtils.closeQuietly((Closeable) gzipOutputStream);
            }
            // closing the gzip stream above finishes the compressed data
            try {
                rawDataArray = byteArrayOutputStream.toByteArray();
                success = true;
            } catch (Throwable th) {
                FileUtils.handleThrowable(th);
                success = false;
            }
            // An empty or failed result falls back to the original path, so nothing is written.
            if (!success || rawDataArray == null || rawDataArray.length <= 0) {
                return content;
            }
            tempFullFileName = FormatLog.concat(content, suffix);
            changeFileName = true;
        }
        if (changeFileName) {
            String writeFileName = tempFullFileName;
            boolean replaceOriginal = false;
            // getName has no directory part, so this matches only when the new name is a bare file
            // name equal to the original's; then the data goes to a .tmp name first, the original
            // is deleted and the temp file renamed over it.
            if (tempFullFileName.equals(file.getName())) {
                writeFileName = FormatLog.concat(tempFullFileName, ".tmp");
                replaceOriginal = true;
            }
            File tempFile = new File(writeFileName);
            if (!FileUtils.writeBytes(tempFile, rawDataArray)) {
                success = false;
            } else if (replaceOriginal) {
                file.delete();
                tempFile.renameTo(file);
            }
            // A failed write returns content, so callers keep the uncompressed path.
            if (success) {
                return tempFullFileName;
            }
        }
        return content;
    }

    /**
     * Deletes any existing file at file_path, then writes the XOR-encoded bytes of data; returns
     * true only when the write finishes without an exception.
     */
    public static boolean writeEncodedFile(String file_path, String data) {
        File file = null;
        FileOutputStream fout = null;
        try {
            file = new File(file_path);
            if (file.exists()) {
                file.delete();
            }
            fout = new FileOutputStream(file);
        } catch (Throwable t) {
            FileUtils.handleThrowable(t);
        }
        if (fout == null) {
            return false;
        }
        // getBytes uses the platform default charset, matching the new String calls in
        // readDecodedText.
        byte[] realData = encodeXor(data.getBytes(), XOR_KEY);
        // encodeXor returns null only for a null array or a key not of 8 entries; the stream is
        // closed before returning false.
        if (realData == null) {
            FileUtils.closeQuietly((Closeable) fout);
            return false;
        }
        boolean result = false;
        try {
            fout.write(realData);
            result = true;
        } catch (Throwable t2) {
            FileUtils.handleThrowable(t2);
        } finally {
            FileUtils.closeQuietly((Closeable) fout);
        }
        return result;
    }

    /**
     * Reads the whole file at file_path, decodes it with XOR_KEY and returns the text; returns
     * null when the file is missing or cannot be opened, a read throws, the checksum fails or
     * decoding yields no bytes.
     */
    public static String readDecodedText(String file_path) {
        File file = new File(file_path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fin;
        try {
            fin = new FileInputStream(file);
        } catch (Exception e) {
            FileUtils.handleThrowable(e);
            FileUtils.closeQuietly((Closeable) null);
            return null;
        } catch (Throwable th) {
            FileUtils.closeQuietly((Closeable) null);
            throw th;
        }
        byte[] encodedData;
        try {
            // The buffer is sized from the file length read here, and a single read call fills it.
            encodedData = new byte[(int) file.length()];
            fin.read(encodedData);
        } catch (Exception e) {
            FileUtils.handleThrowable(e);
            return null;
        } finally {
            FileUtils.closeQuietly((Closeable) fin);
        }
        try {
            byte[] realData = decodeXor(encodedData, XOR_KEY);
            if (realData == null || realData.length <= 0) {
                FileUtils.closeQuietly((Closeable) null);
                return null;
            }
            String text;
            // Only one final byte 10 is removed, so decoded bytes for "ok\n\n" give "ok\n".
            if (realData[realData.length - 1] != 10) {
                text = new String(realData);
            } else {
                // drop the trailing newline
                text = new String(realData, 0, realData.length - 1);
            }
            FileUtils.closeQuietly((Closeable) null);
            return text;
        } catch (Exception e) {
            FileUtils.handleThrowable(e);
            FileUtils.closeQuietly((Closeable) null);
            return null;
        }
    }
}
