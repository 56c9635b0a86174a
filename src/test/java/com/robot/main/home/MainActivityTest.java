/*
 * Drives the home screen under Robolectric the way the app starts it, and checks what the user
 * sees against what the engine holds: tile labels in grid order, clones installed through
 * LibAppPluginOps, processes reported by ProcessClient, started intents, dialogs, popups and
 * toasts. startHome sets the shared home controller, and page, tiles, tile and addChatAndMaps all
 * read it, so each test calls startHome first. Grid pages are measured and laid out by hand before
 * their children are read. Asynchronous steps are awaited with waitFor or by idling the main
 * looper, and addChatAndMaps plays back the list screen's result so several tests begin from the
 * same three-tile grid.
 */
package com.robot.main.home;

import static com.robot.ui.inf.DeviceApps.next;
import static com.robot.main.util.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garritix.main.li.client.system.ProcessClient;
import com.garritix.main.li.helper.utils.ThemeUtils;
import com.garritix.main.li.parcel.LocProcessInfo;
import com.robot.main.R;
import com.robot.main.home.models.ApkDataLite;
import com.robot.main.util.ServerUrls;
import com.robot.main.util.TestServer;
import com.robot.ui.inf.DeviceApps;
import com.robot.ui.inf.LibAppPluginOps;
import com.whatsapp.HomeActivity;
import com.whatsapp.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The home screen as the app starts it (SplashActivity calls MainActivity.start; the manifest's
 * BaseApplication has started the engine), on two apps of the device (Chat and Maps) installed
 * into Robolectric's package manager.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Label of the Add tile; every grid these tests expect starts with it.
     */
    private static final String ADD = "添加应用";
    private Application app;
    /**
     * Controller of the home screen under test, replaced on each startHome call; the drag test
     * destroys the first one and starts a second.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void twoDeviceApps() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Chat and Maps are only installed on the device here, not cloned, so a fresh home screen
        // shows just the Add tile until a test adds them.
        DeviceApps.install("com.example.chat", "Chat");
        DeviceApps.install("com.example.maps", "Maps");
    }

    /** Starts the home screen as SplashActivity does and waits for its grid. */
    private MainActivity startHome() {
        // A bare Activity takes the splash screen's place so MainActivity.start runs with a real
        // caller; the intent it records is handed to buildActivity, so MainActivity is created
        // from exactly what start put into it.
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.start(splash);
        home = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // tiles returns an empty list until the pager and its adapter exist, so this waits for at
        // least the Add tile instead of failing early.
        waitFor(() -> !tiles().isEmpty(), 50);
        // Cleared so later checks on the application's started activities see only what the test
        // itself triggers.
        shadowOf(app).clearNextStartedActivities(); // its permission request
        return home.get();
    }

    private RecyclerView page(int index) {
        ViewPager pager = home.get().findViewById(R.id.home_inland_viewpager);
        // The casts rely on the pager's adapter being a ViewPagerAdapter whose pages are
        // RecyclerViews, one per grid page.
        RecyclerView grid = (RecyclerView) ((ViewPagerAdapter) pager.getAdapter()).getPages().get(index);
        // The page is measured at exactly 320 by 400 and laid out at that size by hand, which
        // makes the RecyclerView bind its tiles as children; each call lays it out again, so a
        // later call sees changes made since.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 400);
        return grid;
    }

    /** The labels of the grid's tiles as shown, page by page. */
    private List<String> tiles() {
        List<String> labels = new ArrayList<>();
        ViewPager pager = home.get().findViewById(R.id.home_inland_viewpager);
        // Before the activity sets up its pager there is nothing to read; the empty list keeps
        // waitFor conditions false instead of throwing.
        if (pager == null || pager.getAdapter() == null) {
            return labels;
        }
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            RecyclerView grid = page(p);
            // Labels are gathered page by page, then child by child, so the list follows the order
            // the user sees across pages.
            for (int i = 0; i < grid.getChildCount(); i++) {
                labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.home_inland_app_name)).getText().toString());
            }
        }
        return labels;
    }

    private View tile(String label) {
        // Only the first page is searched, which holds every tile these tests tap.
        RecyclerView grid = page(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (label.equals(((TextView) tile.findViewById(R.id.home_inland_app_name)).getText().toString())) {
                return tile;
            }
        }
        // The message lists every label on the grid, so a failure shows what was there instead.
        throw new AssertionError(label + " is not on the grid: " + tiles());
    }

    /** The Add tile, then the list screen's result with Chat and Maps, as ListAppFragment sets it. */
    private void addChatAndMaps() {
        tile(ADD).performClick();
        // The Add tile must open ListAppActivity; this intent is handed back to receiveResult so
        // the result matches its request.
        Intent list = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ListAppActivity.class.getName(), list.getComponent().getClassName());
        ArrayList<ApkDataLite> picked = new ArrayList<>();
        for (String pkg : new String[] {"com.example.chat", "com.example.maps"}) {
            // Each picked app points at an apk path named after its package in the cache
            // directory.
            picked.add(new ApkDataLite(pkg, new File(app.getCacheDir(), pkg + ".apk").getPath(), true));
        }
        Intent result = new Intent().putParcelableArrayListExtra("va.extra.APP_INFO_LIST", picked).putExtra("installMode", 32);
        // Delivers the result as if the list screen had finished with RESULT_OK, which routes it
        // through the home screen's onActivityResult.
        shadowOf(home.get()).receiveResult(list, Activity.RESULT_OK, result);
        // The install runs behind a dialog, so the helper waits both for the third tile and for
        // that dialog to close before a test goes on.
        waitFor(() -> tiles().size() == 3 && !ShadowDialog.getLatestDialog().isShowing(), 50);
    }

    @Test
    public void twoAppsPickedInTheListBecomeTwoCloneTiles() {
        startHome();
        assertEquals(List.of(ADD), tiles());

        addChatAndMaps();

        // Picked in the order Chat then Maps, the clones show as Add, Maps, Chat: the later pick
        // comes first after the Add tile.
        assertEquals(List.of(ADD, "Maps", "Chat"), tiles());
        // Both picks must be installed in the engine for user 0, not only shown as tiles.
        assertTrue(LibAppPluginOps.isAppInstalledAsUser(0, "com.example.chat"));
        assertTrue(LibAppPluginOps.isAppInstalledAsUser(0, "com.example.maps"));
    }

    @Test
    public void tappingACloneShowsTheLoadingScreenThenTheEnginesStub() throws Exception {
        startHome();
        addChatAndMaps();

        tile("Chat").performClick();
        // The tap starts the loading screen asynchronously, hence the wait before the intent is
        // read.
        waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null, 50);
        Intent loading = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        // Building LoadingActivity from that intent runs it; it starts the engine's stub through
        // the application, so the next check reads the application's started activities, not the
        // home screen's.
        Robolectric.buildActivity(LoadingActivity.class, loading).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 50);
        Intent stub = shadowOf(app).getNextStartedActivity();
        // Only the class name prefix is checked, so any nested stub class whose name begins with
        // Activity passes.
        assertTrue(stub.getComponent().getClassName().startsWith("com.garritix.main.li.client.stub.ProxyActivity$Activity"));
        // The stub class is loaded by the name in the intent and started, which brings the clone
        // up so its process shows as running.
        Robolectric.buildActivity(Class.forName(stub.getComponent().getClassName()).asSubclass(Activity.class), stub).setup();

        List<String> running = new ArrayList<>();
        for (LocProcessInfo info : ProcessClient.getInstance().getRunningProcesses()) {
            running.add(info.packageName);
        }
        // Only Chat was tapped, so Maps must have no running process.
        assertEquals(List.of("com.example.chat"), running);
    }

    @Test
    public void deletingFromATilesMenuRemovesTheTileAndTheClone() {
        startHome();
        addChatAndMaps();

        // Each tile has its own menu button, which opens a popup window rather than a dialog.
        tile("Chat").findViewById(R.id.item_app_menu).performClick();
        // The application shadow keeps the latest popup window shown anywhere in the app.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation must show the uninstall message before anything is deleted.
        assertEquals(app.getString(R.string.uninstall_confirm_msg),
                ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        confirm.findViewById(R.id.dialog_btn_delete).performClick();
        // Removal is asynchronous; the grid is read again until it holds two tiles.
        waitFor(() -> tiles().size() == 2, 50);

        assertEquals(List.of(ADD, "Maps"), tiles());
        assertFalse(confirm.isShowing());
        // Chat's clone is gone from the engine while Maps' clone stays installed.
        assertNull(LibAppPluginOps.getInstalledAppInfo("com.example.chat", 0));
        assertTrue(LibAppPluginOps.isAppInstalledAsUser(0, "com.example.maps"));
    }

    @Test
    public void theMenusShortcutPinsALauncherShortcutToTheClone() {
        startHome();
        addChatAndMaps();

        tile("Chat").findViewById(R.id.item_app_menu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_shortcut).performClick();

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // Exactly one shortcut is pinned, and its short label is the tile's label with a plus sign
        // added.
        assertEquals("Chat+", pinned.get(0).getShortLabel().toString());
    }

    @Test
    public void aCloneTheEngineRemovesLeavesTheGrid() {
        startHome();
        addChatAndMaps();

        // The clone is removed through the engine directly, not through the home screen, so the
        // grid has to follow the engine's removal on its own.
        LibAppPluginOps.uninstallPackageAsUser("com.example.chat", 0);
        waitFor(() -> tiles().size() == 2, 50);

        assertEquals(List.of(ADD, "Maps"), tiles());
    }

    /** WeChat is on the phone and first in R.array.recommend_apps: it shows as a recommended tile. */
    @Test
    public void tappingARecommendedTileClonesAndOpensIt() throws IOException {
        DeviceApps.install("com.tencent.mm", "WeChat");
        startHome();
        // Before anything is cloned, the grid shows the recommended device app right after the Add
        // tile.
        assertEquals(List.of(ADD, "WeChat"), tiles());

        tile("WeChat").performClick();
        // Both the clone install and the start of the next screen happen asynchronously, so the
        // wait covers both.
        waitFor(() -> LibAppPluginOps.isAppInstalledAsUser(0, "com.tencent.mm")
                && shadowOf(home.get()).peekNextStartedActivity() != null, 50);

        // The count stays at two, so the recommended tile is replaced by the clone's tile rather
        // than joined by a second one.
        assertEquals(List.of(ADD, "WeChat"), tiles());
        assertEquals(LoadingActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** WhatsApp's place was saved when more tiles were shown: it is past the end of today's list. */
    @Test
    public void theDarkTileFollowsItsAppSavedPastTheListsEnd() throws IOException {
        // The app is cloned before the home screen starts, so its tile comes from the engine's
        // installed clones on the first load.
        DeviceApps.cloneApks(32, DeviceApps.install("com.whatsapp", "WhatsApp"));
        // Only the Add tile, the clone and its dark-mode tile can exist here, so index 5 is out of
        // range for all of them.
        AppIndexManager.getInstance().updateIndex("com.whatsapp", 5);

        startHome();

        // The dark-mode tile must still appear even with that out-of-range index.
        assertTrue(tiles().contains("WhatsApp Dark Mode"));
    }

    @Test
    public void removingClonesDownToOnePageLeavesThePagerUsable() throws IOException {
        String[] apks = new String[12];
        for (int i = 0; i < apks.length; i++) {
            // Each install's return value is what cloneApks takes, one per app.
            apks[i] = DeviceApps.install("com.example.app" + i, "App" + i);
        }
        DeviceApps.cloneApks(32, apks);
        startHome();
        ViewPager pager = home.get().findViewById(R.id.home_inland_viewpager);
        // Twelve clones plus the Add tile make thirteen tiles and two pages; after one removal the
        // twelve left fit on one page, so a page holds twelve.
        assertEquals(2, pager.getAdapter().getCount());
        // Showing the second page makes the removal below take away the page that is current.
        pager.setCurrentItem(1);

        LibAppPluginOps.uninstallPackageAsUser("com.example.app0", 0);
        waitFor(() -> pager.getAdapter().getCount() == 1, 50);
        // A fake drag works the pager after its current page has vanished; the test then needs all
        // remaining tiles readable.
        pager.beginFakeDrag();
        pager.endFakeDrag();

        assertEquals(12, tiles().size());
    }

    /** DownloadQt installs the downloaded app itself and tells the home screen with install_apk_sucess. */
    @Test
    public void anInstallSuccessBroadcastAddsTheClonesTile() {
        startHome();
        LinkedHashMap<String, Integer> downloaded = new LinkedHashMap<>();
        downloaded.put(new File(app.getCacheDir(), "com.example.chat.apk").getPath(), 256);
        // The clone is installed in the engine before the broadcast is sent, and the test then
        // waits for its tile as the second one.
        LibAppPluginOps.installPackages(downloaded, null);

        app.sendBroadcast(new Intent("install_apk_sucess").putExtra("package", "com.example.chat").putExtra("name", "Chat"));
        waitFor(() -> tiles().size() == 2, 50);

        assertEquals(List.of(ADD, "Chat"), tiles());
    }

    /** PlugMiddlePage reports the first start with start_app_sucess: the tile's new-app dot goes. */
    @Test
    public void aStartSuccessBroadcastClearsTheNewAppDot() {
        startHome();
        addChatAndMaps();
        // A freshly added clone shows the new-app dot.
        assertEquals(View.VISIBLE, tile("Chat").findViewById(R.id.item_app_redpoint).getVisibility());

        app.sendBroadcast(new Intent("start_app_sucess").putExtra("pkgname", "com.example.chat"));
        // Idling delivers the broadcast on the main looper before the dots are read again.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, tile("Chat").findViewById(R.id.item_app_redpoint).getVisibility());
        // The broadcast names one package, so only Chat's dot goes and Maps keeps its own.
        assertEquals(View.VISIBLE, tile("Maps").findViewById(R.id.item_app_redpoint).getVisibility());
    }

    /**
     * WhatsApp (the stand-in under stubs/) is on the phone and recommended; once cloned, its dark-mode
     * tile opens it through the loading screen in night colours.
     */
    @Test
    public void aClonedWhatsAppGetsTheDarkTileThatOpensItInDarkMode() throws Exception {
        // Installed with Main's class name; Main is the activity the chain below starts before
        // HomeActivity.
        DeviceApps.install("com.whatsapp", "WhatsApp", Main.class.getName());
        startHome();
        tile("WhatsApp").performClick();
        // Tapping the recommended tile clones and opens it; once cloned, the dark-mode tile is
        // added as a third tile.
        waitFor(() -> tiles().size() == 3 && shadowOf(app).peekNextStartedActivity() != null, 50);
        assertEquals(List.of(ADD, "WhatsApp", "WhatsApp Dark Mode"), tiles());
        shadowOf(app).clearNextStartedActivities(); // WhatsApp opened after its install

        tile("WhatsApp Dark Mode").performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 50);
        // The started activities are taken one at a time with next(): first the loading screen,
        // which starts the engine's stub only after the wait below.
        assertTrue(next() instanceof LoadingActivity);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 50);
        next(); // the engine's stub
        // After the stub, the app's own Main runs and leads to its HomeActivity.
        assertTrue(next() instanceof Main);
        HomeActivity whatsApp = (HomeActivity) next();

        // The opened app's toolbar must carry ThemeUtils.primaryColor as its background colour.
        assertEquals(ThemeUtils.primaryColor, ((ColorDrawable) whatsApp.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void anInviteTextInTheClipboardOpensTheInviteCodeScreenWithItsCode() {
        startHome();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "👉下载链接（点击链接，再选择浏览器打开）：https://robot.example"));
        home.pause().resume(); // a link without a code opens nothing
        // Idling one second lets any delayed clipboard check run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        // Here the code AB12CD sits after the prompt's full-width colon and before the first
        // pointing emoji, with the link at the end.
        clipboard.setPrimaryClip(ClipData.newPlainText(null,
                "Robot双开，填我邀请码：AB12CD👉复制这段话👉下载链接（点击链接，再选择浏览器打开）：https://robot.example"));

        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(InputInviteCodeActivity.class.getName(), started.getComponent().getClassName());
        // The invite screen receives exactly those six characters as its extra.
        assertEquals("AB12CD", started.getStringExtra(InputInviteCodeActivity.inviteCodeExtra));
        // Once the code is used, the clip is replaced with empty text.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static void touch(RecyclerView grid, int action, float x, float y, long downTime) {
        // Every event of one gesture carries the same downTime while its event time is now; the
        // zero is the meta state, and coordinates are in the grid's own space since the event goes
        // straight to the grid.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        grid.dispatchTouchEvent(event);
        // recycle hands the event back to the MotionEvent pool once it has been dispatched.
        event.recycle();
    }

    @Test
    public void aTileDraggedBeforeAnotherKeepsItsPlaceAfterARestart() {
        startHome();
        addChatAndMaps();
        RecyclerView grid = page(0);
        View chat = tile("Chat");
        View maps = tile("Maps");
        // getX and getY are positions within the grid, so the drag starts at Chat's centre in the
        // grid's coordinates.
        float x = chat.getX() + chat.getWidth() / 2f;
        float y = chat.getY() + chat.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();

        touch(grid, MotionEvent.ACTION_DOWN, x, y, down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // long press picks the tile up
        for (int step = 1; step <= 10; step++) {
            // Linear steps between the two centres: with Chat's centre at 200 and Maps' at 120,
            // step 5 gives 200 + (120 - 200) * 5 / 10 = 160, halfway.
            float tx = x + (maps.getX() + maps.getWidth() / 2f - x) * step / 10;
            touch(grid, MotionEvent.ACTION_MOVE, tx, y, down);
            // Each move gets 50 ms so the dragged tile can follow before the next step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Released over Maps' centre, Chat takes Maps' place, turning Add, Maps, Chat into Add,
        // Chat, Maps.
        touch(grid, MotionEvent.ACTION_UP, maps.getX() + maps.getWidth() / 2f, y, down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the drop settles
        assertEquals(List.of(ADD, "Chat", "Maps"), tiles());
        AppIndexManager order = AppIndexManager.getInstance(); // the order saved per package
        // The saved per-package indexes must agree with the new order, Chat lower than Maps.
        assertTrue(order.getAppIndex("com.example.chat") < order.getAppIndex("com.example.maps"));

        // The home screen is torn down fully and started again; AppIndexManager is a singleton
        // that lives on in this process, and the second grid must follow its saved order.
        home.pause().stop().destroy();
        startHome();

        assertEquals(List.of(ADD, "Chat", "Maps"), tiles());
    }

    private static void submitFeedback(int editId, int commitId, String text) {
        // Fills and sends whichever feedback dialog was shown last; the contact field is filled
        // only when the dialog has one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(editId)).setText(text);
        if (dialog.findViewById(R.id.dialog_feedback_banned_edittext_number) != null) {
            ((EditText) dialog.findViewById(R.id.dialog_feedback_banned_edittext_number)).setText("user@example.com");
        }
        dialog.findViewById(commitId).performClick();
        // The dialog closes on commit whether the send succeeds or fails, and both tests rely on
        // this.
        assertFalse(dialog.isShowing());
    }

    /** A setting that is no server URL makes the send throw at once. */
    @Test
    public void feedbackThatCannotBeSentIsNotToldAsSent() {
        MainActivity activity = startHome();
        // setProperty returns the earlier value, which the finally block puts back.
        String before = System.setProperty(ServerUrls.PROPERTY, "no server");
        try {
            activity.findViewById(R.id.drawer_rl_feedback).performClick();
            submitFeedback(R.id.dialog_feedback_edittext, R.id.dialog_feedback_commit, "图标太小");
            // Each dialog ends with the same failure toast rather than a success message.
            assertEquals("提交失败，请稍后重试", ShadowToast.getTextOfLatestToast());
            activity.findViewById(R.id.drawer_rl_feedback_banned).performClick();
            submitFeedback(R.id.dialog_feedback_banned_edittext, R.id.dialog_feedback_banned_commit, "账号被封");
            assertEquals("提交失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        } finally {
            // The property is cleared first and set back only if it had a value, because
            // System.setProperty rejects a null value.
            System.clearProperty(ServerUrls.PROPERTY);
            if (before != null) {
                System.setProperty(ServerUrls.PROPERTY, before);
            }
        }
    }

    /** The server's switch for the app's channel (assets/lc) shows the invite entries, with the top level's coins. */
    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        TestServer server = new TestServer();
        // The switch is set before startHome, so it is already on the server when the home screen
        // asks for it.
        server.start().putSwitch("2", true);
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE; // a debug build shows the test entry
        try {
            MainActivity activity = startHome();
            TextView invite = activity.findViewById(R.id.drawer_tv_invite_friend);
            // The invite entry's visibility and its coin text both come after the server answers,
            // so the wait covers both.
            waitFor(() -> activity.findViewById(R.id.drawer_rl_invite_friends).getVisibility() == View.VISIBLE
                    && invite.getText().toString().equals("邀请好友，10000元/天"), 50);

            activity.findViewById(R.id.home_inland_icon_rl).performClick();
            DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
            // The decor view is drawn into a 320 by 470 bitmap thirty times, 20 ms apart, giving
            // the slide 600 ms to finish.
            Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
            for (int frame = 0; frame < 30; frame++) { // the drawer slides in as frames are drawn
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                activity.getWindow().getDecorView().draw(canvas);
            }
            assertTrue(drawer.isDrawerOpen(Gravity.START));

            int[] items = {R.id.drawer_rl_invite_friends, R.id.drawer_rl_input_invitecode, R.id.drawer_rl_aboutus,
                    R.id.drawer_rl_task_manager};
            Class<?>[] screens = {InviteFriendsActivity.class, InputInviteCodeActivity.class, InLandAboutActivity.class,
                    TaskManagerActivity.class};
            for (int i = 0; i < items.length; i++) {
                activity.findViewById(items[i]).performClick();
                Intent started = shadowOf(activity).getNextStartedActivity();
                // Resolving the intent through the package manager checks the activity that would
                // open, whether or not the intent names its class.
                assertEquals(screens[i].getName(), app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
            }

            activity.findViewById(R.id.drawer_rl_rate).performClick();
            Intent rate = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            // The rate entry opens the store's details page for this app's own package.
            assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), rate.getDataString());

            activity.findViewById(R.id.drawer_rl_test).performClick();
            ShadowActivity.IntentForResult test = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(TestActivity.class.getName(), test.intent.getComponent().getClassName());
            // The test entry starts TestActivity for a result with request code 10001.
            assertEquals(10001, test.requestCode);

            activity.findViewById(R.id.drawer_rl_feedback).performClick();
            submitFeedback(R.id.dialog_feedback_edittext, R.id.dialog_feedback_commit, "图标太小");
            activity.findViewById(R.id.drawer_rl_feedback_banned).performClick();
            submitFeedback(R.id.dialog_feedback_banned_edittext, R.id.dialog_feedback_banned_commit, "账号被封");
            // The server receives each kind of feedback under its own title; the banned-account
            // content is the text, a newline, then the contact label and the address.
            assertEquals("图标太小", server.awaitFeedback("我要吐槽").getString("content"));
            assertEquals("账号被封\n联系方式user@example.com", server.awaitFeedback("账号封禁反馈").getString("content"));
        } finally {
            // Stops the test server even when an assertion fails.
            server.stop();
        }
    }
}
