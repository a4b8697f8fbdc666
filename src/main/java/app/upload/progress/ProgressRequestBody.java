/*
 * Wraps a multipart request body so that each chunk OkHttp writes is counted and reported to an
 * UploadProgressListener, while the length, type and content come from the wrapped body.
 */
package app.upload.progress;

import app.upload.listener.UploadProgressListener;
import app.util.Logger;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ProgressRequestBody extends RequestBody {

    public RequestBody body;
    public UploadProgressListener listener;
    public int bytesWritten = 0;

    public ProgressRequestBody(MultipartBody body, UploadProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Logger.debug("ProgressBody", "writeTo");

        final long totalLength = contentLength();

        // Counts every chunk passed to the real sink to report upload progress.
        BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Counted before the chunk is passed on; for example, a first 8192-byte chunk of a
                // 20000-byte body reports (20000, 8192).
                bytesWritten += byteCount;
                if (null != listener) {
                    listener.onProgress(totalLength, bytesWritten);
                }

                super.write(source, byteCount);

            }
        });

        body.writeTo(bufferedSink);
        // The wrapping buffer holds bytes until it is flushed, so without this step the last chunk
        // would never reach the sink or the listener.
        bufferedSink.flush();
    }
}
