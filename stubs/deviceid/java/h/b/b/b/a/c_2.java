/*
 * Stand-in for a phone vendor's OAID client inside the device-id SDK (obfuscated h.b.b.b.a.c_2),
 * a device-id service. Written for this project under the names app.util.CommonUtil uses: it
 * reports that the device offers no id, so no id is ever read.
 */
package h.b.b.b.a;

import android.content.Context;

public class c_2 {

    /** Application context, kept by a(Context). */
    public static Context a;
    /** Whether the device offers the id; never, here. */
    public static boolean b;
    /** Observer of the id provider, registered by the caller. */
    public static d_2 c;
    /** The last id read; stays null. */
    public static String h;
    /** The shared client. */
    public static c_2 i;

    public static synchronized c_2 a(Context context) {
        if (i == null) {
            a = context == null ? null : context.getApplicationContext();
            i = new c_2();
        }
        return i;
    }

    /**
     * Reads the id of the given type into h; there is no provider, so h stays null.
     */
    public void b(int type, String appId) {
        h = null;
    }
}
