/*
 * Loads a bitmap off the main thread and hands it to a PictureLoadCallback. doInBackground streams
 * http, rtsp or mms addresses through HttpURLConnection and passes any other string to
 * BitmapDecoder together with the context. onPostExecute then runs on the main thread and reports
 * failure for a null bitmap, success otherwise. The context is held weakly so that a pending task
 * does not keep it alive.
 */
package app.picture.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import core.image.tools.decode.BitmapDecoder;
import app.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class PictureLoadTask extends AsyncTask<Void, Integer, Bitmap> {

    public WeakReference<Context> contextRef;
    public String url;
    public PictureLoadCallback callback;

    public PictureLoadTask(Context context, String url, PictureLoadCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        Logger.debug("GetPictureAsyncTask", "onPreExecute");

        super.onPreExecute();
    }

    @Override
    public Bitmap doInBackground(Void... voids) {
        Logger.debug("GetPictureAsyncTask", "onPreExecute");

        Bitmap bitmap = null;
        // Network addresses are streamed, anything else is decoded locally.
        if (url != null && (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("rtsp")
                || url.toLowerCase().startsWith("mms"))) {
            try {
                // Connect or read errors and running out of memory are logged and leave the bitmap
                // null, which onPostExecute turns into getPictureFailed.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();

                Log.i("BitmapUtils", "getBitMapForUri");
            } catch (OutOfMemoryError e) {
                Logger.error("BitmapUtils", "getBitMapForUri e = " + e);
            } catch (IOException e) {
                Logger.error("BitmapUtils", "getBitMapForUri e = " + e);
            }
        } else {
            // A null url also lands here; the context may already have been released, in which
            // case null is passed.
            bitmap = BitmapDecoder.decode(url, contextRef.get());
        }

        return bitmap;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        if (null == bitmap) {
            Logger.error("GetPictureAsyncTask", "onPostExecute bitmap is null");
            // The callback is held strongly, so it is still called even after the context has been
            // released.
            callback.getPictureFailed();

        } else {
            Logger.info("GetPictureAsyncTask", "onPostExecute");

            callback.getPictureSuccess(bitmap);

        }
    }

    public interface PictureLoadCallback {

        void getPictureSuccess(Bitmap bitmap);

        void getPictureFailed();

    }
}
