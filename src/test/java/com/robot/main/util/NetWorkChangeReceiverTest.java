/*
 * Drives the app's connectivity receiver through Robolectric by changing the active network and
 * sending the connectivity broadcast. After each broadcast the main looper is run, so each state
 * is handled before the next. The toast count then shows that only the change to no network is
 * announced, and only once.
 */
package com.robot.main.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The network watch the app's start registers: a lost network is told once, with a toast. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkChangeReceiverTest {

    @Test
    public void aLostNetworkShowsItsToastOnce() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network is the disconnected state, so the first broadcast after this is
        // the one that should raise the toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(app);
        broadcast(app); // the same state again is not told again
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(app);

        // Three broadcasts still give one toast, because neither the repeat nor the reconnection
        // adds one.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("网络已断开", ShadowToast.getTextOfLatestToast());
    }

    private static void broadcast(Context context) {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Without idling, the broadcast stays queued on the main looper and the toast assertions
        // would see nothing yet.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
