/*
 * Checks how a connectivity change sets the shared proxy: a mobile network copies the APN host and
 * port into AppState and shows a toast, a port that does not parse leaves both as they were, and
 * Wi-Fi clears the host.
 */
package com.melvaza.qqfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import qqserver.Phone;

public class ConnectionChangeReciverTest extends AppTestBase {

    @Test
    public void mobileNetworkTakesTheApnProxyAndWifiClearsIt() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.useMobileNetwork("127.0.0.1", "8080");
        idle();
        assertEquals("127.0.0.1", AppState.proxyHost);
        assertEquals(8080, AppState.proxyPort);
        assertEquals("使用cmwap网络,127.0.0.1:8080", ShadowToast.getTextOfLatestToast());

        // a port that is no number: host and port stay as they were
        Phone.useMobileNetwork("localhost", "eighty");
        idle();
        assertEquals("127.0.0.1", AppState.proxyHost);
        assertEquals(8080, AppState.proxyPort);

        // Builds a connected Wi-Fi NetworkInfo and makes it the active network before the
        // connectivity broadcast.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Only the host is checked, since a null host alone means requests go without the proxy.
        assertNull(AppState.proxyHost);
    }
}
