/*
 * Exercises the task manager and whitelist screens against two clones that the setup installs in
 * the engine and launches, so both have running processes and live activities. Stopping is checked
 * three ways: the rows a screen lists, the packages ProcessClient reports as running, and whether
 * each clone's launched activity is finishing. Whitelist changes go through the add and show
 * screens and are checked by reading AppInfoHelper's saved list and by opening fresh screens. rows
 * lays each list out by hand before reading it, and row finds one row by its label among children
 * already laid out.
 */
package com.robot.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garritix.main.li.client.system.ProcessClient;
import com.garritix.main.li.parcel.LocProcessInfo;
import com.robot.main.R;
import com.robot.ui.inf.DeviceApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The task manager and whitelist screens on two clones (Chat and Maps) installed and launched in the
 * engine the app started.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerActivityTest {
    private Application app;
    /**
     * Activities returned by launching each clone; a stopped clone's activity is expected to be
     * finishing.
     */
    private Activity chat;
    private Activity maps;

    @Before
    public void twoClonesRunning() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both apps are installed on the device and cloned in one call, then each clone is
        // launched.
        DeviceApps.cloneApks(0, DeviceApps.install("com.example.chat", "Chat"), DeviceApps.install("com.example.maps", "Maps"));
        chat = DeviceApps.launch("com.example.chat");
        maps = DeviceApps.launch("com.example.maps");
    }

    /**
     * Package names of the engine's running processes, in the order it reports them.
     */
    private static List<String> running() {
        List<String> packages = new ArrayList<>();
        for (LocProcessInfo info : ProcessClient.getInstance().getRunningProcesses()) {
            packages.add(info.packageName);
        }
        return packages;
    }

    private static List<String> rows(Activity screen, int listId, int nameId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // row removal animations
        RecyclerView list = screen.findViewById(listId);
        // measure(0, 0) passes a size-0 UNSPECIFIED spec for both sides; the layout at 480 by 1600
        // that follows makes the list bind its rows as children.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        List<String> names = new ArrayList<>();
        // Only rows laid out as children are read, so each call reflects the list after its latest
        // changes.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return names;
    }

    /**
     * row searches only children already laid out, so it follows a rows call or the screen's own
     * layout.
     */
    private static View row(Activity screen, int listId, int nameId, String name) {
        RecyclerView list = screen.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(nameId)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static List<String> sorted(List<String> names) {
        // A null comparator sorts in natural order, in place, and the same list is returned, so
        // checks do not depend on listing order.
        names.sort(null);
        return names;
    }

    @Test
    public void listsBothClonesAndARowsButtonStopsThatOne() {
        TaskManagerActivity screen = Robolectric.buildActivity(TaskManagerActivity.class).setup().get();
        assertEquals(List.of("Chat", "Maps"), sorted(rows(screen, R.id.recyclerview_task, R.id.item_app_name)));

        // btn_clean_up is the per-row stop button on this screen.
        row(screen, R.id.recyclerview_task, R.id.item_app_name, "Maps").findViewById(R.id.btn_clean_up).performClick();

        assertEquals(List.of("Chat"), rows(screen, R.id.recyclerview_task, R.id.item_app_name));
        // Only Chat is still running after Maps' row button is pressed.
        assertEquals(List.of("com.example.chat"), running());
        // Stopping Maps also finishes its activity and leaves Chat's open.
        assertTrue(maps.isFinishing());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void cleanNowKeepsTheWhitelistedCloneAndStopsTheOther() {
        // Chat is whitelisted before the screen opens, so its first listing already marks it.
        AppInfoHelper.saveWhiteList(new ArrayList<>(List.of("com.example.chat")));
        TaskManagerActivity screen = Robolectric.buildActivity(TaskManagerActivity.class).setup().get();
        View chatRow = row(screen, R.id.recyclerview_task, R.id.item_app_name, "Chat");
        assertEquals(View.VISIBLE, chatRow.findViewById(R.id.white_list_tag).getVisibility());
        // A whitelisted row shows the tag and has no stop button.
        assertEquals(View.GONE, chatRow.findViewById(R.id.btn_clean_up).getVisibility());

        // Clean now stops the clones off the whitelist; with Chat kept, that is Maps.
        screen.findViewById(R.id.action_clean_now).performClick();

        assertEquals(List.of("Chat"), rows(screen, R.id.recyclerview_task, R.id.item_app_name));
        assertEquals(List.of("com.example.chat"), running());
        assertTrue(maps.isFinishing());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void whitelistEntriesAddedAndRemovedStaySaved() {
        TaskManagerActivity taskManager = Robolectric.buildActivity(TaskManagerActivity.class).setup().get();
        taskManager.findViewById(R.id.btn_white_list).performClick();
        Intent show = shadowOf(taskManager).getNextStartedActivity();
        WhiteListShowActivity whiteList = Robolectric.buildActivity(WhiteListShowActivity.class, show).setup().get();
        assertTrue(rows(whiteList, R.id.whitelist_white_list, R.id.white_item_app_name).isEmpty());
        // The add screen lists clones not yet whitelisted, so both appear while the whitelist is
        // empty.
        whiteList.findViewById(R.id.add_white_list_img_rl).performClick();
        AddWhiteListActivity add = Robolectric.buildActivity(AddWhiteListActivity.class,
                shadowOf(whiteList).getNextStartedActivity()).setup().get();
        assertEquals(List.of("Chat", "Maps"), sorted(rows(add, R.id.add_whitelist_white_list, R.id.item_app_name)));

        // On the add screen the same btn_clean_up id adds the row's app to the whitelist and
        // removes the row; Maps is added first, then Chat.
        row(add, R.id.add_whitelist_white_list, R.id.item_app_name, "Maps").findViewById(R.id.btn_clean_up).performClick();
        row(add, R.id.add_whitelist_white_list, R.id.item_app_name, "Chat").findViewById(R.id.btn_clean_up).performClick();

        assertTrue(rows(add, R.id.add_whitelist_white_list, R.id.item_app_name).isEmpty());
        WhiteListShowActivity shown = Robolectric.buildActivity(WhiteListShowActivity.class).setup().get();
        // A fresh show screen, built without the task manager's intent, lists them in the order
        // they were added: Maps, then Chat.
        assertEquals(List.of("Maps", "Chat"), rows(shown, R.id.whitelist_white_list, R.id.white_item_app_name));
        row(shown, R.id.whitelist_white_list, R.id.white_item_app_name, "Maps").findViewById(R.id.btn_remove_white).performClick();
        // Removing Maps leaves the saved whitelist holding only Chat's package.
        assertEquals(List.of("com.example.chat"), AppInfoHelper.getWhiteList());
        assertEquals(List.of("Chat"), rows(Robolectric.buildActivity(WhiteListShowActivity.class).setup().get(),
                R.id.whitelist_white_list, R.id.white_item_app_name));
        // Fresh screens agree: Chat stays whitelisted and Maps is back on the add screen.
        assertEquals(List.of("Maps"), rows(Robolectric.buildActivity(AddWhiteListActivity.class).setup().get(),
                R.id.add_whitelist_white_list, R.id.item_app_name));
    }
}
