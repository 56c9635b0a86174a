/*
 * Checks how the app-ops service reached from a launched clone's process handles three calls. An
 * overlay check is forwarded with the host's uid and package. A camera note and the clone's ops
 * list are answered without any call to the system service. setUp registers a dynamic-proxy
 * IAppOpsService that logs each method and its arguments into systemCalls, and only then installs
 * and launches the clone, so the clone's hook sits in front of the recorder.
 */
package com.garritix.main.li.client.hook.service.appops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.SyncNotedAppOp;
import android.os.IBinder;
import android.os.Process;
import android.os.ServiceManager;

import com.android.internal.app.IAppOpsService;
import com.robot.ui.inf.DeviceApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A clone's app-op calls, through the "appops" service of its process once the engine has
 * installed AppOpsHook at the clone's start. The system's service is a recording stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOpsHookTest {
    /**
     * A uid the clone passes. The first test shows it replaced by Process.myUid() before the call
     * reaches the system.
     */
    private static final int CLONE_UID = 10999;
    /**
     * Entries look like "checkOperation [op, uid, package]", built from Arrays.toString of the
     * arguments. An empty list means the system was never asked.
     */
    private final List<String> systemCalls = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ShadowServiceManager.addBinderService("appops", IAppOpsService.class, (IAppOpsService) Proxy.newProxyInstance(
                IAppOpsService.class.getClassLoader(), new Class<?>[]{IAppOpsService.class}, (p, method, args) -> {
                    systemCalls.add(method.getName() + " " + Arrays.toString(args));
                    // Methods returning int get MODE_ALLOWED so a forwarded check has a defined
                    // answer. Every other method gets null, including noteOperation with its
                    // SyncNotedAppOp return type.
                    return method.getReturnType() == int.class ? AppOpsManager.MODE_ALLOWED : null;
                }));
        DeviceApps.cloneApks(0, DeviceApps.install("com.example.chat", "Chat"));
        DeviceApps.launch("com.example.chat");
    }

    /**
     * The service as IAppOpsService.Stub.asInterface gives it to the clone (Robolectric replaces
     * that method by a null proxy, so the test takes the local interface as the method would).
     */
    private IAppOpsService appops() throws Exception {
        IBinder binder = ServiceManager.getService("appops");
        // Takes the in-process object by the binder's own descriptor, so the call lands on
        // whatever object now answers for "appops".
        return (IAppOpsService) binder.queryLocalInterface(binder.getInterfaceDescriptor());
    }

    @Test
    public void anOverlayCheckGoesOutAsTheHost() throws Exception {
        // Read reflectively because the OP_ constants are hidden from the public SDK.
        int overlay = ReflectionHelpers.getStaticField(AppOpsManager.class, "OP_SYSTEM_ALERT_WINDOW");

        assertEquals(AppOpsManager.MODE_ALLOWED, appops().checkOperation(overlay, CLONE_UID, "com.example.chat"));

        // Exactly one forwarded call. The op code passes through unchanged, while the uid and
        // package become this process's uid and the host package.
        assertEquals(List.of("checkOperation [" + overlay + ", " + Process.myUid() + ", " + app.getPackageName() + "]"),
                systemCalls);
    }

    @Test
    public void anotherNotedOpIsAllowedAsASyncNotedAppOpWithoutTheSystem() throws Exception {
        int camera = ReflectionHelpers.getStaticField(AppOpsManager.class, "OP_CAMERA");

        SyncNotedAppOp noted = appops().noteOperation(camera, CLONE_UID, "com.example.chat", null, false, null, false);

        // The allowed mode must come from the hook, since the recorder would have returned null
        // for this method.
        assertEquals(AppOpsManager.MODE_ALLOWED, noted.getOpMode());
        assertTrue(systemCalls.isEmpty());
    }

    @Test
    public void theClonesOpsListIsAnEmptyListWithoutTheSystem() throws Exception {
        // An empty list, not null, and no recorded call, so the hook builds the answer itself.
        assertEquals(List.of(), appops().getOpsForPackage(CLONE_UID, "com.example.chat", null));
        assertTrue(systemCalls.isEmpty());
    }
}
