/*
 * Stand-in for the device-id SDK's content observer (obfuscated h.b.b.b.a.d_2), part of a
 * device-id service. Written for this project: on a change it asks the client to read the id
 * again, which finds none.
 */
package h.b.b.b.a;

import android.database.ContentObserver;

public class d_2 extends ContentObserver {

    public final c_2 client;
    public final int type;
    public final String appId;

    public d_2(c_2 client, int type, String appId) {
        super(null);
        this.client = client;
        this.type = type;
        this.appId = appId;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (client != null) {
            client.b(type, appId);
        }
    }
}
