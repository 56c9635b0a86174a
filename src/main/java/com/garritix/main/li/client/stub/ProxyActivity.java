package com.garritix.main.li.client.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garritix.main.li.client.hook.intent.ProxyIntents;
import com.garritix.main.li.helper.theme.DarkModeCallbacks;
import com.garritix.main.li.helper.theme.DarkModeExtras;
import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.ThemeUtils;
import com.garritix.main.li.server.robservice.am.RobServiceManager;

/**
 * Stand-in for the clone runtime's activity stub. The real engine loads the clone's APK code
 * into the stub's process (":p<N>") and swaps this activity for the clone's own; that cannot run
 * here. Instead the stub takes the clone's intent and user from the extras that
 * LibActivityManager writes (ProxyIntents.intentExtra / vuidExtra), marks the clone's process
 * running in the engine's process record (as the process starts, the WhatsApp clone launched
 * with the dark flag gets its dark mode), starts a stand-in of the clone's screen when the
 * build has one (a class of the clone's activity name, e.g. under stubs/), and stays until the
 * clone is stopped.
 */
public class ProxyActivity extends Activity {
    /**
     * The WhatsApp clone's dark-mode callbacks while its process runs.
     */
    private static DarkModeCallbacks darkMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent target = getIntent().getParcelableExtra(ProxyIntents.intentExtra);
        int slot = ProxyIntents.parseActivityIndex(getClass().getName());
        if (target == null || target.getComponent() == null || slot < 0) {
            finish();
            return;
        }
        int userId = getIntent().getIntExtra(ProxyIntents.vuidExtra, 0);
        String pkg = target.getComponent().getPackageName();
        if (!RobServiceManager.get().isAppRunning(userId, pkg)) {
            onProcessStart(pkg, target.getExtras());
        }
        RobServiceManager.get().attach(slot, pkg, userId, this);
        Class<?> screen = standInOf(target.getComponent().getClassName());
        if (screen != null) {
            // The stand-in screens carry the clone's view ids in the host's resources.
            ThemeUtils.resPackage = getPackageName();
            startActivity(new Intent(target).setClassName(this, screen.getName()));
        }
    }

    /**
     * The clone's process starts for this launch: WhatsApp launched with the dark flag gets
     * DarkModeCallbacks, in night mode, on the process's application. The host and all clones
     * share one process here: the callbacks leave the host's own screens alone, and those of
     * WhatsApp's previous process go when it starts again.
     */
    private void onProcessStart(final String pkg, Bundle extras) {
        DarkModeCallbacks callbacks = new DarkModeCallbacks() {
            @Override
            protected String getActivityKey(Activity activity) {
                return activity.getClass().getName().startsWith(pkg + ".") ? super.getActivityKey(activity) : "";
            }
        };
        if (!callbacks.isTargetPackage(pkg)) {
            return;
        }
        if (darkMode != null) {
            getApplication().unregisterActivityLifecycleCallbacks(darkMode);
        }
        darkMode = extras != null && DarkModeExtras.readDarkModeFlag(extras) ? callbacks : null;
        if (darkMode != null) {
            ThemeSettings.themeMode = "night";
            getApplication().registerActivityLifecycleCallbacks(darkMode);
        }
    }

    static Class<?> standInOf(String className) {
        try {
            Class<?> cls = Class.forName(className);
            return Activity.class.isAssignableFrom(cls) ? cls : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        RobServiceManager.get().detach(this);
        super.onDestroy();
    }

    public static class Activity0 extends ProxyActivity {
    }

    public static class Activity1 extends ProxyActivity {
    }

    public static class Activity2 extends ProxyActivity {
    }

    public static class Activity3 extends ProxyActivity {
    }

    public static class Activity4 extends ProxyActivity {
    }

    public static class Activity5 extends ProxyActivity {
    }

    public static class Activity6 extends ProxyActivity {
    }

    public static class Activity7 extends ProxyActivity {
    }

    public static class Activity8 extends ProxyActivity {
    }

    public static class Activity9 extends ProxyActivity {
    }

    public static class Activity10 extends ProxyActivity {
    }

    public static class Activity11 extends ProxyActivity {
    }

    public static class Activity12 extends ProxyActivity {
    }

    public static class Activity13 extends ProxyActivity {
    }

    public static class Activity14 extends ProxyActivity {
    }

    public static class Activity15 extends ProxyActivity {
    }

    public static class Activity16 extends ProxyActivity {
    }

    public static class Activity17 extends ProxyActivity {
    }

    public static class Activity18 extends ProxyActivity {
    }

    public static class Activity19 extends ProxyActivity {
    }

    public static class Activity20 extends ProxyActivity {
    }

    public static class Activity21 extends ProxyActivity {
    }

    public static class Activity22 extends ProxyActivity {
    }

    public static class Activity23 extends ProxyActivity {
    }

    public static class Activity24 extends ProxyActivity {
    }

    public static class Activity25 extends ProxyActivity {
    }

    public static class Activity26 extends ProxyActivity {
    }

    public static class Activity27 extends ProxyActivity {
    }

    public static class Activity28 extends ProxyActivity {
    }

    public static class Activity29 extends ProxyActivity {
    }

    public static class Activity30 extends ProxyActivity {
    }

    public static class Activity31 extends ProxyActivity {
    }

    public static class Activity32 extends ProxyActivity {
    }

    public static class Activity33 extends ProxyActivity {
    }

    public static class Activity34 extends ProxyActivity {
    }

    public static class Activity35 extends ProxyActivity {
    }

    public static class Activity36 extends ProxyActivity {
    }

    public static class Activity37 extends ProxyActivity {
    }

    public static class Activity38 extends ProxyActivity {
    }

    public static class Activity39 extends ProxyActivity {
    }

    public static class Activity40 extends ProxyActivity {
    }

    public static class Activity41 extends ProxyActivity {
    }

    public static class Activity42 extends ProxyActivity {
    }

    public static class Activity43 extends ProxyActivity {
    }

    public static class Activity44 extends ProxyActivity {
    }

    public static class Activity45 extends ProxyActivity {
    }

    public static class Activity46 extends ProxyActivity {
    }

    public static class Activity47 extends ProxyActivity {
    }

    public static class Activity48 extends ProxyActivity {
    }

    public static class Activity49 extends ProxyActivity {
    }
}
