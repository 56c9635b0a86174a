package com.robot.main.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetWorkChangeReceiverTest {

    @Test
    public void eachChangeIsToldOnceToEveryCallback() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<String> told = new ArrayList<>();
        NetWorkChangeReceiver.register(app);
        NetWorkChangeReceiver.setCallback(callback("app", told));
        NetWorkChangeReceiver.addCallback(callback("dialog", told));

        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast(app);
        broadcast(app); // the same state again is not told again
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(app);

        assertEquals(List.of("app:gone", "dialog:gone", "app:WIFI", "dialog:WIFI"), told);
        assertEquals(true, NetworkUtils.isNetworkConnected());
        assertEquals("wifi", NetworkUtils.getNetworkType());
        NetWorkChangeReceiver.unregister(app);
        NetWorkChangeReceiver.unregister(app); // not registered any more: nothing happens
    }

    private static void broadcast(Context context) {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Callback callback(String name, List<String> told) {
        return new Callback() {
            @Override
            public void onResult(NetworkUtils.ApnType apnType) {
                told.add(name + ":" + apnType);
            }

            @Override
            public void onComplete() {
                told.add(name + ":gone");
            }
        };
    }
}
