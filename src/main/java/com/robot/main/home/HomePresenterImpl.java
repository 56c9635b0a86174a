/*
 * Builds the home app list and handles the view's launch, install, delete and shortcut requests.
 * attach starts the chain. loadLocalData gets a recommend map from AppDataLoader,
 * fillRecommendList turns it into items, and loadVirtualApps queries the engine's apps;
 * mergeAppLists then adds plain entries and a dark-mode item and posts the list to the view
 * through AppExecutor. Installs run on a new Thread, and LibAppPluginOps reports each result to a
 * listener. The preference files "home_recommend_pkgname" and "home_64install_pkg" are shared
 * state: install, delete and the runtime cleanup write them, and every list build reads them.
 * attach also starts network requests for coins, invite level and update info, which store results
 * in "global_config".
 */
package com.robot.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.garritix.main.li.client.core.AppStateManager;
import com.garritix.main.li.helper.theme.DarkModeExtras;
import com.garritix.main.li.helper.utils.AbiUtils;
import com.robot.main.R;
import com.robot.main.ads.AdManager;
import com.robot.main.cms.AppExecutor;
import com.robot.main.cms.CmsConfig;
import com.robot.main.cms.CmsListener;
import com.robot.main.cms.CmsRegistry;
import com.robot.main.cms.CmsResult;
import com.robot.main.cms.CmsResultCallback;
import com.robot.main.cms.RecommendListParser;
import com.robot.main.home.apps.AppDataLoader;
import com.robot.main.home.apps.AppInfoCache;
import com.robot.main.home.apps.ShortcutListener;
import com.robot.main.home.models.ApkDataLite;
import com.robot.main.home.models.AppItem;
import com.robot.main.home.models.DarkModeAppItem;
import com.robot.main.home.models.RecommendAppItem;
import com.robot.main.home.models.InstalledAppItem;
import com.robot.main.home.models.LocalApkItem;
import com.robot.main.home.models.PlainAppItem;
import com.robot.main.home.models.PlainPackageItem;
import com.robot.main.util.AdReporter;
import com.robot.main.util.ApiClient;
import com.robot.main.util.CommonUtils;
import com.robot.main.util.DwzUtils;
import com.robot.main.util.LogUtils;
import com.robot.main.util.NetworkUtils;
import com.robot.main.util.PrefsUtils;
import com.robot.main.util.PreferenceStore;
import com.robot.main.util.ShareUtils;
import com.robot.main.util.ToastUtils;
import com.robot.ui.inf.LibAction;
import com.robot.ui.inf.LibAppPluginOps;
import com.robot.ui.statistics.ReportService;
import com.robot.ui.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jonathanfinerty.once.Once;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePresenterImpl implements ListContract.Presenter {
  boolean isLoading = false;
  boolean isRequesting = false;
  boolean isInstalling = false;
  private ListContract.View view;
  private Activity activity;
  private AppDataLoader appDataLoader;
  private String logTag = "HomeInLandPresenterImpl";
  /**
   * Backed by "global_config". It holds app_version, short_url, current_level, max_coin_count,
   * sp_result_level and time_report_invite_friend, all written by the request callbacks below.
   */
  SharedPreferences prefs;

  /**
   * The Activity comes from view.attach(), so the view must return a usable Activity before the
   * presenter exists, because the loader and prefs both need it. setPresenter runs inside the
   * constructor, so the view is wired to this presenter as soon as construction ends.
   */
  public HomePresenterImpl(ListContract.View view) {
    this.view = view;
    this.activity = view.attach();
    appDataLoader = new AppDataLoader(activity);
    this.view.setPresenter(this);
    prefs = activity.getSharedPreferences("global_config", Context.MODE_PRIVATE);

  }

  // launch arguments kept while an interstitial ad is showing
  private Object[] pendingArgs;

  /**
   * The ad check and the launch both run inside the AppExecutor task. When shouldDeferLaunch
   * returns true, the three arguments wait in pendingArgs for the ad's close listener. A newer
   * deferred launch overwrites them, so only the latest request is replayed.
   */
  @Override public void launchApp(final AppItem info, final boolean launchFirst, final Bundle options) {
    AppExecutor.getInstance().post(new Runnable() {
      @Override public void run() {
        if (!shouldDeferLaunch()) {
          doLaunchApp(info, launchFirst, options);
        } else {
          pendingArgs = new Object[] { info, launchFirst, options };
        }
      }
    });
  }

  /**
   * The user id passed to LoadingActivity.start depends on the item type: 0 for installed and
   * dark-mode items, and the item's own userId for local APKs. Other AppItem types start nothing
   * but still reach setPackageLaunch and the reports. Any Throwable is printed and swallowed, so
   * the caller gets no signal that a launch failed.
   */
  private void doLaunchApp(AppItem info, boolean launchFirst, Bundle options) {
    try {
      // Read before the type branches, so the package rewrite on the dark-mode path does not
      // change the name passed to setPackageLaunch.
      String pkg = info.getPackageName();
      if (info instanceof InstalledAppItem) {
        InstalledAppItem appInfo = (InstalledAppItem) info;
        // Clears the fresh mark that the install callback sets, once the app has been opened from
        // the list.
        appInfo.fresh = false;
        LoadingActivity.start(activity, appInfo, 0, false, options);
      } else if (info instanceof DarkModeAppItem) {
        DarkModeAppItem appInfo = (DarkModeAppItem) info;
        // On this branch launchFirst is passed through, and options is replaced by a bundle that
        // selects dark mode. LoadingActivity therefore gets the fixed package name with the dark
        // extras.
        appInfo.packageName = "com.whatsapp";
        LoadingActivity.start(activity, info, 0, launchFirst,
            DarkModeExtras.createDarkModeBundle(true));
      } else if (info instanceof LocalApkItem) {
        LocalApkItem appInfo = (LocalApkItem) info;
        appInfo.fresh = false;
        LoadingActivity.start(activity, appInfo, appInfo.userId, false, options);
      }

      LibAppPluginOps.setPackageLaunch(0, pkg, true);
      try {
        JSONObject extra = new JSONObject();
        // Unlike pkg, these reads happen after the dark-mode rewrite. The second event also
        // carries pkgName, because it reuses the same extra object with model added.
        extra.put("pkgName", info.getPackageName());
        ReportService.reportEvent("home_lanuch_app", extra);
        if (DarkModeExtras.isWhatsAppPackage(info.getPackageName())) {
          extra.put("model", info instanceof DarkModeAppItem ? "dark" : "normal");
          ReportService.reportEvent("launch_whatsapp_by_home", extra);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  // Returns true when an interstitial is shown; the launch then runs once it closes.
  private boolean shouldDeferLaunch() {
    // A pickRandom result of 3 or more skips the ad and launches at once. If showInterstitial
    // returns false, launchApp also launches at once, even though the close listener is already
    // set.
    int index = AdManager.pickRandom();
    if (index >= 3) {
      return false;
    }
    // The listener is replaced on every check. It reads pendingArgs only when the ad closes, so it
    // sees the arguments that launchApp stores after this method returns true.
    AdManager.getInstance().setListener(new AdManager.CloseListener() {
      @Override public void onClose() {
        // The length check skips an unset array. The casts follow the order in which launchApp
        // stores info, launchFirst and options.
        if (pendingArgs != null && pendingArgs.length == 3) {
          AppItem info = (AppItem) pendingArgs[0];
          boolean launchFirst = (Boolean) pendingArgs[1];
          Bundle options = (Bundle) pendingArgs[2];
          doLaunchApp(info, launchFirst, options);
        }
      }
    });
    return AdManager.getInstance().showInterstitial(AdReporter.positionLaunchLoading);
  }

  /**
   * Only packages already in AppInfoCache are added to the view; an unknown package is ignored
   * without any message.
   */
  @Override public void addInstalledApp(final String pkg) {
    AppItem info = AppInfoCache.getInstance().getAppInfo(pkg);
    if (info != null) {
      AppExecutor.getInstance().post(() -> showItem(info));
    }
  }

  private void showItem(AppItem info) {
    view.addApp(info);
  }

  /**
   * All view updates from this thread go through AppExecutor. Each APK ends up in one of three
   * ways: queued with installFlags, queued with the extra 0x400 bit, or not installed and shown as
   * a PlainPackageItem. The map keeps input order and is keyed by apkPath, so a repeated path
   * keeps the flags of its last occurrence. installPackages then reports each queued APK to the
   * listener.
   */
  @Override public void installApks(final List<ApkDataLite> apkList, final int installMode, final boolean launchAfterInstall) {
    new Thread() {
      @Override public void run() {
        super.run();
        LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
        PackageManager pm = activity.getPackageManager();
        for (final ApkDataLite app : apkList) {
          // Worked example: installMode 0 becomes 0x80. On the path below that adds 0x400, it becomes
          // 0x480.
          int installFlags = installMode | 0x80;
          // Outcomes: engine on with a different runtime gives a PlainPackageItem when
          // checkX32Exist is false and 0x400 flags otherwise. Engine on with the same runtime
          // gives plain flags. Engine off queues only same-runtime packages; any other package is
          // dropped without a view update.
          if (LibAppPluginOps.engineEnabled()) {
            if (!LibAppPluginOps.hasSameRuntime(app.packageName)) {
              if (!LibAppPluginOps.checkX32Exist()) {
                final PlainPackageItem appInfo = new PlainPackageItem();

                PackageInfo pkgInfo = LibAppPluginOps.getOutsidePackageInfo(app.packageName, 0);
                if (pkgInfo != null) {
                  appInfo.icon = pkgInfo.applicationInfo.loadIcon(pm);
                  appInfo.label = (String) pkgInfo.applicationInfo.loadLabel(pm);
                  appInfo.packageName = pkgInfo.packageName;
                  appInfo.packageInfo = pkgInfo;
                  // Storing the package in home_64install_pkg lets addOutsidePackages rebuild this
                  // entry on later loads. Removing it from home_recommend_pkgname keeps
                  // fillRecommendList from also listing it as a recommendation.
                  activity.getSharedPreferences("home_64install_pkg", Context.MODE_PRIVATE)
                      .edit()
                      .putString(appInfo.packageName, appInfo.packageName)
                      .commit();
                  activity.getSharedPreferences("home_recommend_pkgname", 0).edit().remove(appInfo.packageName).commit();
                }

                AppExecutor.getInstance().post(new Runnable() {
                  @Override public void run() {
                    view.addApp(appInfo);
                  }
                });
              } else {
                // For example, installMode 4 gives 0x84, and this line makes it 0x484.
                int otherRuntimeFlags = installFlags | 0x400;
                map.put(app.apkPath, otherRuntimeFlags);
              }
            } else {
              map.put(app.apkPath, installFlags);
            }
          } else {
            if (LibAppPluginOps.hasSameRuntime(app.packageName)) {
              map.put(app.apkPath, installFlags);
            }
          }
        }
        // When nothing was queued, for example when every APK became a plain entry, the view's
        // install state is ended here, because no queued install will report hasInstalled.
        if (map.size() == 0) {
          AppExecutor.getInstance().post(view::onInstallFinished);
          AppExecutor.getInstance().post(view::resetAppAdapter);
        }
        LibAppPluginOps.installPackages(map, new LibAppPluginOps.ApkRequestListener() {
          @Override
          public void onRequestInstall(final String path, final String pkg, boolean hasInstalled, boolean succ,
              String msg) {
            // A failure whose message contains "receiver sum" shows a fixed toast. Any failure,
            // with or without the toast, still falls through to the cache lookup below.
            if (!succ) {
              if (msg != null && msg.contains("receiver sum")) {
                AppExecutor.getInstance().post(() -> showLimitToast());
              }
            }
            // Only a package found in AppInfoCache is marked fresh and shown. The cached item is
            // cast to InstalledAppItem, so the cache must hold that type for a package installed
            // here.
            final AppItem info = AppInfoCache.getInstance().getAppInfo(pkg);
            if (info != null) {
              // Removing the package from both preference files means the next list build shows it
              // only as an installed app, not also as a recommended or plain entry.
              activity.getSharedPreferences("home_recommend_pkgname", 0).edit().remove(info.getPackageName()).commit();
              activity.getSharedPreferences("home_64install_pkg", Context.MODE_PRIVATE)
                  .edit()
                  .remove(info.getPackageName())
                  .commit();
              InstalledAppItem appInfo = (InstalledAppItem) info;
              appInfo.fresh = true;
              AppExecutor.getInstance().post(() -> onAppReady(info));
            }
            // This runs once for each callback that reports hasInstalled. With several APKs,
            // onInstallFinished and resetAppAdapter can therefore be posted several times.
            if (hasInstalled) {
              AppExecutor.getInstance().post(view::onInstallFinished);
              AppExecutor.getInstance().post(view::resetAppAdapter);
              // With launchAfterInstall, the app is launched through launchApp, so the same
              // interstitial check applies.
              if (launchAfterInstall) {
                launchApp(info, launchAfterInstall, null);
              }
            }
          }

          private void onAppReady(AppItem info) {
            view.addApp(info);
          }

          private void showLimitToast() {
            ToastUtils.showToast(activity, "广播数量超出限制");
          }

          // Uninstall requests reported during an install are not acted on.
          @Override public void onRequestUninstall(String pkg) {
          }
        });
      }
    }.start();
  }

  /**
   * Same flow as installApks. The difference is that with launchAfterInstall it launches the dark-mode
   * item rather than the cached one.
   */
  @Override public void installDarkModeApks(final List<ApkDataLite> apkList, final int installMode, final boolean launchAfterInstall) {
    new Thread() {
      @Override public void run() {
        super.run();
        LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
        PackageManager pm = activity.getPackageManager();
        for (final ApkDataLite app : apkList) {
          // Same flags as installApks: for example, installMode 2 becomes 0x82, or 0x482 with the extra
          // bit.
          int installFlags = installMode | 0x80;
          // Same three-way split and flags as installApks. A package not queued here never reaches
          // the listener below.
          if (LibAppPluginOps.engineEnabled()) {
            if (!LibAppPluginOps.hasSameRuntime(app.packageName)) {
              if (!LibAppPluginOps.checkX32Exist()) {
                final PlainPackageItem appInfo = new PlainPackageItem();

                PackageInfo pkgInfo = LibAppPluginOps.getOutsidePackageInfo(app.packageName, 0);
                if (pkgInfo != null) {
                  appInfo.icon = pkgInfo.applicationInfo.loadIcon(pm);
                  appInfo.label = (String) pkgInfo.applicationInfo.loadLabel(pm);
                  appInfo.packageName = pkgInfo.packageName;
                  appInfo.packageInfo = pkgInfo;
                  activity.getSharedPreferences("home_64install_pkg", Context.MODE_PRIVATE)
                      .edit()
                      .putString(appInfo.packageName, appInfo.packageName)
                      .commit();
                  activity.getSharedPreferences("home_recommend_pkgname", 0).edit().remove(appInfo.packageName).commit();
                }
                // The plain entry is posted even when getOutsidePackageInfo returned null, in
                // which case its fields stay unset.
                AppExecutor.getInstance().post(new Runnable() {
                  @Override public void run() {
                    view.addApp(appInfo);
                  }
                });
              } else {
                int otherRuntimeFlags = installFlags | 0x400;
                map.put(app.apkPath, otherRuntimeFlags);
              }
            } else {
              map.put(app.apkPath, installFlags);
            }
          } else {
            if (LibAppPluginOps.hasSameRuntime(app.packageName)) {
              map.put(app.apkPath, installFlags);
            }
          }
        }
        // Same early finish as installApks when no APK was queued.
        if (map.size() == 0) {
          AppExecutor.getInstance().post(view::onInstallFinished);
          AppExecutor.getInstance().post(view::resetAppAdapter);
        }
        LibAppPluginOps.installPackages(map, new LibAppPluginOps.ApkRequestListener() {
          @Override
          public void onRequestInstall(final String path, final String pkg, boolean hasInstalled, boolean succ,
              String msg) {
            if (!succ) {
              if (msg != null && msg.contains("receiver sum")) {
                AppExecutor.getInstance().post(() -> showLimitToast());
              }
            }
            // The cache update matches installApks, so the installed package also appears as a
            // normal item, while the launch below uses the dark one.
            final AppItem info = AppInfoCache.getInstance().getAppInfo(pkg);
            if (info != null) {
              activity.getSharedPreferences("home_recommend_pkgname", 0).edit().remove(info.getPackageName()).commit();
              activity.getSharedPreferences("home_64install_pkg", Context.MODE_PRIVATE)
                  .edit()
                  .remove(info.getPackageName())
                  .commit();
              InstalledAppItem appInfo = (InstalledAppItem) info;
              appInfo.fresh = true;
              AppExecutor.getInstance().post(() -> onAppReady(info));
            }
            if (hasInstalled) {
              AppExecutor.getInstance().post(view::onInstallFinished);
              AppExecutor.getInstance().post(view::resetAppAdapter);
              if (launchAfterInstall) {
                // A freshly built dark item is launched rather than the cache entry. doLaunchApp
                // therefore takes the DarkModeAppItem branch, starting the fixed package with the
                // dark extras and passing launchFirst.
                launchApp(createWhatsappDarkItem(), launchAfterInstall, null);
              }
            }
          }

          private void onAppReady(AppItem info) {
            view.addApp(info);
          }

          private void showLimitToast() {
            ToastUtils.showToast(activity, "广播数量超出限制");
          }

          @Override public void onRequestUninstall(String pkg) {
          }
        });
      }
    }.start();
  }

  /**
   * The item leaves the view first, and then its backing record is cleared by type. Installed apps
   * are uninstalled from the engine as user 0, recommendations and plain entries lose their
   * preference entry, and anything else is treated as a LocalApkItem and uninstalled under its
   * userId. A failed cast or uninstall is caught and printed after the view removal has already
   * happened.
   */
  @Override public void deleteApp(AppItem info) {
    try {
      view.removeApp(info);
      if (info instanceof InstalledAppItem) {
        appDataLoader.uninstall(info, 0);
      } else if (info instanceof RecommendAppItem) {
        activity.getSharedPreferences("home_recommend_pkgname", 0).edit().remove(info.getPackageName()).commit();
      } else if (info instanceof PlainPackageItem) {
        PreferenceStore pf = new PreferenceStore(activity, "home_64install_pkg");
        pf.remove(info.getPackageName());
      } else {
        LocalApkItem appInfo = (LocalApkItem) info;
        appDataLoader.uninstall(info, appInfo.userId);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * The package is also dropped from AppInfoCache, so addInstalledApp ignores it afterwards unless
   * the cache gets it again.
   */
  @Override public void removeUninstalledApp(AppItem info) {
    view.removeApp(info);
    AppInfoCache.getInstance().removeCached(info.getPackageName());
  }

  /**
   * The item's list index goes to ShortcutListener. Installed apps use user 0, and local APKs use
   * their userId with the APK's package name. The dark item always gets a shortcut for the fixed
   * package with the dark icon. Any other type creates no shortcut.
   */
  @Override public void createShortcut(AppItem info) {
    int pos = info.getIndex();
    ShortcutListener listener = new ShortcutListener(activity, pos);
    if (info instanceof InstalledAppItem) {
      LibAppPluginOps.createShortcut(0, ((InstalledAppItem) info).packageName, listener);
    } else if (info instanceof LocalApkItem) {
      LocalApkItem appInfo = (LocalApkItem) info;
      LibAppPluginOps.createShortcut(appInfo.userId, appInfo.apk.packageName, listener);
    } else if (info instanceof DarkModeAppItem) {
      Drawable darkIcon = activity.getResources().getDrawable(R.drawable.icon_whatsapp_dark);
      LibAppPluginOps.createDarkShortcut(0, "com.whatsapp", darkIcon, listener);
    }
  }

  @Override public void showEmpty() {
  }

  @Override public void showLoading() {
  }

  /**
   * Local loading and the three requests run independently, so coins, levels and update info can
   * reach the view before or after the app list. requestCoinCount calls showLoadingView a second
   * time.
   */
  @Override public void attach() {
    LogUtils.debug(logTag, "start");
    // showLoadingView is called before loading, so the view's start work comes before the list
    // callbacks that loadLocalData posts later.
    view.showLoadingView();
    loadLocalData();
    requestCoinCount();
    requestInviteLevel();
    requestUpdateInfo();
  }

  @Override public void detach() {
  }

  int retryCount = 0;

  /**
   * Reads a boolean keyed by the lc value from assets out of the response's data object; a missing
   * key reads as false. The value is stored and pushed to the view only when it differs from
   * CommonUtils.shouldShowQtt, so an unchanged switch causes no UI work. Failures are ignored.
   */
  private void requestSwitchConfig() {
    final String lc = StatisticsManager.getInstance().getLcFromAssets(activity);
    HashMap<String, String> params = new HashMap<>();
    ApiClient client = ApiClient.getInstance(activity);
    // Builds the relative path config/switchs.
    String url = String.format("%s/%s", "config", "switchs");
    client.request(url, 0, params, new ApiClient.Callback<String>() {
      @Override public void onSuccess(String response) {
        String data = null;
        try {
          // A missing data field gives nothing to parse, and the callback then does nothing.
          // Malformed JSON is caught and printed.
          data = new JSONObject(response).optString("data");
          if (!TextUtils.isEmpty(data)) {
            JSONObject jsonObject = new JSONObject(data);
            final boolean hide = jsonObject.optBoolean(lc);
            if (CommonUtils.shouldShowQtt(activity) != hide) {
              PrefsUtils.getInstance().putBoolean("is_sholud_hid_qtt", hide);
              AppExecutor.getInstance().post(new Runnable() {
                @Override public void run() {
                  view.showInviteEntries(hide);
                }
              });
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override public void onFailure(String error) {
      }
    });
  }

  /**
   * Sends this app's package name to /resources. When the returned version differs from the stored
   * app_version (default "1"), the new version is saved before shortening starts. Each new version
   * therefore triggers at most one shortening attempt, even if that attempt fails.
   */
  private void requestUpdateInfo() {
    HashMap<String, String> params = new HashMap<>();
    params.put("name", activity.getApplication().getPackageName());
    ApiClient.getInstance(activity).request("/resources", 0, params, new ApiClient.Callback<String>() {
      @Override public void onSuccess(String response) {
        LogUtils.debug("reqeustUpdateUrl", "result is " + response);
        com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response);
        String data = result.getString("data");
        try {
          if (TextUtils.isEmpty(data)) {
            return;
          }
          JSONObject jsonObject = new JSONObject(data);
          String url = jsonObject.getString("url");
          String version = jsonObject.getString("version");
          String oldApVersion = prefs.getString("app_version", "1");
          if (!oldApVersion.equals(version)) {
            prefs.edit().putString("app_version", version).commit();
            // The returned url only decides whether shortening happens. The link that gets
            // shortened is a fixed upgrade page with the version appended as the v parameter.
            if (!TextUtils.isEmpty(url)) {
              requestShortUrl("https://upgrade.example/h5/upgrade/1.0.2.1/index.html?v=" + version);
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override public void onFailure(String error) {
        LogUtils.debug("reqeustUpdateUrl", "result is " + error);
      }
    });
  }

  /**
   * Saves a non-empty short link as short_url in global_config. Errors are only logged, and any
   * earlier short_url stays.
   */
  private void requestShortUrl(String url) {
    DwzUtils.getInstance().shortenUrl(url, new DwzUtils.ShortUrlCallback() {
      @Override public void onSuccess(String shortUrl) {
        LogUtils.debug("doRequestDwz", "shortUrl == " + shortUrl);
        if (!TextUtils.isEmpty(shortUrl)) {
          prefs.edit().putString("short_url", shortUrl).commit();
        }
      }

      @Override public void onError(String message) {
        LogUtils.debug("doRequestDwz", "shortUrl == " + message);
      }
    });
  }

  /**
   * Parses data.current and the levels array. The loop overwrites maxCoins on each pass, so the
   * value shown and stored as max_coin_count comes from the last level, or is empty when the array
   * is empty. If parsing fails, level keeps its initial value and is still written below. Failures
   * show the error as a toast.
   */
  private void requestInviteLevel() {
    HashMap<String, String> params = new HashMap<>();
    ApiClient client = ApiClient.getInstance(activity);
    String url = String.format("%s/%s", "users", "levels");
    client.request(url, 0, params, new ApiClient.Callback<String>() {
      @Override public void onSuccess(String response) {
        LogUtils.debug("onReqSuccess", "result is " + response);
        com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response);
        String data = result.getString("data");
        String level = "";
        try {
          JSONObject jsonObject = new JSONObject(data);
          level = jsonObject.getString("current");
          JSONArray levels = jsonObject.getJSONArray("levels");
          JSONObject maxCoinObject = null;
          String maxCoins = "";
          for (int i = 0; i < levels.length(); i++) {
            maxCoinObject = levels.getJSONObject(i);
            maxCoins = maxCoinObject.getString("maxCoins");
          }
          view.showMaxCoins(maxCoins);
          prefs.edit().putString("max_coin_count", maxCoins).commit();
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // A toast appears only when a level was stored before and the new one differs, so the
        // first response never toasts. For example, a stored L1 followed by a current L2 shows it.
        String preLevel = prefs.getString("current_level", "");
        if (!TextUtils.isEmpty(preLevel) && !level.equals(preLevel)) {
          ToastUtils.showToast(activity, "邀请好友成功");
        }
        // The raw response is kept as sp_result_level next to the parsed level.
        prefs.edit().putString("current_level", level).commit();
        prefs.edit().putString("sp_result_level", response).commit();
        // The status event goes out at most once per 24 hours (86,400,000 ms) after
        // time_report_invite_friend. That key defaults to 0, so the first response always reports.
        // L1, L2 and L3 map to "1", "2" and "3", and any other level reports "1".
        long time = prefs.getLong("time_report_invite_friend", 0);
        long currentTime = System.currentTimeMillis();
        String statue = "1";
        if (level.equals("L1")) {
          statue = "1";
        } else if (level.equals("L2")) {
          statue = "2";
        } else if (level.equals("L3")) {
          statue = "3";
        }
        if (currentTime - time > 24 * 60 * 60 * 1000) {
          JSONObject json = new JSONObject();
          try {
            json.put("statue", statue);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          ReportService.reportEvent("statue_sucess_invite_friend", json);
          prefs.edit().putLong("time_report_invite_friend", currentTime).commit();
        }
      }

      @Override public void onFailure(String error) {
        ToastUtils.showToast(activity, error);
      }
    });
  }

  private void requestDownloadUrl() {
    if (!NetworkUtils.isNetworkConnected() && !NetworkUtils.isWifiConnected(activity)) {
      return;
    }
    HashMap<String, String> params = new HashMap<>();
    params.put("type", "");
    params.put("name", "com.jifen.qukan");
    ApiClient.getInstance(activity).request("/resources", 0, params, new ApiClient.Callback<String>() {
      @Override public void onSuccess(String response) {
        LogUtils.debug("onReqSuccess", "result is " + response);
        com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response);
        String data = result.getString("data");
        String url = com.alibaba.fastjson.JSONObject.parseObject(data).getString("url");
        if (!TextUtils.isEmpty(url)) {
          prefs.edit().putString("download_url", url).commit();
          if (NetworkUtils.isWifiConnected(activity)) {
            view.onBackPressed();
          }
        }
      }

      @Override public void onFailure(String error) {
        ToastUtils.showToast(activity, error);
      }
    });
  }

  /**
   * Reads data.coins with fastjson. getIntValue yields 0 when the field is missing, so the view
   * then shows 0. A failure only shows the error as a toast.
   */
  private void requestCoinCount() {
    view.showLoadingView();
    HashMap<String, String> params = new HashMap<>();
    ApiClient client = ApiClient.getInstance(activity);
    String url = String.format("%s/%s", "users", "coins");
    client.request(url, 0, params, new ApiClient.Callback<String>() {
      @Override public void onSuccess(String response) {
        LogUtils.debug("onReqSuccess", "result is " + response);
        com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response);
        String data = result.getString("data");
        int count = com.alibaba.fastjson.JSONObject.parseObject(data).getIntValue("coins");
        view.showCoinCount(count);
      }

      @Override public void onFailure(String error) {
        ToastUtils.showToast(activity, error);
      }
    });
  }

  /**
   * new Handler() binds to the calling thread's Looper, so attach must run on a thread that has
   * one. The CMS load is scheduled 1000 ms later only while home_recommend_done is unset, that is,
   * before any recommendation has been stored.
   */
  private void loadLocalData() {
    LogUtils.debug(logTag, "getLoaclData");
    List<AppItem> list = new ArrayList<>();
    PackageManager packageManager = activity.getPackageManager();
    appDataLoader.loadRecommendMap(activity).done(map -> onLocalDataLoaded(list, map));
    if (!PrefsUtils.getInstance().getBoolean("home_recommend_done", false)) {
      new Handler().postDelayed(new Runnable() {
        @Override public void run() {
          loadRecommendFromCms(list);
        }
      }, 1000);
    }
  }

  /**
   * Recommended items go into the list first, and engine apps are appended later by
   * loadVirtualApps through mergeAppLists.
   */
  private void onLocalDataLoaded(List list, LinkedHashMap map) {
    fillRecommendList(list, map);
    loadVirtualApps(list);
  }

  private void loadVirtualApps(List<AppItem> list) {
    appDataLoader.queryVirtualApps().done(virtualApps -> mergeAppLists(list, virtualApps));
  }

  /**
   * The final list is assembled in this order: recommended items, plain entries from
   * home_64install_pkg, engine apps, then the dark item. It is posted to the view only when the
   * query returned a list. A null result leaves the view without onAppsLoaded.
   */
  private void mergeAppLists(List list, List<AppItem> virtualApps) {
    if (virtualApps != null) {
      for (int i = 0; i < virtualApps.size(); i++) {
        LogUtils.debug(logTag, "getVirualAPP has finish == " + virtualApps.get(i).getPackageName());
      }
      addOutsidePackages(list);
      list.addAll(virtualApps);
      insertWhatsappItem(list);
      applyFilter(list);
      LogUtils.debug(logTag, "getAllAPP has finish");
      AppExecutor.getInstance().post(new Runnable() {
        @Override public void run() {
          view.onAppsLoaded(list);
          // The switch shows or hides the invite entries over the loaded list.
          requestSwitchConfig();
        }
      });
      // The one-time cleanup runs after posting, on the same thread. Anything it removes leaves
      // the view through deleteApp, because list already holds its own references to the engine
      // apps.
      if (!Once.beenDone("check64app_unintall")) {
        uninstallOldRuntimeApps(virtualApps);
      }
    } else {
      LogUtils.debug(logTag, "getVirtualApps result is null");
    }
  }

  /**
   * Decides for each app whether to remove it. With the engine on, every app goes when
   * AbiUtils.is64Bit() is true and ShareUtils reports the user as not new. With the engine off,
   * apps without the same runtime always go, and same-runtime apps that is64BitsApp flags go for
   * users who are not new.
   */
  private void uninstallOldRuntimeApps(List<AppItem> virtualApps) {
    LogUtils.debug("uninstall", "unInstallWithAPPRuntime result1 size == " + virtualApps.size());
    List<AppItem> hasUninstall = new ArrayList<>();
    for (int i = 0; i < virtualApps.size(); i++) {
      AppItem item = virtualApps.get(i);
      if (LibAppPluginOps.engineEnabled()) {
        boolean is64app = AbiUtils.is64Bit();
        if (!Once.beenDone("check64app_unintall") && is64app && ShareUtils.isNotNewUser(activity)) {
          LogUtils.debug("uninstall", "uninstall app == " + item.getPackageName());
          // Each removal broadcasts ACTION_APPCHANGED_REMOVE, deletes the app, disables it in
          // AppStateManager, and records it in home_64install_pkg, so addOutsidePackages shows it
          // as a plain entry on later loads.
          Intent intent = new Intent(LibAction.Receiver.ACTION_APPCHANGED_REMOVE);
          intent.putExtra("package_name", item.getPackageName());
          activity.sendBroadcast(intent);
          deleteApp(item);
          AppStateManager.getInstance().setEnabled(item.getPackageName(), false);
          hasUninstall.add(item);
          new PreferenceStore(activity, "home_64install_pkg").putValue(item.getPackageName(), item.getPackageName());
        }
      } else {
        if (!LibAppPluginOps.hasSameRuntime(item.getPackageName())) {
          LogUtils.debug("uninstall", "uninstall app == " + item.getPackageName());
          Intent intent = new Intent(LibAction.Receiver.ACTION_APPCHANGED_REMOVE);
          intent.putExtra("package_name", item.getPackageName());
          activity.sendBroadcast(intent);
          deleteApp(item);
          AppStateManager.getInstance().setEnabled(item.getPackageName(), false);
          hasUninstall.add(item);
          new PreferenceStore(activity, "home_64install_pkg").putValue(item.getPackageName(), item.getPackageName());
        } else if (!Once.beenDone("check64app_unintall") && LibAppPluginOps.is64BitsApp(item.getPackageName())) {
          if (ShareUtils.isNotNewUser(activity)) {
            Intent intent = new Intent(LibAction.Receiver.ACTION_APPCHANGED_REMOVE);
            LogUtils.debug("uninstall", "uninstall olduser 64app == " + item.getPackageName());
            intent.putExtra("package_name", item.getPackageName());
            activity.sendBroadcast(intent);
            deleteApp(item);
            AppStateManager.getInstance().setEnabled(item.getPackageName(), false);
            hasUninstall.add(item);
            new PreferenceStore(activity, "home_64install_pkg").putValue(item.getPackageName(), item.getPackageName());
          }
        }
      }
    }
    LogUtils.debug("uninstall", "hasUninstall size is == " + hasUninstall.size());
    // The flag is set after the loop, so the beenDone checks inside the loop stay false for the
    // whole pass. Once it is set, neither mergeAppLists nor those checks allow another pass.
    Once.markDone("check64app_unintall");
    if (hasUninstall.size() > 0) {
      virtualApps.removeAll(hasUninstall);
      // After removals the whole list is rebuilt from a fresh recommend map through
      // addRecommendFromMap, which posts a replacement list to the view.
      appDataLoader.loadRecommendMap(activity).done(map -> onCmsMapLoaded(map));
      LogUtils.debug("uninstall", "hasUninstall remove all");
    }
  }

  /**
   * A null map skips the rebuild, and the view keeps the list already posted.
   */
  private void onCmsMapLoaded(LinkedHashMap map) {
    if (map != null) {
      addRecommendFromMap(map);
    }
  }

  private PlainAppItem createMultiAdvertItem() {
    PlainAppItem item = new PlainAppItem();
    item.icon = activity.getResources().getDrawable(R.drawable.icon_multi);
    item.label = activity.getString(R.string.adverapp_muilt_name);
    item.packageName = "com.muilte.advert";
    AppIndexManager.getInstance().updateIndex("com.muilte.advert", 1024);
    item.index = 1024;
    return item;
  }

  /**
   * Builds a PlainPackageItem for each key stored in home_64install_pkg; the stored values are not
   * read. A package no longer found outside is skipped but stays in the preferences, so it comes
   * back if it is found again later.
   */
  private void addOutsidePackages(List<AppItem> list) {
    PackageManager packageManager = activity.getPackageManager();
    Map<String, PackageInfo> map = new LinkedHashMap<>();
    SharedPreferences fakeApkPkgEncoded = activity.getSharedPreferences("home_64install_pkg", Context.MODE_PRIVATE);
    Map<String, String> encodedList = (Map<String, String>) fakeApkPkgEncoded.getAll();
    if (encodedList != null && encodedList.size() > 0) {
      for (Map.Entry<String, String> entry : encodedList.entrySet()) {
        String packageName = entry.getKey();
        PlainPackageItem info = new PlainPackageItem();
        PackageInfo appInfo = LibAppPluginOps.getOutsidePackageInfo(packageName, 0);
        if (appInfo != null) {
          info.index = AppIndexManager.getInstance().getAppIndex(appInfo.packageName);
          info.icon = appInfo.applicationInfo.loadIcon(packageManager);
          info.label = (String) appInfo.applicationInfo.loadLabel(packageManager);
          info.packageName = appInfo.packageName;
          info.packageInfo = appInfo;
          list.add(info);
        }
      }
    }
  }

  /**
   * index starts at 1024, and the dark item is added only if a loop pass changed it. The loop also
   * gives every item whose index is 0 its list position; for example, an item at position 5 with
   * index 0 gets index 5. If the fixed package appears more than once, its last position wins.
   */
  private void insertWhatsappItem(List<AppItem> list) {
    int index = 1024;
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).getIndex() == 0) {
        list.get(i).setIndex(i);
      }
      if (list.get(i).getPackageName().equals("com.whatsapp")) {
        index = i;
      }
      LogUtils.debug(logTag, "whatsapp index is == " + index);
    }
    if (index != 1024) {
      DarkModeAppItem item = createWhatsappDarkItem();
      // A dark item with no stored index is placed right after the real app in the list.
      // Otherwise it goes to the end.
      if (item.index == 0) {
        // For example, if the real app sits at position 2, the dark item is inserted at position
        // 3, ahead of the items that followed.
        list.add(index + 1, item);
        LogUtils.debug(logTag, "whatsapp add index is == " + index);
      } else {
        list.add(item);
        LogUtils.debug(logTag, "whatsapp add index is == " + 0);
      }
    }
  }

  /**
   * Returns an empty item when the real package is not found outside. cloned records whether it
   * is also installed inside as user 0.
   */
  public DarkModeAppItem createWhatsappDarkItem() {
    DarkModeAppItem info = new DarkModeAppItem();
    PackageManager pm = activity.getPackageManager();
    PackageInfo pkgInfo = LibAppPluginOps.getOutsidePackageInfo("com.whatsapp", 0);
    if (pkgInfo != null) {
      info.icon = activity.getResources().getDrawable(R.drawable.icon_whatsapp_dark);
      info.label = "WhatsApp Dark Mode";
      // The item's name differs from the real package, so AppIndexManager keeps its index under
      // its own key. doLaunchApp sets the fixed package name before launching.
      info.packageName = "com.whatsapp.dark";
      info.index = AppIndexManager.getInstance().getAppIndex(info.getPackageName());
      info.packageInfo = pkgInfo;
      info.cloned = LibAppPluginOps.isAppInstalledAsUser(0, "com.whatsapp");
    }
    return info;
  }

  private void loadSettings(List<AppItem> list) {
    CommonUtils.shouldShowQtt(activity);
  }

  /**
   * The parser's result picks the path. A non-null result rebuilds the list from the recommend map
   * right away. A null result registers a CmsRegistry listener that rebuilds only when a later
   * parse reports bannerKey with a result.
   */
  private void loadRecommendFromCms(List<AppItem> list) {
    RecommendListParser dataLoader = new RecommendListParser(activity);
    dataLoader.setCallback(new CmsResultCallback() {
      @Override public void onResult(CmsResult result) {
        if (result == null) {
          LogUtils.debug(logTag, "infoCmsData is null");
          CmsRegistry.getInstance().addListener(new CmsListener() {
            @Override public void onParsed(String cms, CmsResult result) {
              LogUtils.debug(logTag, "onCmsSuc == " + cms);
              // Parses for any other CMS key, or with a null result, are only logged.
              if (cms.equals(CmsConfig.bannerKey) && result != null) {
                appDataLoader.loadRecommendMap(activity).done(map -> onMapLoaded(map));
              }
            }

            private void onMapLoaded(LinkedHashMap map) {
              if (map != null) {
                addRecommendFromMap(map);
              }
            }

            @Override public void onError(String error) {
              LogUtils.debug(logTag, "onCmsFail == " + error);
            }
          });
        } else {
          LogUtils.debug(logTag, "infoCmsData is not null");
          appDataLoader.loadRecommendMap(activity).done(map -> onMapLoaded(map));
        }
      }

      private void onMapLoaded(LinkedHashMap map) {
        if (map != null) {
          addRecommendFromMap(map);
        }
      }
    });
  }

  /**
   * Rebuilds the whole list from a new one with the same steps as the first load, ending in
   * mergeAppLists posting a replacement list to the view.
   */
  private void addRecommendFromMap(LinkedHashMap<String, String> map) {
    List<AppItem> list = new ArrayList<>();
    loadSettings(list);
    fillRecommendList(list, map);
    loadVirtualApps(list);
  }

  /**
   * Works in two modes keyed on home_recommend_done. Once it is set, recommendations come only
   * from home_recommend_pkgname and the map is ignored. Before that, map entries are taken in
   * order, and each added one is stored and sets the flag. A package qualifies only if it is found
   * outside, is not installed inside as user 0, and is not excluded by AppDataLoader.
   */
  private void fillRecommendList(List list, LinkedHashMap<String, String> map) {
    PackageManager pm = activity.getPackageManager();
    SharedPreferences recommendPreferences = activity.getSharedPreferences("home_recommend_pkgname", 0);
    if (PrefsUtils.getInstance().getBoolean("home_recommend_done", false)) {
      LogUtils.debug(logTag, "home recommend done true");
      Map<String, String> recommendStore = (Map<String, String>) recommendPreferences.getAll();
      if (recommendStore != null && recommendStore.size() > 0) {
        for (Map.Entry<String, String> entry : recommendStore.entrySet()) {
          // Stored values are used as package names. Entries are written with the key equal to the
          // value, so the install and delete paths can remove them by package name.
          String packageName = entry.getValue();
          RecommendAppItem recommendItem = new RecommendAppItem();
          PackageInfo packageInfo = LibAppPluginOps.getOutsidePackageInfo(packageName, 0);
          boolean cloned = LibAppPluginOps.isAppInstalledAsUser(0, packageName);
          if (packageInfo != null && !cloned && !AppDataLoader.isExcluded(packageInfo)) {
            recommendItem.icon = packageInfo.applicationInfo.loadIcon(pm);
            recommendItem.index = AppIndexManager.getInstance().getAppIndex(packageInfo.packageName);
            recommendItem.label = (String) packageInfo.applicationInfo.loadLabel(pm);
            recommendItem.packageName = packageInfo.packageName;
            recommendItem.packageInfo = packageInfo;
            list.add(recommendItem);
          }
        }
      }
    } else {
      LogUtils.debug(logTag, "home recommend done false");
      // RECOMMEND_SHOW_COUNT defaults to "3", and a non-numeric value keeps 3. A value of 0 turns
      // recommendations off entirely, including the resource defaults.
      String showRecCount = PrefsUtils.getInstance().getString("RECOMMEND_SHOW_COUNT", "3");
      int recCount = 3;
      if (!TextUtils.isEmpty(showRecCount)) {
        try {
          recCount = Integer.parseInt(showRecCount);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
      if (recCount != 0) {
        // An empty map falls back to the resource list. Those defaults are neither saved nor do
        // they set home_recommend_done, so the next load tries the map again.
        if (map.size() == 0) {
          fillDefaultRecommend(list, pm);
        } else {
          int totalCount = 0;
          for (Map.Entry<String, String> entry : map.entrySet()) {
            // totalCount counts only packages actually added, so skipped entries do not use up
            // slots. For example, with recCount 3, if entries 1, 3 and 4 qualify and entry 2 does
            // not, those three are added.
            if (recCount > totalCount) {
              String packageName = entry.getValue();
              LogUtils.debug(logTag, "recommend pkg name is == " + packageName);
              RecommendAppItem recommendItem = new RecommendAppItem();
              PackageInfo packageInfo = LibAppPluginOps.getOutsidePackageInfo(packageName, 0);
              boolean cloned = LibAppPluginOps.isAppInstalledAsUser(0, packageName);
              if (packageInfo != null && !cloned && !AppDataLoader.isExcluded(packageInfo)) {
                recommendItem.icon = packageInfo.applicationInfo.loadIcon(pm);
                recommendItem.index = AppIndexManager.getInstance().getAppIndex(packageInfo.packageName);
                recommendItem.label = (String) packageInfo.applicationInfo.loadLabel(pm);
                recommendItem.packageName = packageInfo.packageName;
                recommendItem.packageInfo = packageInfo;
                list.add(recommendItem);
                totalCount = totalCount + 1;
                LogUtils.debug(logTag, "recommend add local pkg name is == " + packageName);
                recommendPreferences.edit().putString(recommendItem.getPackageName(), recommendItem.getPackageName()).commit();
                PrefsUtils.getInstance().putBoolean("home_recommend_done", true);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Only the first three resource entries are checked. An entry that fails the checks is not
   * replaced by a later one, so fewer than three items may appear. Nothing is written to the
   * preferences here.
   */
  private void fillDefaultRecommend(List list, PackageManager pm) {
    ArrayList<String> allPackages = new ArrayList<>();
    String[] recArray = activity.getResources().getStringArray(R.array.recommend_apps);
    for (int i = 0; i < recArray.length && i < 3; i++) {
      String packageName = recArray[i];
      RecommendAppItem recommendItem = new RecommendAppItem();
      PackageInfo packageInfo = LibAppPluginOps.getOutsidePackageInfo(packageName, 0);
      boolean cloned = LibAppPluginOps.isAppInstalledAsUser(0, packageName);
      if (packageInfo != null) {
        recommendItem.icon = packageInfo.applicationInfo.loadIcon(pm);
        recommendItem.index = AppIndexManager.getInstance().getAppIndex(packageInfo.packageName);
        recommendItem.label = (String) packageInfo.applicationInfo.loadLabel(pm);
        recommendItem.packageName = packageInfo.packageName;
        recommendItem.packageInfo = packageInfo;
        if (!AppDataLoader.isExcluded(packageInfo) && !cloned) {
          list.add(recommendItem);
          allPackages.add(recommendItem.packageName);
        }
      }
    }
  }

  /**
   * Rebuilds from a new list through the same map, recommendation and engine steps as attach. It
   * skips the delayed CMS load and the network requests.
   */
  @Override public void reloadAppList(List<AppItem> list) {
    List<AppItem> result = new ArrayList<>();
    loadSettings(result);
    appDataLoader.loadRecommendMap(activity).done(map -> onRecommendMapLoaded(result, map));
  }

  private void onRecommendMapLoaded(List result, LinkedHashMap map) {
    fillRecommendList(result, map);
    loadVirtualApps(result);
  }

  private void applyFilter(List<AppItem> result) {
  }
}
