package app.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-looper Handler for screens and views. Messages reach handleMessage, which by default
 * passes them to onHandleMessage; a subclass overrides either one.
 */
public class MessageHandler {

    /**
     * Bound to the main looper, so handling runs on the UI thread whichever thread sends.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MessageHandler.this.handleMessage(msg);
        }
    };

    /**
     * An override here skips onHandleMessage unless it calls super.
     */
    public void handleMessage(Message msg) {
        onHandleMessage(msg);
    }

    public void onHandleMessage(Message msg) {
    }
}
