/*
 * Tests the add-apps list on four phone apps registered through the package manager shadow. The
 * screen is opened for a result from a bare home activity, and its result carries the picked apps
 * under va.extra.APP_INFO_LIST. The tests cover section order, checking and adding apps, the
 * search panel and its marks, the back result, and rows added later reaching the grid as insert
 * notices. After each test the app list is read again so the next test sees the phone's current
 * apps.
 */
package com.robot.main.home;

import static com.robot.main.util.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.robot.main.R;
import com.robot.main.home.adapter.AppSelectAdapter;
import com.robot.main.home.adapter.SearchResultAdapter;
import com.robot.main.home.apps.AppDataLoader;
import com.robot.main.home.models.ApkData;
import com.robot.main.home.models.ApkDataLite;
import com.robot.main.home.models.ApkEntry;
import com.robot.main.home.models.ApkKind;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The add-apps list as the home screen's Add tile opens it, on four apps installed on the phone: WeChat and
 * WhatsApp are in R.array.recommend_apps (the CMS has sent no recommendations), Game and Notes are not.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAppActivityTest {
    /**
     * Set by the setup method; grid is the list's main RecyclerView.
     */
    private Application app;
    private ListAppActivity list;
    private RecyclerView grid;

    @Before
    public void openListOnFourPhoneApps() {
        app = RuntimeEnvironment.getApplication();
        deviceApp("com.example.notes", "Notes", 3000);
        deviceApp("com.whatsapp", "WhatsApp", 1000);
        deviceApp("com.tencent.mm", "WeChat", 2000);
        deviceApp("com.example.game", "Game", 4000);
        list = open();
        grid = list.findViewById(R.id.layout_list_app_recycler);
    }

    /** The phone's app list, which the app keeps once read, is read again by the next test's list. */
    @After
    public void readPhoneAppsAgain() {
        new AppDataLoader(app).refresh();
    }

    /** Opens the list from the Add tile and waits for its first page. */
    private static ListAppActivity open() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ListAppActivity.start(home, "addapp_dialog_from_add");
        // start uses startActivityForResult, so the intent is taken from the for-result queue, not
        // the plain one.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        ListAppActivity list = Robolectric.buildActivity(ListAppActivity.class, intent).setup().get();
        // Rows arrive after setup, so this waits until the recycler exists and its adapter has at
        // least one row.
        waitFor(() -> list.findViewById(R.id.layout_list_app_recycler) != null
                && ((RecyclerView) list.findViewById(R.id.layout_list_app_recycler)).getAdapter().getItemCount() > 0, 50);
        return list;
    }

    @Test
    public void recommendedAppsComeFirstAndAddReturnsTheCheckedOnes() {
        AppSelectAdapter adapter = (AppSelectAdapter) grid.getAdapter();
        // Rows include the two section headers: position 0 is the recommended title, 1 and 2 the
        // recommended apps, and 3 the other-apps title.
        assertEquals(Arrays.asList(list.getString(R.string.list_app_recommended), "WeChat", "WhatsApp",
                list.getString(R.string.list_otherapp_title), "Game", "Notes"), labels(adapter.getApps()));
        // The first app comes checked; the user checks WhatsApp too and presses add.
        assertEquals(Arrays.asList("com.tencent.mm"), new ArrayList<>(adapter.getCheckedMap().keySet()));
        // Adapter position 2 is the second recommended app, after the header at 0 and the
        // pre-checked app at 1.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        list.findViewById(R.id.fragment_list_app_add).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Two entries: the pre-checked package first, then the clicked one, each carrying the apk
        // path the phone registered.
        List<ApkDataLite> result = shadowOf(list).getResultIntent().getParcelableArrayListExtra("va.extra.APP_INFO_LIST");
        assertEquals(2, result.size());
        assertEquals("com.tencent.mm", result.get(0).packageName);
        assertEquals("com.whatsapp", result.get(1).packageName);
        assertEquals(apkPath("com.whatsapp"), result.get(1).apkPath);
        // The result also sets installMode to 32 for this entry point.
        assertEquals(32, shadowOf(list).getResultIntent().getIntExtra("installMode", 0));
        assertTrue(list.isFinishing());
    }

    @Test
    public void searchNarrowsByLabelAndThePickJoinsTheList() {
        list.findViewById(R.id.app_list_search).performClick();
        // The search panel appears through the main looper; idling 100 ms lets its views exist
        // before they are looked up.
        idle(100);
        EditText input = list.findViewById(R.id.fragment_search_input);
        RecyclerView results = list.findViewById(R.id.fragment_search_result);
        SearchResultAdapter adapter = (SearchResultAdapter) results.getAdapter();

        // WeChat, already checked on the list, is not searched again.
        input.setText("a");
        // For the query a, only the two unchecked apps containing it are returned, because the
        // checked app is excluded even though its label has an a.
        waitFor(() -> adapter.getResults() != null, 50);
        assertEquals(Arrays.asList("WhatsApp", "Game"), labels(new ArrayList<ApkKind>(adapter.getResults())));
        // Matching ignores case, so GA finds only Game.
        input.setText("GA");
        waitFor(() -> adapter.getResults() != null && adapter.getResults().size() == 1, 50);
        assertEquals("Game", adapter.getResults().get(0).label.toString());
        // An empty query clears the results (the code returns none for it).
        input.setText(" ");
        // A blank query leaves the results null rather than empty, and the adapter counts that as
        // zero rows.
        waitFor(() -> adapter.getResults() == null, 50);
        assertEquals(0, adapter.getItemCount());

        input.setText("game");
        waitFor(() -> adapter.getResults() != null && adapter.getResults().size() == 1, 50);
        idle(100);
        // Clicking the single result checks it, and finish closes the panel and merges the pick
        // into the list.
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewById(R.id.fragment_search_finish).performClick();
        idle(100);
        AppSelectAdapter listAdapter = (AppSelectAdapter) grid.getAdapter();
        // The pick is shown first, under the search section title, ahead of the recommended
        // section.
        assertEquals(Arrays.asList(list.getString(R.string.search_menu_title), "Game"),
                labels(listAdapter.getApps()).subList(0, 2));
        // Checked keys read back in this order: the pre-checked app, then the search pick.
        assertEquals(Arrays.asList("com.tencent.mm", "com.example.game"),
                new ArrayList<>(listAdapter.getCheckedMap().keySet()));
    }

    /** A result row shows its own item's mark, also when the row is reused for another query's results. */
    @Test
    public void searchRowsShowTheMarkOfTheirOwnItem() {
        list.findViewById(R.id.app_list_search).performClick();
        idle(100);
        EditText input = list.findViewById(R.id.fragment_search_input);
        RecyclerView results = list.findViewById(R.id.fragment_search_result);
        SearchResultAdapter adapter = (SearchResultAdapter) results.getAdapter();
        input.setText("a");
        waitFor(() -> adapter.getResults() != null && adapter.getResults().size() == 2, 50);
        idle(100);
        // Position 0 of the two results for a is WhatsApp, the order asserted in the previous
        // test; clicking it checks it.
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(R.drawable.app_check, mark(results, 0));

        input.setText("ga");
        waitFor(() -> adapter.getResults() != null && adapter.getResults().size() == 1, 50);
        idle(100);
        assertEquals("Game", adapter.getResults().get(0).label.toString());
        // The single row now shows Game unchecked, even though its holder may be the one that just
        // showed the checked app.
        assertEquals(R.drawable.app_no_check, mark(results, 0));
        input.setText("wh");
        waitFor(() -> adapter.getResults() != null && "WhatsApp".equals(adapter.getResults().get(0).label.toString()), 50);
        idle(100);
        // Back on WhatsApp the mark is checked again, so the check survives a change of query.
        assertEquals(R.drawable.app_check, mark(results, 0));
    }

    private static int mark(RecyclerView results, int position) {
        ImageView mark = results.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_app_checked);
        // Drawables are compared by the resource id the shadow records they were created from.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstBackReturnsTheDefaultSocialAppLaterBacksNone() {
        // The first back with nothing added finishes the list and returns one app, com.whatsapp.
        list.onBackPressed();
        assertTrue(list.isFinishing());
        List<ApkDataLite> result = shadowOf(list).getResultIntent().getParcelableArrayListExtra("va.extra.APP_INFO_LIST");
        assertEquals(1, result.size());
        assertEquals("com.whatsapp", result.get(0).packageName);

        // A second open in the same test: its back returns RESULT_OK with back_from set and no app
        // list.
        ListAppActivity again = open();
        again.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("ListAppFragment", shadowOf(again).getResultIntent().getStringExtra("back_from"));
        assertNull(shadowOf(again).getResultIntent().getParcelableArrayListExtra("va.extra.APP_INFO_LIST"));
    }

    /** Rows that join the open list, an app installed meanwhile or the next page, reach the grid as inserted at its end. */
    @Test
    public void rowsJoiningTheOpenListAreInsertedAtItsEnd() {
        // The observer is registered before the change, so only notices that follow are recorded.
        List<String> notices = notices(grid);
        deviceApp("com.example.mail", "Mail", 5000);
        // The broadcast tells the open list about the new package; with six rows already (two
        // headers and four apps), it must arrive as one row inserted at 6.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));
        waitFor(() -> grid.getAdapter().getItemCount() == 7, 50);
        assertEquals(Arrays.asList("inserted 6+1"), notices);

        // 30 more apps: once the phone's app list is read again, a list shows its first 25 apps, the rest when its end shows.
        for (int i = 0; i < 30; i++) {
            deviceApp("com.example.app" + i, "App" + i, 6000 + i);
        }
        // The app list is kept once read, so it is refreshed here, or the newly opened list would
        // not see the 30 apps.
        new AppDataLoader(app).refresh();
        RecyclerView more = open().findViewById(R.id.layout_list_app_recycler);
        // The first page's size, headers included, is where the next page's insert must start.
        int firstPage = more.getAdapter().getItemCount();
        notices = notices(more);
        // Scrolling to the last row brings the list's end into view, which loads the next page.
        more.scrollToPosition(firstPage - 1);
        waitFor(() -> more.getAdapter().getItemCount() > firstPage, 50);
        // Exactly one notice is expected, an insert starting right after the first page and
        // covering every row added.
        assertEquals(Arrays.asList("inserted " + firstPage + "+" + (more.getAdapter().getItemCount() - firstPage)), notices);
    }

    private static List<String> notices(RecyclerView grid) {
        List<String> notices = new ArrayList<>();
        // Only changed and inserted ranges are recorded, as start+count strings; onChanged and
        // removals add no entry.
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                notices.add("changed " + start + "+" + count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notices.add("inserted " + start + "+" + count);
            }
        });
        return notices;
    }

    /**
     * Registers an installed package with the shadow package manager, with its label as
     * nonLocalizedLabel so no resources are needed and sourceDir built by apkPath.
     */
    private void deviceApp(String pkg, String label, long installTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apkPath(pkg);
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static String apkPath(String pkg) {
        return "/data/app/" + pkg + "/base.apk";
    }

    private static List<String> labels(List<ApkKind> rows) {
        List<String> labels = new ArrayList<>();
        for (ApkKind row : rows) {
            // Header rows are ApkEntry with a String label; every other row is cast to ApkData,
            // whose label is a CharSequence.
            labels.add(row instanceof ApkEntry ? ((ApkEntry) row).label : ((ApkData) row).label.toString());
        }
        return labels;
    }

    private static void idle(long millis) {
        // Advances the paused main looper by that much simulated time, running posted and delayed
        // work that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
