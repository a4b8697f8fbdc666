/*
 * Sends a coating bitmap and its code to an inpainting service, then reports the outcome to an
 * InpaintingCallback on the main thread. onStart runs startInpainting, which encodes the bitmap as
 * Base64 PNG, recycles it, and issues an InpaintingPictureHttpEvent through HttpClient. The Holder
 * subclass parses the JSON reply and posts one of three notifiers, or a failure runnable, through
 * ThreadPoolUtil.postMain. The task uses up the bitmap it is given, so a caller must not draw it
 * after starting the task. saveBitmap is a separate static helper that writes a bitmap to disk as
 * PNG.
 */
package cn.mivovia.elephantclip.ui.editing.picture.inpainting.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import core.app.base.context.ActivityStackManager;
import app.picture.inpaint.callback.InpaintingCallback;
import app.picture.inpaint.task.InpaintingBitmapNotifier;
import app.picture.inpaint.task.InpaintingSuccessNotifier;
import app.picture.inpaint.task.InpaintingFailedNotifier;

import cn.mivovia.elephantclip.http.CheckLoginHttpRequestCallback;
import cn.mivovia.elephantclip.ui.editing.picture.inpainting.http.InpaintingPictureHttpEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import http.request.HttpClient;
import app.task.ThreadPoolUtil;
import app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class InpaintingPictureTask extends BaseTask {
    public static final String TAG = "InpaintingPictureTask";
    public final String coatingCode;
    /**
     * The task recycles this bitmap once it is encoded. A null bitmap ends the task with a failure
     * before any request is sent.
     */
    public final Bitmap coatingBitmap;
    public final InpaintingCallback callback;

    public InpaintingPictureTask(String coatingCode, Bitmap coatingBitmap, InpaintingCallback callback) {
        this.coatingCode = coatingCode;
        this.coatingBitmap = coatingBitmap;
        this.callback = callback;
    }

    @Deprecated
    public static void saveBitmap(Bitmap mBitmap, String bitName) {
        // The file goes in the app's external Pictures directory. An existing file with the same
        // name is deleted and created again, so each call overwrites it.
        File f = new File(ActivityStackManager.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(), bitName);
        Logger.info(TAG, "file path----->" + f.getAbsolutePath());
        Logger.info(TAG, "file size-------->" + mBitmap.getWidth() + " , " + mBitmap.getHeight());

        try {
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            // PNG is lossless, so the quality value of 100 does not change the output.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void startInpainting() {
        // base64
        String imageBase64 = null;
        // A null bitmap gives an empty string, and the emptiness check below turns that into an
        // immediate failure.
        if (coatingBitmap == null) {
            imageBase64 = "";
        } else {
            Bitmap bitmap = coatingBitmap;
            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            bitmap.compress(format, 100, outStream);
            try {
                outStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reading the buffer after close works because closing a ByteArrayOutputStream keeps
            // its bytes.
            byte[] bytes = outStream.toByteArray();

            // DEFAULT mode wraps the output every 76 characters, so the string passed to the event
            // contains those line breaks.
            imageBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
            // Recycling frees the pixel memory at once, so the coatingBitmap field holds an
            // unusable bitmap for the rest of the task. The isRecycled check keeps it from being
            // recycled twice.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            System.gc();
        }

        // This failure is delivered on the calling thread, unlike the response paths below, which
        // post to the main thread.
        if (TextUtils.isEmpty(imageBase64)) {
            callback.onFailed(null);
            return;
        }

        InpaintingPictureHttpEvent event = new InpaintingPictureHttpEvent(coatingCode, imageBase64);
        HttpClient.getInstance().request(event, new Holder() {
            @Override
            public void onResponseSuccess(Object o) {
                // The response body arrives as a String. A body that parses to null is reported
                // through the failed notifier, with this callback object as its argument.
                JSONObject jsonObject = JSON.parseObject((String) o);
                if (jsonObject == null) {
                    if (callback != null) {
                        ThreadPoolUtil.postMain(
                                new InpaintingFailedNotifier(this)
                        );
                    }
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("data");
                // A reply that has no data object, or data without an image key, carries no
                // result. The server's msg goes to InpaintingSuccessNotifier, and no bitmap is
                // sent.
                if (data == null || !data.containsKey("image")) {
                    String msg = jsonObject.getString("msg");

                    if (callback != null) {
                        ThreadPoolUtil.postMain(
                                new InpaintingSuccessNotifier(this, msg)
                        );
                    }
                    return;
                }

                String image = data.getString("image");
                String fileCode = data.getString("fileCode");
                Log.e("log", "data-------->" + data.keySet());
                // decodeByteArray returns null for bytes it cannot decode, and that null is passed
                // to the notifier together with fileCode.
                byte[] bytes = Base64.decode(image, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                if (callback != null) {
                    ThreadPoolUtil.postMain(
                            new InpaintingBitmapNotifier(this, fileCode, bitmap)
                    );
                }
            }

            @Override
            public void onFailed(int i, String s) {
                if (callback != null) {
                    ThreadPoolUtil.postMain(
                            new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailed(null);
                                }
                            }
                    );
                }
            }
        });
    }

    @Override
    public void onStart() {
        // An exception thrown while encoding or building the request is only logged here, and the
        // callback is not told.
        try {
            startInpainting();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.errorWithCause(TAG, "exception", e);
        }
    }

    @Override
    public String getTaskTag() {
        return TAG;
    }

    /**
     * The request callback; the notifiers reach this task through outer.
     */
    public abstract class Holder extends CheckLoginHttpRequestCallback {
        public final InpaintingPictureTask outer = InpaintingPictureTask.this;
    }
}
