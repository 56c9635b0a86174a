/*
 * Builds a paged list of the device's installed apps, with a few of them pulled out as
 * recommendations, and keeps it current while packages change. attach asks AppDataLoader for four
 * results; onDataLoaded filters them, picks matched apps by a strategy chosen from mixedOrder and
 * variant, and calls buildPage or buildPageAfterRemoval, which cut out 25 positions and hand
 * header-separated lists to the view. loadNextPage repeats the same build for the next page,
 * reusing the stored installedApps, matchedApps, sourceCount and pageNumber instead of matching
 * again. While package watching is on, a broadcast receiver pushes single added, replaced or
 * removed apps to the view.
 */
package com.robot.main.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.robot.main.R;
import com.robot.main.home.apps.AppDataLoader;
import com.robot.main.home.apps.AppDataSource;
import com.robot.main.home.models.ApkData;
import com.robot.main.home.models.ApkEntry;
import com.robot.main.home.models.ApkKind;
import com.robot.main.util.LogUtils;
import com.robot.main.util.TraceHelper;
import com.robot.ui.statistics.ReportService;
import com.robot.ui.util.DelayedExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jonathanfinerty.once.Once;

import org.jdeferred.multiple.MultipleResults;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Activity for resources, strings and receiver registration, and all paging state per
 * instance, so one presenter serves one list at a time.
 */
class RecommendAppsPresenter implements ApkListContract.ApkListPresenter {
    private Activity activity;
    private ApkListContract.ApkListView view;
    /**
     * One-based page index; attach resets it to 1 and loadNextPage increments it, each page
     * covering 25 positions of the combined list.
     */
    private int pageNumber = 1;
    private AppDataSource dataSource;
    /**
     * Filtered installed packages; on the removal path buildPageAfterRemoval strips matched apps
     * out of this same list in place, so after the first page it holds only the non-matched apps.
     */
    private List<PackageInfo> installedApps;

    /**
     * Upper bound on how many apps pickTopMatches returns.
     */
    private static final int MAX_PICK_COUNT = 3;
    /**
     * Count of filtered installed apps taken before any removal and shown on the all and other
     * headers; with 30 installed and 4 matched the header still says 30.
     */
    private int sourceCount;
    /**
     * Picks which variant letters use the removal path and, inside buildPage, whether matched apps
     * get a section of their own.
     */
    private boolean mixedOrder;
    private List<PackageInfo> matchedApps;
    private List<PackageInfo> otherMatchedApps;
    /**
     * Copy taken before buildPageAfterRemoval shrinks installedApps, so getInstalledApks still
     * includes matched apps.
     */
    private List<PackageInfo> allApps = new ArrayList<PackageInfo>();

    /**
     * Compared with "A", "B" and "C" to choose the strategy; any other value, including this empty
     * default, falls through to matchRecommended plus buildPage.
     */
    private String variant = "";

    /**
     * Binds the view to this presenter at once; nothing is loaded until attach.
     */
    RecommendAppsPresenter(Activity activity, ApkListContract.ApkListView view, boolean isMixedOrder, String variant) {
        this.activity = activity;
        this.view = view;
        this.dataSource = new AppDataLoader(activity);
        this.view.render(this);
        this.mixedOrder = isMixedOrder;
        this.variant = variant;
    }

    @Override
    public void attach() {
        // Renders again, shows loading and resets to page 1, so a second attach restarts from the
        // first page before the four-part load completes in onDataLoaded.
        view.render(this);
        view.showLoadingView();
        pageNumber = 1;
        dataSource.loadAppsAndRecommendations(activity).done(result -> onDataLoaded(result));
    }

    /**
     * Expects results in a fixed order: index 0 the installed package list, 1 a
     * frequent-recommendation map, 2 another map, 3 the list counted in match stats; the work is
     * posted to DelayedExecutor rather than run inside the done callback.
     */
    private void onDataLoaded(final MultipleResults results) {
        DelayedExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                installedApps = (List<PackageInfo>) results.get(0).getResult();
                // Drops packages that AppDataLoader.shouldSkip rejects and one fixed package name,
                // removing through the iterator so the list is not changed behind the loop.
                for (Iterator<PackageInfo> iterator = installedApps.iterator(); iterator.hasNext(); ) {
                    PackageInfo pkg = iterator.next();
                    if (AppDataLoader.shouldSkip(pkg)) {
                        iterator.remove();
                    }
                    if (pkg.packageName.equals("com.jifen.qukan")) {
                        iterator.remove();
                    }
                }
                if (installedApps == null) {
                    installedApps = new ArrayList<PackageInfo>();
                }
                // Snapshot must be taken here, before any page build can remove matched apps from
                // installedApps.
                allApps.clear();
                allApps.addAll(installedApps);
                Map<String, String> freqRecommendApps = (Map<String, String>) results.get(1).getResult();
                LogUtils.debug("recommend", "freqRecommendApps = " + freqRecommendApps.toString());
                // This map is only logged; no later step reads it.
                Map<String, String> otherRecommendApps = (Map<String, String>) results.get(2).getResult();
                LogUtils.debug("recommend", "otherRecommendApps = " + otherRecommendApps.toString());
                List<PackageInfo> topMatchApps = (List<PackageInfo>) results.get(3).getResult();
                if (matchedApps == null) {
                    matchedApps = new ArrayList<PackageInfo>();
                }
                if (otherMatchedApps == null) {
                    otherMatchedApps = new ArrayList<PackageInfo>();
                }
                // Both map arguments are null, so the stats count matches only against the two
                // built-in lists.
                reportMatchStats(topMatchApps, null, null);
                //过滤整理数据
                sourceCount = installedApps.size();
                // Mixed order with A or B, or plain order with A or C, uses package-map matching
                // plus removal paging; every other combination calls matchRecommended with null
                // maps, which always takes the country list, then buildPage. For example plain
                // order with variant "B" goes to buildPage.
                if (mixedOrder) {
                    if (variant.equals("A") || variant.equals("B")) {
                        matchedApps = matchByPackageMap(installedApps, freqRecommendApps);
                        buildPageAfterRemoval(sourceCount, pageNumber, matchedApps, installedApps);
                    } else {
                        matchedApps = matchRecommended(installedApps,null,null);
                        buildPage(sourceCount, pageNumber, matchedApps, installedApps);
                    }
                } else {
                    if (variant.equals("A") || variant.equals("C")) {
                        matchedApps = matchByPackageMap(installedApps, freqRecommendApps);
                        buildPageAfterRemoval(sourceCount, pageNumber, matchedApps, installedApps);
                    } else {
                        matchedApps = matchRecommended(installedApps,null,null);
                        buildPage(sourceCount, pageNumber, matchedApps, installedApps);

                    }
                }
            }
        });
    }

    /**
     * Sorts in place by each package's position in an order list: the recommend_apps resource
     * array when the map is null, otherwise the map's key iteration order.
     */
    private void sortByRecommendOrder(List<PackageInfo> apks, Map<String, String> matchedApps) {
        List<String> orderList = new ArrayList<>();
        if (matchedApps == null) {
            String[] commonApps = activity.getResources().getStringArray(R.array.recommend_apps);
            orderList = Arrays.asList(commonApps);
        } else {
            for (String key : matchedApps.keySet()) {
                orderList.add(key);
            }
        }
        final List<String> recommendOrder = orderList;
        Collections.sort(apks, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByRecommendOrder((PackageInfo) lhs, (PackageInfo) rhs);
            }

            public int compareByRecommendOrder(PackageInfo lhs, PackageInfo rhs) {
                if (lhs == null || rhs == null) {
                    return -1;
                }
                // indexOf returns -1 for names not in the list, so unlisted apps sort ahead of
                // listed ones; with order [p, q], apps r, q, p end up r, p, q.
                int firstindex = recommendOrder.indexOf(lhs.packageName);
                int secondindex = recommendOrder.indexOf(rhs.packageName);
                if (firstindex > secondindex) {
                    return 1;
                } else if (firstindex == secondindex) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Sorts in place so the most recently installed app comes first.
     */
    private void sortByInstallTime(List<PackageInfo> apks) {
        Collections.sort(apks, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByInstallTime((PackageInfo) lhs, (PackageInfo) rhs);
            }

            public int compareByInstallTime(PackageInfo lhs, PackageInfo rhs) {
                if (lhs == null || rhs == null) {
                    return -1;
                }
                // The reversed comparison gives descending order: an app first installed at time
                // 200 is placed before one installed at 100.
                if (lhs.firstInstallTime < rhs.firstInstallTime) {
                    return 1;
                } else if (lhs.firstInstallTime == rhs.firstInstallTime) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Before the first load both lists are null and the method returns with the loading view still
     * showing; pageNumber is bumped before posting because the runnable reads the field.
     */
    public void loadNextPage() {
        view.showLoadingView();
        if (matchedApps == null && installedApps == null) {
            return;
        }
        pageNumber += 1;
        DelayedExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Same routing as onDataLoaded, but with the lists already built, so no matching
                // or stats reporting repeats.
                if (mixedOrder) {
                    if (variant.equals("A") || variant.equals("B")) {
                        buildPageAfterRemoval(sourceCount, pageNumber, matchedApps, installedApps);
                    } else {
                        buildPage(sourceCount, pageNumber, matchedApps, installedApps);
                    }
                } else {
                    if (variant.equals("A") || variant.equals("C")) {
                        buildPageAfterRemoval(sourceCount, pageNumber, matchedApps, installedApps);
                    } else {
                        buildPage(sourceCount, pageNumber, matchedApps, installedApps);
                    }
                }
            }
        });
    }

    /**
     * Cuts positions [start, end) out of the combined list; in mixed order the matched list is
     * placed first and positions below its size form the recommended section, otherwise every item
     * goes to the all section.
     */
    private void buildPage(int all, int pageNumber, List<PackageInfo> matchedApps, List<PackageInfo> installedApps) {
        if (matchedApps == null) {
            matchedApps = new ArrayList<PackageInfo>();
        }
        if (installedApps == null) {
            installedApps = new ArrayList<PackageInfo>();
        }
        // Page p covers indices (p-1)*25 through p*25-1, e.g. page 2 covers 25 to 49; the loop
        // also stops at the end of the data.
        int start = (pageNumber - 1) * 25;
        int end = pageNumber * 25;
        List<PackageInfo> dataSource = new ArrayList<PackageInfo>();
        List<PackageInfo> pageData = new ArrayList<PackageInfo>();
        List<PackageInfo> pageAllData = new ArrayList<PackageInfo>();
        List<ApkKind> dataList = new ArrayList<ApkKind>();

        if (mixedOrder) {

            dataSource.addAll(matchedApps);
        }
        // installedApps has had nothing removed on this path, so in mixed order the matched apps
        // are present in both parts of the combined list.
        dataSource.addAll(installedApps);
        int matchedAppSize = matchedApps.size();
        // Example in mixed order: 4 matched plus 30 installed gives 34 positions; page 1 yields 4
        // recommended and 21 all, page 2 the remaining 9 all.
        for (int i = start; i < dataSource.size() && i < end; i++) {
            PackageInfo dataItem = dataSource.get(i);

            if (i < matchedAppSize && mixedOrder) {
                pageData.add(dataItem);
            } else {
                pageAllData.add(dataItem);
            }
        }

        List<ApkData> recommendList = new ArrayList<ApkData>();
        if (pageData.size() != 0 && mixedOrder) {
            List<ApkData> apkList = AppDataLoader.loadApkDataList(activity, pageData, true);
            if (apkList != null) {
                addRecommendHeader(pageNumber, dataList, apkList);
                recommendList.addAll(apkList);
            }
        }
        // The all section is added only when there are no matches, or the Once tag
        // FirstShowInstallAppList is done, or order is not mixed; in mixed order with matches and
        // the tag not done, a page shows recommended items only.
        if (pageAllData.size() != 0 && (matchedApps.size() == 0 || Once.beenDone("FirstShowInstallAppList")
                || !mixedOrder)) {
            List<ApkData> apkList = AppDataLoader.loadApkDataList(activity, pageAllData, true);
            if (apkList != null) {
                // On page 1 start is 0 so the header is added; on later pages pageData holds at
                // most 24 items when pageAllData is non-empty, so a start of 25 or more fails and
                // items are appended with no header.
                if (start <= pageData.size()) {
                    addAllHeader(all, dataList, apkList);
                } else {
                    dataList.addAll(apkList);
                }
            }
        }
        // The view gets the full header list plus a separate list of only the recommended items,
        // delivered through DelayedExecutor.runDelayed.
        DelayedExecutor.getInstance().runDelayed(() -> showRecommendLists(dataList, recommendList));
    }

    private void showRecommendLists(List list, List appList) {
        view.showApks(list, appList);
    }

    /**
     * Places matched apps first and the rest newest first, always splitting sections whatever
     * mixedOrder is.
     */
    private void buildPageAfterRemoval(int all, int pageNumber, List<PackageInfo> matchedApps, List<PackageInfo> installedApps) {
        if (matchedApps == null) {
            matchedApps = new ArrayList<PackageInfo>();
        }
        if (installedApps == null) {
            installedApps = new ArrayList<PackageInfo>();
        }
        // Called with the field, this removes matched apps from installedApps itself, so each app
        // appears once; on later pages nothing is left to remove, and the sort is stable, so page
        // order stays consistent across pages.
        installedApps.removeAll(matchedApps);
        sortByInstallTime(installedApps);
        int start = (pageNumber - 1) * 25;
        int end = pageNumber * 25;
        List<PackageInfo> dataSource = new ArrayList<PackageInfo>();
        List<PackageInfo> pageData = new ArrayList<PackageInfo>();
        List<PackageInfo> pageAllData = new ArrayList<PackageInfo>();
        List<ApkKind> dataList = new ArrayList<ApkKind>();
        dataSource.addAll(matchedApps);
        dataSource.addAll(installedApps);
        int matchedAppSize = matchedApps.size();

        // Example: 30 matched and 20 others; page 1 gets 25 recommended, page 2 (indices 25 to 49)
        // gets 5 recommended and 20 others.
        for (int i = start; i < dataSource.size() && i < end; i++) {
            PackageInfo dataItem = dataSource.get(i);

            if (i < matchedAppSize) {
                pageData.add(dataItem);
            } else {
                pageAllData.add(dataItem);
            }
        }

        List<ApkData> recommendList = new ArrayList<ApkData>();
        // When a page has recommended items the rest follow an other header; in the example above
        // page 2 lists its 5 recommended items without a recommend header, since that is only
        // added on page 1, then the other header and 20 apps.
        if (pageData.size() != 0) {
            List<ApkData> apkList = AppDataLoader.loadApkDataList(activity, pageData, true);
            if (apkList != null) {
                addRecommendHeader(pageNumber, dataList, apkList);
                recommendList.addAll(apkList);
            }
            List<ApkData> pageAllList = AppDataLoader.loadApkDataList(activity, pageAllData, true);
            if (pageAllList != null) {
                // An empty remainder adds no header and no items.
                if (pageAllList.size() > 0) {
                    addOtherHeader(all, dataList, pageAllList);
                } else {
                    dataList.addAll(pageAllList);
                }
            }

        } else {
            // With no recommended items on this page, the all header appears only on page 1 (start
            // 0 is not above the empty pageData's size 0); later pages append plainly.
            List<ApkData> pageAllList = AppDataLoader.loadApkDataList(activity, pageAllData, true);
            if (pageAllList != null) {
                if (start <= pageData.size()) {
                    addAllHeader(all, dataList, pageAllList);
                } else {
                    dataList.addAll(pageAllList);
                }
            }
        }
        DelayedExecutor.getInstance().runDelayed(() -> showAppLists(dataList, recommendList));
    }

    private void showAppLists(List list, List appList) {
        view.showApks(list, appList);
    }

    @Override
    public void detach() {
        // Only refreshes the data source; the package receiver is stopped separately through
        // stopWatchingPackageChanges.
        dataSource.refresh();
    }

    /**
     * 添加找齐header
     */
    private void addAllHeader(int apkCount, final List<ApkKind> result, final List<ApkData> data) {
        // Marked selected only when it is the first entry in the page list, that is with no
        // recommended section before it; size is the passed total, not data.size().
        ApkEntry entry = new ApkEntry();
        entry.label = activity.getString(R.string.list_app_all);
        entry.size = apkCount;
        entry.selected = result.isEmpty();
        result.add(entry);
        result.addAll(data);
    }

    private void addOtherHeader(int apkCount, final List<ApkKind> result, final List<ApkData> data) {
        // Same selection rule as the all header; size is the passed total count of filtered apps.
        ApkEntry entry = new ApkEntry();
        entry.label = activity.getString(R.string.list_otherapp_title);
        entry.size = apkCount;
        entry.selected = result.isEmpty();
        result.add(entry);
        result.addAll(data);
    }

    /**
     * 添加推荐的header
     */
    private void addRecommendHeader(int pageNo, final List<ApkKind> result, final List<ApkData> data) {
        // Adds nothing for null or empty data and adds the header only on page 1; size counts this
        // page's items, so with 30 matched the header shows 25.
        if (data != null && !data.isEmpty()) {
            ApkEntry entry = new ApkEntry();
            entry.selected = false;
            entry.label = activity.getString(R.string.list_app_recommended);
            entry.size = data.size();
            if (pageNo == 1) {
                result.add(entry);
            }
            result.addAll(data);
        }
    }

    /**
     * With either map non-empty, takes up to 3 apps from pickTopMatches and reports each;
     * otherwise falls back to the country list. count is set only on the first branch, so the
     * country path reports recommend_num as "0".
     */
    private List<PackageInfo> matchRecommended(List<PackageInfo> appList, Map<String, String> freqRecommendApps, Map<String, String> topRecommendApps) {
        if (appList == null) {
            return new ArrayList<PackageInfo>();
        }
        List<PackageInfo> recommendList = new ArrayList<PackageInfo>();
        int count = 0;
        if ((freqRecommendApps != null && freqRecommendApps.size() != 0) ||
                (topRecommendApps != null && topRecommendApps.size() != 0)) {
            List<PackageInfo> topMatch = pickTopMatches(appList, freqRecommendApps, topRecommendApps);
            if (topMatch != null && topMatch.size() > 0) {
                recommendList.addAll(topMatch);
                count = topMatch.size();
                for (PackageInfo pkg : topMatch) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("package_name", pkg.packageName);
                        ReportService.reportEvent("cms_recommend_match_pkg", json);
                        TraceHelper.trace("cms_recommend_match_pkg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            List<PackageInfo> countryMatch = matchByCountry(appList);
            if (countryMatch != null && countryMatch.size() > 0) {
                recommendList.addAll(countryMatch);
            }
        }
        try {
            JSONObject json = new JSONObject();
            // Both counts are sent as strings, unlike the integer match_num in other events.
            json.put("recommend_num", "" + count);
            json.put("userapp_num", "" + appList.size());
            ReportService.reportEvent("cms_recommend_match", json);
            TraceHelper.trace("cms_recommend_match");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return recommendList;
    }

    /**
     * A null or empty map falls back to the country list in resource order; otherwise keeps
     * installed apps whose package name is a key, ordered by that map's key iteration order.
     */
    private List<PackageInfo> matchByPackageMap(List<PackageInfo> appList, Map<String, String> freqRecommendApps) {
        if (appList == null) {
            return new ArrayList<PackageInfo>();
        }
        List<PackageInfo> recommendList = new ArrayList<PackageInfo>();
        if (freqRecommendApps == null || freqRecommendApps.size() == 0) {
            List<PackageInfo> countryMatch = matchByCountry(appList);
            if (countryMatch != null && countryMatch.size() > 0) {
                recommendList.addAll(countryMatch);
            }
            sortByRecommendOrder(recommendList, null);
        } else {
            for (PackageInfo pkg : appList) {
                if (freqRecommendApps != null && freqRecommendApps.get(pkg.packageName) != null) {
                    recommendList.add(pkg);
                }
            }
            sortByRecommendOrder(recommendList, freqRecommendApps);
        }
        return recommendList;
    }

    /**
     * Result follows the resource array order, not install order; the HashMap index means
     * duplicate package names keep the last entry. Each hit is reported, then the total.
     */
    private List<PackageInfo> matchByCountry(List<PackageInfo> appList) {
        if (activity == null) {
            return new ArrayList<PackageInfo>();
        }
        List<PackageInfo> recommendList = new ArrayList<PackageInfo>();
        String[] commonApps = activity.getResources().getStringArray(R.array.recommend_apps);
        Map<String, PackageInfo> packageMap = new HashMap<>();
        for (PackageInfo pkg : appList) {
            packageMap.put(pkg.packageName, pkg);
        }
        for (int i = 0; i < commonApps.length; i++) {
            if (packageMap.get(commonApps[i]) != null) {
                recommendList.add(packageMap.get(commonApps[i]));
                try {
                    JSONObject json = new JSONObject();
                    json.put("pkg", commonApps[i]);
                    ReportService.reportEvent("match_by_country_pkg", json);
                    TraceHelper.trace("match_by_country_pkg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            JSONObject json = new JSONObject();
            json.put("match_num", recommendList.size());
            ReportService.reportEvent("match_by_country", json);
            TraceHelper.trace("match_by_country");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return recommendList;
    }

    /**
     * The first pass takes frequent-map hits in appList order until 3 are found; the second fills
     * any remaining slots from the top map. With 2 frequent hits, one more comes from the top map.
     * A null appList returns null, which matchRecommended treats as no match.
     */
    private List<PackageInfo> pickTopMatches(List<PackageInfo> appList, Map<String, String> freqRecommendApps, Map<String, String> topRecommendApps) {
        if (appList == null) {
            return null;
        }
        int count = 0;
        List<PackageInfo> recommendList = new ArrayList<PackageInfo>();
        for (PackageInfo pkg : appList) {
            if (count == MAX_PICK_COUNT) {
                break;
            }
            if (freqRecommendApps != null && freqRecommendApps.get(pkg.packageName) != null) {
                recommendList.add(pkg);
                count++;
            }
        }
        if (count < MAX_PICK_COUNT) {
            for (PackageInfo pkg : appList) {
                if (count == MAX_PICK_COUNT) {
                    return recommendList;
                }
                if (topRecommendApps != null && topRecommendApps.get(pkg.packageName) != null) {
                    recommendList.add(pkg);
                    count++;
                }
            }
        }
        return recommendList;
    }

    /**
     * The parameters shadow the fields of the same names. Each app is counted at most once because
     * the checks form an else-if chain, first hit wins; nothing is reported for a null list.
     */
    private void reportMatchStats(List<PackageInfo> matchedApps, Map<String, String> freqRecommendApps, Map<String, String> otherMatchedApps) {
        if (matchedApps != null) {
            Map<String, String> commonApps = getCommonApps();
            Map<String, String> otherPopularApps = getOtherPopularApps();
            int matchNum = 0;
            for (PackageInfo pkg : matchedApps) {
                if (freqRecommendApps != null && freqRecommendApps.get(pkg.packageName) != null) {
                    matchNum += 1;

                } else if (otherMatchedApps != null && otherMatchedApps.get(pkg.packageName) != null) {
                    matchNum += 1;

                } else if (commonApps != null && commonApps.get(pkg.packageName) != null) {
                    matchNum += 1;

                } else if (otherPopularApps != null && otherPopularApps.get(pkg.packageName) != null) {
                    matchNum += 1;

                }

            }
            try {
                JSONObject json = new JSONObject();
                json.put("match_num", matchNum);
                json.put("real_userapp_num", matchedApps.size());
                ReportService.reportEvent("cms_match_num", json);
                TraceHelper.trace("cms_match_num");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private Map<String, String> getMessagingApps() {
        Map<String, String> messagingApps = new HashMap<>();
        messagingApps.put("com.facebook.katana", "com.facebook.katana");
        messagingApps.put("com.facebook.lite", "com.facebook.lite");
        messagingApps.put("com.facebook.orca", "com.facebook.orca");
        messagingApps.put("com.whatsapp", "com.whatsapp");
        messagingApps.put("com.instagram.android", "com.instagram.android");
        messagingApps.put("com.skype.raider", "com.skype.raider");
        messagingApps.put("com.viber.voip", "com.viber.voip");
        messagingApps.put("com.snapchat.android", "com.snapchat.android");
        messagingApps.put("com.bbm", "com.bbm");
        messagingApps.put("com.imo.android.imoim", "com.imo.android.imoim");
        messagingApps.put("com.imo.android.imoimbeta", "com.imo.android.imoimbeta");
        messagingApps.put("jp.naver.line.android", "jp.naver.line.android");
        messagingApps.put("com.linecorp.LGRGS", "com.linecorp.LGRGS");
        messagingApps.put("com.linecorp.LGGRTHN", "com.linecorp.LGGRTHN");
        messagingApps.put("com.tencent.mobileqq", "com.tencent.mobileqq");
        messagingApps.put("com.tencent.mm", "com.tencent.mm");
        messagingApps.put("com.bsb.hike", "com.bsb.hike");
        messagingApps.put("com.supercell.clashofclans", "com.supercell.clashofclans");
        messagingApps.put("com.supercell.clashroyale", "com.supercell.clashroyale");
        messagingApps.put("com.octro.teenpatti", "com.octro.teenpatti");
        return messagingApps;
    }

    /**
     * Maps each package name to itself and is used as a lookup set via get != null; a fresh map is
     * built on each call.
     */
    private Map<String, String> getCommonApps() {
        Map<String, String> commonApps = new HashMap<>();
        commonApps.put("com.snapchat.android", "com.snapchat.android");
        commonApps.put("com.tencent.mm", "com.tencent.mm");
        commonApps.put("com.facebook.orca", "com.facebook.orca");
        commonApps.put("com.facebook.katana", "com.facebook.katana");
        commonApps.put("com.instagram.android", "com.instagram.android");
        commonApps.put("com.amazon.mShop.android.shopping", "com.amazon.mShop.android.shopping");
        commonApps.put("com.yahoo.mobile.client.android.mail", "com.yahoo.mobile.client.android.mail");
        commonApps.put("com.twitter.android", "com.twitter.android");
        commonApps.put("com.whatsapp", "com.whatsapp");
        commonApps.put("com.supercell.clashroyale", "com.supercell.clashroyale");
        return commonApps;
    }

    /**
     * Same self-keyed lookup set as getCommonApps, rebuilt on every call.
     */
    private Map<String, String> getOtherPopularApps() {
        Map<String, String> otherPopularApps = new HashMap<>();
        otherPopularApps.put("com.bitmango.go.wordcookies", "com.bitmango.go.wordcookies");
        otherPopularApps.put("com.bitstrips.imoji", "com.bitstrips.imoji");
        otherPopularApps.put("com.contextlogic.wish", "com.contextlogic.wish");
        otherPopularApps.put("com.abtnprojects.ambatana", "com.abtnprojects.ambatana");
        otherPopularApps.put("com.turbochilli.rollingsky", "com.turbochilli.rollingsky");
        otherPopularApps.put("air.com.hypah.io.slither", "air.com.hypah.io.slither");
        otherPopularApps.put("com.steam.photoeditor", "com.steam.photoeditor");
        otherPopularApps.put("com.king.bubblewitch3", "com.king.bubblewitch3");
        otherPopularApps.put("com.roblox.client", "com.roblox.client");
        otherPopularApps.put("com.jb.zcamera", "com.jb.zcamera");
        otherPopularApps.put("com.bitmango.go.blockhexapuzzle", "com.bitmango.go.blockhexapuzzle");
        otherPopularApps.put("com.epicwaronline.ms", "com.epicwaronline.ms");
        otherPopularApps.put("com.ss.android.article.master", "com.ss.android.article.master");
        otherPopularApps.put("kik.android", "kik.android");
        otherPopularApps.put("io.voodoo.paperio", "io.voodoo.paperio");
        otherPopularApps.put("com.lionmobi.powerclean", "com.lionmobi.powerclean");
        otherPopularApps.put("com.fingersoft.hcr2", "com.fingersoft.hcr2");
        otherPopularApps.put("com.turboc.cleaner", "com.turboc.cleaner");
        otherPopularApps.put("com.robtopx.geometryjumplite", "com.robtopx.geometryjumplite");
        otherPopularApps.put("com.powerd.cleaner", "com.powerd.cleaner");
        otherPopularApps.put("com.mattel.barbiematch3", "com.mattel.barbiematch3");
        otherPopularApps.put("net.beautysalongames.android_vampirelovestory", "net.beautysalongames.android_vampirelovestory");
        otherPopularApps.put("com.sampledev.solitaireGooglePlay", "com.sampledev.solitaireGooglePlay");
        otherPopularApps.put("com.pof.android", "com.pof.android");
        otherPopularApps.put("com.walmart.android", "com.walmart.android");
        otherPopularApps.put("com.king.candycrushsaga", "com.king.candycrushsaga");
        otherPopularApps.put("org.xbmc.kodi", "org.xbmc.kodi");
        otherPopularApps.put("com.feelingtouch.zf3d", "com.feelingtouch.zf3d");
        otherPopularApps.put("com.linkedin.android", "com.linkedin.android");
        otherPopularApps.put("com.oovoo", "com.oovoo");
        otherPopularApps.put("com.stupeflix.legend", "com.stupeflix.legend");
        otherPopularApps.put("com.tp.emoji.aaa", "com.tp.emoji.aaa");
        otherPopularApps.put("com.loudtalks", "com.loudtalks");
        otherPopularApps.put("com.imvu.mobilecordova", "com.imvu.mobilecordova");
        otherPopularApps.put("co.triller.droid", "co.triller.droid");
        otherPopularApps.put("tv.telepathic.hooked", "tv.telepathic.hooked");
        otherPopularApps.put("com.gogii.textplus", "com.gogii.textplus");
        otherPopularApps.put("get.more.likesforinsta.followers", "get.more.likesforinsta.followers");
        otherPopularApps.put("com.repost", "com.repost");
        otherPopularApps.put("com.zentertain.freemusic", "com.zentertain.freemusic");
        otherPopularApps.put("com.pandora.android", "com.pandora.android");
        otherPopularApps.put("com.apps.go.clean.boost.master", "com.apps.go.clean.boost.master");
        otherPopularApps.put("com.waze", "com.waze");
        otherPopularApps.put("com.kiloo.subwaysurf", "com.kiloo.subwaysurf");
        otherPopularApps.put("com.fortafygames.colorswitch", "com.fortafygames.colorswitch");
        otherPopularApps.put("com.google.android.apps.youtube.music", "com.google.android.apps.youtube.music");
        otherPopularApps.put("com.nordcurrent.canteenhd", "com.nordcurrent.canteenhd");
        otherPopularApps.put("co.happybits.marcopolo", "co.happybits.marcopolo");
        otherPopularApps.put("com.topfreegames.bikeracefreeworld", "com.topfreegames.bikeracefreeworld");
        otherPopularApps.put("com.google.android.apps.youtube.kids", "com.google.android.apps.youtube.kids");
        otherPopularApps.put("com.imangi.templerun2", "com.imangi.templerun2");
        otherPopularApps.put("com.paypal.android.p2pmobile", "com.paypal.android.p2pmobile");
        otherPopularApps.put("com.pinger.textfree", "com.pinger.textfree");
        otherPopularApps.put("com.appriss.mobilepatrol", "com.appriss.mobilepatrol");
        otherPopularApps.put("com.science.wishboneapp", "com.science.wishboneapp");
        otherPopularApps.put("com.fsp.android.friendlocator", "com.fsp.android.friendlocator");
        otherPopularApps.put("com.nianticlabs.pokemongo", "com.nianticlabs.pokemongo");
        otherPopularApps.put("com.robtopx.geometrydashworld", "com.robtopx.geometrydashworld");
        otherPopularApps.put("com.ebay.mobile", "com.ebay.mobile");
        otherPopularApps.put("com.ncaa.mmlive.app", "com.ncaa.mmlive.app");
        return otherPopularApps;
    }

    @Override
    public ArrayList<PackageInfo> getInstalledApks() {
        if (allApps == null || allApps.isEmpty()) {
            return new ArrayList<PackageInfo>();
        }
        return new ArrayList<PackageInfo>(allApps);
    }

    /**
     * Non-null only while a receiver is registered.
     */
    private PackageChangeReceiver packageReceiver;

    /**
     * The package receiver is live only between watchPackageChanges and stopWatchingPackageChanges.
     */
    @Override
    public void watchPackageChanges() {
        registerPackageReceiver();
    }

    @Override
    public void stopWatchingPackageChanges() {
        unregisterPackageReceiver();
    }

    /**
     * 监听apk
     */
    private void registerPackageReceiver() {
        // The "package" data scheme is needed because these broadcasts carry a package: URI, and a
        // filter with actions only does not match intents that have data.
        packageReceiver = new PackageChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        activity.registerReceiver(packageReceiver, filter);
    }

    /**
     * 取消监听
     */
    private void unregisterPackageReceiver() {
        // The guard and the reset make a second stop call a no-op instead of unregistering the
        // same receiver twice.
        if (packageReceiver != null) {
            activity.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    /**
     * 包变化事件
     */
    private class PackageChangeReceiver extends BroadcastReceiver {
        private static final String SCHEME_SEPARATOR = ":";
        private static final String PACKAGE_SCHEME = "package";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                String dataString = intent.getDataString();
                // For data "package:com.example.app" the text after the first ':' is
                // "com.example.app"; replaced is handled like added so the app's data is reloaded.
                String packageName = dataString.substring(dataString.indexOf(SCHEME_SEPARATOR) + 1);
                // Data loads asynchronously; deliver then pushes it to the view with code 1000.
                dataSource.loadApkData(packageName).done(result -> deliver(result));
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                String dataString = intent.getDataString();
                // The package is already gone, so instead of loading data the view gets an ApkData
                // carrying only the package name, with code 1001.
                ApkData data = new ApkData();
                data.packageName = dataString.substring(dataString.indexOf(SCHEME_SEPARATOR) + 1);
                view.updateApk(1001, data);
            }
        }

        private void deliver(ApkData data) {
            view.updateApk(1000, data);
        }
    }

}
