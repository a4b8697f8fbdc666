/*
 * Checks NetworkUtil.isNetworkConnected under Robolectric. The default environment reports a
 * network that is up, so the first check is true. After every reported network type is marked
 * disconnected, the check must return false, and a null context must also give false.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void connectedOnlyWhileANetworkIsUp() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(NetworkUtil.isNetworkConnected(context));

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each network the manager lists is replaced by a DISCONNECTED one of the same type, so no
        // network is left up for the second check.
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(manager).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        assertFalse(NetworkUtil.isNetworkConnected(context));
        assertFalse(NetworkUtil.isNetworkConnected(null));
    }
}
