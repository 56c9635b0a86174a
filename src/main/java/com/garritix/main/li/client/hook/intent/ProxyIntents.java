package com.garritix.main.li.client.hook.intent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.garritix.main.core.client.ClientUtils;
import com.garritix.main.core.client.app.ClientApplication;
import com.garritix.main.li.client.stub.HostInfo;
import com.garritix.main.li.client.stub.ProxyActivity;
import com.garritix.main.li.client.stub.ProxyDialog;
import com.garritix.main.li.client.stub.ProxyPendingActivity;
import com.garritix.main.li.client.stub.ProxyPendingReceiver;
import com.garritix.main.li.client.stub.ProxyPendingService;
import com.garritix.main.li.client.stub.ServiceProxy;
import com.garritix.main.li.os.LocalUserHandle;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import openref.android.os.Bundle;

/**
 * Routes a virtual app's component start through a host proxy component. The real intent and its
 * info ride along as extras, and a vuid extra tags the virtual user.
 */
public class ProxyIntents {

    private static final String doubleAgentBaseKey = "_doubleagent_|_base_";
    private static final String doubleAgentFillInKey = "_doubleagent_|_fill_in_";
    private static final String vuidExtraKey = "vuid";
    private static final String callerActivityExtra = "caller_activity";
    private static final String callerPackageExtra = "caller_package";
    public static final String vpidExtra = "vpid";
    public static final String vuidExtra = "vuid";
    public static final String processNameExtra = "process_name";
    public static final String packageNameExtra = "package_name";
    public static final String errCodeExtra = "err_code";
    public static final String infoExtra = "info";
    public static final String clientConfigExtra = "clientconfig";
    public static final String intentExtra = "intent";

    public static final String robotInitProcessKey = "_robot_|_initprocess_";
    public static final String robotStartActivityKey = "_robot_|_start_activity_";
    public static final String robotStartServiceKey = "_robot_|_start_service_";
    public static final String robotLaunchActivityFromHistoryKey = "_robot_|_launch_activity_from_history_";

    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_RECEIVER = 1;
    public static final int TYPE_ACTIVITY = 2;
    public static final int TYPE_DIALOG = 3;
    public static final int TYPE_SERVICE = 4;

    private static final String startServiceAction = "start_service";
    private static final String intentExtraName = "intent";
    private static final String infoExtraName = "info";
    private static final AtomicInteger launchCounter = new AtomicInteger();

    public final static String pendingActivityClassName = ProxyPendingActivity.class
            .getName();
    public final static String pendingServiceClassName = ProxyPendingService.class
            .getName();
    public final static String pendingReceiverClassName = ProxyPendingReceiver.class
            .getName();
    public final static String serviceProxyPrefix = ServiceProxy.class.getName()
            + "$P";
    public final static String activityProxyPrefix = ProxyActivity.class
            .getName() + "$Activity";
    public final static String dialogProxyPrefix = ProxyDialog.class.getName()
            + "$Dialog";

    public static Intent buildServiceIntent(int slot, Intent targetIntent, ServiceInfo info) {
        return buildServiceIntent(LocalUserHandle.getCurrentUserId(), slot, targetIntent, info);
    }

    /**
     * Returns null for an invalid slot. Otherwise the proxy is serviceProxyPrefix plus the slot in
     * the host package, e.g. slot 3 gives "...ServiceProxy$P3".
     */
    public static Intent buildServiceIntent(int vuid, int slot, Intent targetIntent, ServiceInfo info) {
        if (!ClientUtils.isValidSlot(slot)) {
            return null;
        }
        String proxyServiceName = serviceProxyPrefix + Integer.toString(slot);
        Intent proxyIntent = new Intent();
        proxyIntent.setAction(ProxyIntents.startServiceAction);
        ComponentName component = new ComponentName(
                ClientApplication.getInstance().getHostPackageName(),
                proxyServiceName);
        proxyIntent.setComponent(component);
        ComponentName targetNameComponent = targetIntent.getComponent();
        ComponentName rawComponent = targetNameComponent != null ? targetNameComponent
                : new ComponentName(info.packageName, info.name);
        // The flattened target is stored as the MIME type so parseTargetFromType can recover it.
        // The info name is used only when the target intent names no component.
        proxyIntent.setType(rawComponent.flattenToString());
        // A copy is stored, so later changes to the caller's intent do not reach the proxy intent.
        proxyIntent.putExtra(intentExtraName, copyIntent(targetIntent));
        proxyIntent.putExtra(infoExtraName, info);
        proxyIntent.putExtra(vuidExtraKey, vuid);
        return proxyIntent;
    }

    public static Intent buildUniqueServiceIntent(int slot, Intent targetIntent, ServiceInfo serviceInfo) {
        return buildUniqueServiceIntent(LocalUserHandle.getCurrentUserId(), slot, targetIntent, serviceInfo);
    }

    /**
     * Unlike buildServiceIntent, this starts from cloneFilter() of the target, so action, data and
     * categories carry over but not extras. The type is then replaced by a per-call value.
     */
    public static Intent buildUniqueServiceIntent(int vuid, int slot, Intent targetIntent, ServiceInfo serviceInfo) {
        if (!ClientUtils.isValidSlot(slot)) {
            return null;
        }
        String proxyServiceName = serviceProxyPrefix + Integer.toString(slot);
        Intent proxyIntent = targetIntent.cloneFilter();
        proxyIntent.setComponent(new ComponentName(ClientApplication.getInstance().getHostPackageName(), proxyServiceName));
        Intent copyIntent = copyIntent(targetIntent);
        if (openref.android.content.Intent.TYPE != null && Bundle.TYPE != null) {
            android.os.Bundle targetBundle = openref.android.content.Intent.mExtras.get(targetIntent);
            android.os.Bundle copyBundle = openref.android.content.Intent.mExtras.get(copyIntent);
        }
        proxyIntent.putExtra(intentExtraName, copyIntent);
        proxyIntent.putExtra(infoExtraName, serviceInfo);
        // pid and a running counter make each proxy intent distinct
        proxyIntent.setType(String.format(Locale.ENGLISH, "%d:%d", android.os.Process.myPid(), launchCounter.incrementAndGet()));
        proxyIntent.putExtra(vuidExtraKey, vuid);
        return proxyIntent;
    }

    public static class TargetInfo {
        public Intent intent;
        public ComponentInfo info;
        public ComponentName component;
        public int slot;
        public int vuid;

        public String processName;
        public String taskAffinity;
        public String hostPackage;
        public Intent originalIntent;

        public int launchMode;
        public int flags;

        public TargetInfo(int vuid, Intent intent, ComponentName component, ComponentInfo info) {
            this.vuid = vuid;
            this.intent = intent;
            this.component = component;
            this.info = info;
        }

        public TargetInfo(int vuid, Intent intent, ComponentName component,  ComponentInfo info,  String processName, String taskAffinity, String hostPackage, Intent originalIntent, int launchMode, int flags) {
            this.vuid = vuid;
            this.intent = intent;
            this.component = component;
            this.info = info;
            this.processName = processName;
            this.taskAffinity = taskAffinity;
            this.hostPackage = hostPackage;
            this.originalIntent = originalIntent;
            this.launchMode = launchMode;
            this.flags = flags;
        }

    }


    /**
     * Returns null when either the intent or the ServiceInfo extra is missing. A missing vuid
     * reads as 0.
     */
    public static TargetInfo parseTarget(Intent proxyIntent) {
        Intent targetIntent = proxyIntent.getParcelableExtra(intentExtraName);
        ServiceInfo targetInfo = proxyIntent.getParcelableExtra(infoExtraName);
        int vuid = proxyIntent
                .getIntExtra(vuidExtraKey, 0);
        if (targetIntent == null || targetInfo == null) {
            return null;
        }
        // The component always comes from the ServiceInfo, not from the stored intent.
        ComponentName component = new ComponentName(targetInfo.packageName,
                targetInfo.name);
        return new TargetInfo(vuid, targetIntent, component, targetInfo);
    }

    private static Intent copyIntent(Intent intent) {
        return new Intent(intent);
    }

    /**
     * Counterpart of buildServiceIntent. Returns null when the type is absent, is not a flattened
     * component, or the extras are missing. A "pid:count" type from buildUniqueServiceIntent has
     * no '/', so unflattenFromString yields null here.
     */
    public static TargetInfo parseTargetFromType(Intent proxyIntent) {
        String type = proxyIntent.getType();
        if (type == null) {
            return null;
        }
        ComponentName component = ComponentName.unflattenFromString(type);
        ServiceInfo targetInfo = proxyIntent.getParcelableExtra(infoExtraName);
        Intent targetIntent = proxyIntent.getParcelableExtra(intentExtraName);
        int vuid = proxyIntent.getIntExtra(vuidExtraKey, 0);
        if (targetInfo == null || targetIntent == null || component == null) {
            return null;
        }
        // Fills the component only when the stored intent has none, so an explicit target is kept.
        if (targetIntent.getComponent() == null) {
            targetIntent.setComponent(component);
        }
        return new TargetInfo(vuid, targetIntent, component, targetInfo);
    }

    /**
     * Collapses the two nested bundles into the intent's extras and returns the same intent
     * object. Any exception is only logged, and the intent is still returned.
     */
    public static Intent unwrapExtras(Intent targetIntent, ClassLoader classLoader) {
        // Set first so that Parcelable values in the extras are unparcelled with the given loader.
        targetIntent.setExtrasClassLoader(classLoader);
        try {
            android.os.Bundle bundle = targetIntent.getExtras();
            android.os.Bundle fillInBundle = null;
            android.os.Bundle baseBundle = null;
            if(bundle != null){
                fillInBundle = bundle.getBundle(doubleAgentFillInKey);
                baseBundle = bundle.getBundle(doubleAgentBaseKey);
                if (fillInBundle != null || baseBundle != null) {
                    if (fillInBundle != null) {
                        fillInBundle.setClassLoader(classLoader);
                    }
                    if (baseBundle != null) {
                        baseBundle.setClassLoader(classLoader);
                    }
                    if (fillInBundle != null && baseBundle != null) {
                        // On a key present in both, the base value wins.
                        fillInBundle.putAll(baseBundle);
                    }
                    android.os.Bundle resultBundle = fillInBundle != null ? fillInBundle : baseBundle;
                    // Whichever nested bundle remains replaces all extras, so other top-level
                    // extras are dropped.
                    targetIntent.replaceExtras(resultBundle);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return targetIntent;
    }

    public static int parseServiceIndex(String serviceClassName) {
        return parseProxyIndex(serviceClassName, serviceProxyPrefix);
    }

    /**
     * Accepts only a numeric suffix in [0, 50) after the prefix. E.g. prefix+"7" gives 7, while
     * prefix+"50" or prefix+"x" gives -1.
     */
    private static int parseProxyIndex(String proxyClassName, String prefix) {
        if (proxyClassName.startsWith(prefix)) {
            try {
                int index = Integer.parseInt(
                        proxyClassName.substring(prefix.length()));
                if (index >= 0 && index < HostInfo.STUB_COUNT)
                    return index;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Only the three pending stub classes are recognised. The package of the component is not
     * compared.
     */
    public static int getProxyType(Intent targetIntent) {
        ComponentName component = targetIntent.getComponent();
        if (component == null) {
            return TYPE_UNKNOWN;
        } else {
            if (pendingActivityClassName.equals(component.getClassName())) {
                return TYPE_ACTIVITY;
            } else if (pendingReceiverClassName.equals(component
                    .getClassName())) {
                return TYPE_RECEIVER;
            } else if (pendingServiceClassName.equals(component.getClassName())) {
                return TYPE_SERVICE;
            }
            return TYPE_UNKNOWN;
        }
    }

    public static boolean isHostPackage(String packageName) {
        return TextUtils.equals(ClientApplication.getInstance().getHostPackageName(), packageName);
    }

    /**
     * E.g. package "pkg" and index 2 give "pkg:p2".
     */
    public static String buildProcessName(Context context, int index) {
        return new StringBuilder(context.getPackageName()).append(":p").append(index).toString();
    }

    /**
     * Tries the activity prefix first, then the dialog prefix. Returns -1 when neither matches.
     */
    public static int parseActivityIndex(String className) {
        int index = parseProxyIndex(className, activityProxyPrefix);
        if (index < 0)
            return parseProxyIndex(className, dialogProxyPrefix);
        return index;
    }
}
