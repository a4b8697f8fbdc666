/*
 * Stand-in for a phone vendor's OpenID service client inside the device-id SDK (obfuscated
 * h.b.a.a.a.a$b), a device-id service. Written for this project under the names
 * app.util.CommonUtil uses: no service is ever connected, so no id is reported.
 */
package h.b.a.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

public class a$b {

    /** The connected id service; stays null, as no service is ever kept. */
    public IInterface a;
    /** Lock that callers wait on until the service connection answers. */
    public final Object d = new Object();
    /** Connection handed to bindService: wakes the waiting caller and keeps no service. */
    public final ServiceConnection e = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (d) {
                d.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            a = null;
        }
    };

    /**
     * The id of the given kind ("OUID", ...); there is no service, so none.
     */
    public String a(Context context, String kind) {
        return "";
    }

    /** Holder of the shared instance. */
    public static class b_2 {
        public static final a$b a = new a$b();
    }
}
