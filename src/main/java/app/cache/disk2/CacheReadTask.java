/*
 * Reads one cached response file and reports it to an HttpCallback: the bytes are decoded as
 * UTF-8, decrypted when the request asks for encrypted caching, then parsed into the request's
 * response class or passed on as a string. A missing file, a read error or any exception on the
 * way ends in onFailed(1, ""), and timing marks keyed by "HttpCache" plus the request class name
 * bracket the read.
 */
package app.cache.disk2;

import com.alipay.sdk.app.PayResultActivity;

import http.request.HttpCallback;
import http.request.HttpEvent;
import app.util.Logger;
import app.util.TimestampUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

 /**
 * 读缓存文件的Runnable
 */
public class CacheReadTask implements Runnable {
    public File mFile;
    public HttpCallback mListener;
    public HttpEvent request;
    public CacheReadTask(File file, HttpCallback listener, HttpEvent request) {
        mFile = file;
        mListener = listener;
        this.request = request;
    }

    @Override
    public void run() {
        // request is only dereferenced inside this branch, so a missing file reaches onFailed
        // without touching it.
        if (mFile != null && mFile.exists()) {
            Logger.debug("HttpCache", "doCacheLoading,read file");
            TimestampUtil.markSend("HttpCache" + request.getClass().getCanonicalName());

            FileInputStream fis = null;
            InputStream is = null;
            try {
                fis = new FileInputStream(mFile);
                is = new BufferedInputStream(fis);

                String data = readStream(is);
                boolean needDecrypt = request.isNeedEncryptCache();
                Logger.debug("HttpCache","isNeedEncryptCache: " + needDecrypt);
                // Must agree with the isEncrypt flag the file was written with; otherwise
                // encrypted text reaches the parser, or plain text reaches decryptCache.
                if (needDecrypt) {
                    //缓存是加密存储的, 解密后再返回
                    data = PayResultActivity.Utils.decryptCache(data, "YOUR_CACHE_KEY".getBytes());
                }
                TimestampUtil.markResponse( "HttpCache" + request.getClass().getCanonicalName());
                if (request.getRespCls() != null) {
                    //json字符串转化成响应类实例返回
                    Object response = PayResultActivity.Utils.fromJson(data, request.getRespCls());
                    mListener.onSuccess(response);
                } else {
                    mListener.onSuccess(data);
                }
            } catch (IOException e) {
                TimestampUtil.markFailure("HttpCache" + request.getClass().getCanonicalName());
                mListener.onFailed(1, "");
            } catch (Exception e) {
                e.printStackTrace();
                TimestampUtil.markFailure("HttpCache" + request.getClass().getCanonicalName());
                mListener.onFailed(1, "");
            } finally {
                PayResultActivity.Utils.closeQuietly(fis);
                PayResultActivity.Utils.closeQuietly(is);
            }
        } else {
            mListener.onFailed(1, "");
        }
    }

    /**
     * Collects the whole stream before decoding, so a UTF-8 character split across two 1 KB reads
     * still decodes correctly; it also closes the stream it was given.
     */
    public String readStream(InputStream is) throws IOException {
        byte[] buf = new byte[1024];
        int read = -1;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream(4096);
            while ((read = is.read(buf)) != -1) {
                baos.write(buf, 0, read);
            }
            return baos.toString("UTF-8");
        } finally {
           PayResultActivity.Utils.closeQuietly(is);
           PayResultActivity.Utils.closeQuietly(baos);
        }
    }

}
