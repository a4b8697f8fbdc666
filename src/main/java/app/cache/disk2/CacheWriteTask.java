/*
 * Writes one string to a cache file, encrypting it first unless told not to; a null file makes run
 * do nothing. The parent directory is created when missing, and write errors are only logged.
 */
package app.cache.disk2;

import com.alipay.sdk.app.PayResultActivity;

import app.util.FileUtils;
import app.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

 /**
 * 写缓存文件的runnable
 */
public class CacheWriteTask implements Runnable {
    public File mFile;
    public String mContent;
    public boolean mIsEncrypt = true;

    public CacheWriteTask(String content, File file, boolean isEncrypt) {
        mContent = content;
        mFile = file;
        mIsEncrypt = isEncrypt;
    }

    @Override
    public void run() {
        FileOutputStream fos = null;
        OutputStreamWriter outputStreamWriter = null;
        PrintWriter writer = null;
        if (mFile != null) {
            File parent = mFile.getParentFile();
            if (parent != null) {
                // A failed mkdirs is only logged and the write is still tried.
                if (!parent.exists() && !parent.mkdirs()) {
                    Logger.warn("HttpCache", "cache dir missing, and cant not creat!");
                }
            }
            try {
                fos = new FileOutputStream(FileUtils.ensureFile(mFile));
                outputStreamWriter = new OutputStreamWriter(fos, "UTF-8");
                writer = new PrintWriter(outputStreamWriter);
                String content = mContent;
                if (mIsEncrypt) {
                    //加密后再存在本地
                    content = PayResultActivity.Utils.encryptCache(mContent, "YOUR_CACHE_KEY".getBytes());
                }
                // PrintWriter keeps write errors to itself rather than throwing, so a failed write
                // is not reported.
                writer.print(content);
            } catch (FileNotFoundException e) {
                Logger.error("HttpCache", "save cache error,file invalid!");
            } catch (UnsupportedEncodingException e) {
                Logger.errorWithCause("HttpCache", "save cache error，UnsupportedEncodingException.", e);
            } finally {
               // Closing the outermost writer first flushes its buffered text through to the file
               // before the lower streams close.
               PayResultActivity.Utils.closeQuietly(writer);
               PayResultActivity.Utils.closeQuietly(outputStreamWriter);
               PayResultActivity.Utils.closeQuietly(fos);
            }

        }

    }
}
