package app.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-looper Handler for screens and views. Messages reach handleMessage, which by default
 * passes them to onHandleMessage; a subclass overrides either one. The four Handler fields are
 * the same object under the names the callers use.
 */
public class MessageHandler {

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MessageHandler.this.handleMessage(msg);
        }
    };
    public final Handler mHandler = handler;
    public final Handler innerHandler = handler;
    public final Handler mainHandler = handler;

    public void handleMessage(Message msg) {
        onHandleMessage(msg);
    }

    public void onHandleMessage(Message msg) {
    }
}
