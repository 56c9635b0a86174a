/*
 * Process-wide registry that maps CMS keys to their managers and passes parsed results and errors
 * on to listeners. init picks the prod keys, rebuilds the map with one manager per key, then asks
 * every manager to fetch; managers report back through notifyDataArrive. The one instance is
 * created lazily with double-checked locking on a volatile field.
 */
package com.robot.main.cms;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.robot.main.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CmsRegistry {
    private static final String TAG = "IDataCallbackManager";
    private static volatile CmsRegistry instance;
    /**
     * A plain HashMap: iteration order is not registration order, so managers may fetch in any
     * order.
     */
    private Map<String, CmsManager> managers = new HashMap<>();
    /**
     * Copy-on-write lets a listener add or remove listeners during a notify loop; the loop runs
     * over the list as it was when it started.
     */
    private List<CmsListener> listeners = new CopyOnWriteArrayList<>();

    private CmsRegistry() {
    }

    public static CmsRegistry getInstance() {
        if (instance == null) {
            synchronized (CmsRegistry.class) {
                if (instance == null) {
                    instance = new CmsRegistry();
                }
            }
        }
        return instance;
    }


    private void executeAll() {
        for (CmsManager cmsManager : this.managers.values()) {
            LogUtils.debug("cms", "cmsManagers data is " + cmsManager.dataKey);
            cmsManager.execute();
        }

    }

    private void loadEnabledManagers() {
        for (CmsManager cmsManager : this.managers.values()) {
            if (cmsManager.isEnabled()) {
                cmsManager.getResult();
            }
        }
    }

    public void init(Context context) {
        // Must come before registration: both the map keys and each manager constructor read
        // CmsConfig fields, which are null before this call.
        CmsConfig.setEnvironment("prod");
        // A repeated init drops the earlier managers without calling release on them.
        this.managers.clear();
        registerManager(CmsConfig.bannerKey, new RecommendListParser(context));
        registerManager(CmsConfig.rateKey, new RateConfigManager(context));
        registerManager(CmsConfig.adKey, new ShareConfigParser(context));
        registerManager(CmsConfig.facebookLoginKey, new FacebookLoginManager(context));
        registerManager(CmsConfig.gpLoginKey, new GpLoginManager(context));
        registerManager(CmsConfig.updateKey, UpdateConfigParser.getInstance());
        registerManager(CmsConfig.htmlLinkKey, new CmsHtmlLinkManager(context));
        registerManager(CmsConfig.recommendInstallKey, new RecommendInstallManager(context));
        registerManager(CmsConfig.cmsKey, new ShareContentAbTestParser(context));
        registerManager(CmsConfig.cmsEnvKey, new BannerAbTestParser(context));
        // Runs only after every manager is registered, so any result that arrives can find its
        // manager by key.
        executeAll();
    }

    @Nullable
    public CmsManager getManager(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return this.managers.get(key);
    }

    public void registerManager(String key, CmsManager manager) {
        // Null or empty keys are ignored; a duplicate key replaces the earlier manager.
        if (!TextUtils.isEmpty(key)) {
            this.managers.put(key, manager);
        }
    }

    public void addListener(CmsListener listener) {
        // contains uses equals, so the same listener added twice is notified once.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(CmsListener listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    public void notifyDataArrive(String key, CmsResult result) {
        for (CmsListener listener : this.listeners) {
            listener.onParsed(key, result);
        }
    }

    public void notifyDataError(String errorMsg) {
        for (CmsListener listener : this.listeners) {
            listener.onError(errorMsg);
        }
    }

    public void releaseAll() {
        for (CmsManager manager : this.managers.values()) {
            manager.release();
        }
        this.managers.clear();
    }
}
