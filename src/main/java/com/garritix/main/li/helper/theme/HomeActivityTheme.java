/*
 * Themes the home screen, with a light "day" mode and other modes chosen by
 * ThemeSettings.themeMode. On resume it attaches itself to the pager as a layout listener, so each
 * page's list is recolored on every pager layout. It also schedules a search-button hook and an
 * instruction-badge refresh 500 ms later, and adds a global layout listener that keeps recoloring
 * the status bar, toolbar, tabs, search holder and action-mode bar. Pages are cached in
 * pagerChildren on the first pager layout after a resume, skipping the camera page. onPause
 * removes the pager listener, the global listener and the pending badge task, and empties the
 * cache.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ColorHelper;
import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeActivityTheme extends BaseThemer implements
        View.OnLayoutChangeListener {
    /**
     * The pager found on the latest resume; onLayoutChange only reacts to layouts of this exact
     * view.
     */
    private ViewGroup pager;
    private String tag = "WAHomeActivityp";

    /**
     * Fixed color for "day" mode, used for the status bar, toolbar, tabs and action-mode bar.
     */
    final int dayColor = Color.parseColor("#285C56");
    /**
     * Pager pages other than the camera page, filled on the first pager layout and emptied in
     * onPause, so each resume rebuilds it from the pager's current children.
     */
    private List<View> pagerChildren = new ArrayList<View>();
    /**
     * Read and set only by applyPagerTheme: while false, recoloring waits for a pager layout; once
     * true, later calls recolor at once.
     */
    private boolean childrenLaidOut = false;
    /**
     * Kept so onPause can remove the exact listener object that watchGlobalLayout added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    public HomeActivityTheme(ThemeSettings conf, Activity activity) {
        super(conf, activity);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        LibLog.e("darkmodule", tag + " onResumeAfter and dark module is " + ThemeSettings.themeMode);

        int pagerId = getViewId(activity, "pager");

        pager = activity.findViewById(pagerId);
        // From here on, every pager layout calls onLayoutChange, which fills the cache if it is
        // empty and recolors each cached page.
        pager.addOnLayoutChangeListener(this);

        // Pages still held in the cache are recolored right away instead of waiting for the next
        // pager layout.
        if (pagerChildren.size() != 0) {
            for (View pagerChild : pagerChildren) {
                recolorPage((ViewGroup) pagerChild);
            }
        }

        // The search menu item is looked up once after 500 ms; if it is absent then,
        // setupSearchTouch returns and nothing tries again. This runnable goes through its own
        // Handler, so onPause's removeCallbacks does not touch it.
        new Handler().postDelayed(new Runnable() {
                public void run() {
                    setupSearchTouch();
                }
            },500);

        // Posted on the handler field so onPause can cancel it with removeCallbacks if the screen
        // pauses within 500 ms.
        handler.postDelayed(refreshTask, 500);

        watchGlobalLayout(activity);
    }

    private void watchGlobalLayout(final Activity activity) {
        // The global layout callback fires on any layout in the window, so the status bar, tabs,
        // toolbar and action-mode bar are recolored again and again. It is removed in onPause.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // "day" gets dayColor. Any other value, including an unknown one, gets
                            // primaryColor.
                            if (ThemeSettings.themeMode.equals("day")) {
                                activity.getWindow().setStatusBarColor(dayColor);
                            } else {
                                activity.getWindow().setStatusBarColor(ThemeUtils.primaryColor);
                            }
                        }
                        // Each global layout calls applyTabsColor, which recolors the toolbar and
                        // search holder at once and posts a tab recolor 300 ms later, so a burst
                        // of layouts queues one delayed runnable per layout.
                        applyTabsColor(activity);
                        LibLog.d(tag, "onGlobalLayout is change");
                        // The action-mode bar may be missing, so it is looked up on every layout
                        // and skipped when null.
                        final int actionModeBarId = getViewId(activity, "action_mode_bar");
                        LibLog.d(tag, "action mode bar id is == " + actionModeBarId);
                        View actionBar = activity.findViewById(actionModeBarId);
                        LibLog.d(tag, "actionbar is == " + actionBar);
                        if (actionBar != null) {
                            // Here the test is the other way round: only "night" gets primaryColor,
                            // and any other value gets dayColor.
                            if (ThemeSettings.themeMode.equals("night")) {
                                actionBar.setBackgroundColor(ThemeUtils.primaryColor);
                            } else {
                                actionBar.setBackgroundColor(dayColor);
                            }
                        }
                    }
                };
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Recolors the toolbar and search holder at once, then sets the tabs background 300 ms later.
     * The mode is read when the runnable runs, not when it is posted, so a mode change in between
     * is honoured. The tabs view is captured when posting, so the runnable colors that same view
     * even if it is replaced later.
     */
    private void applyTabsColor(Activity activity) {
        applyToolbarTheme(activity);
        int tabsId = getViewId(activity, "tabs");
        LibLog.d(tag, "tabsId is == " + tabsId);
        final View tabs = activity.findViewById(tabsId);
        LibLog.d(tag, "tabs is == " + tabs);
        if (tabs != null) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // primaryColor is the default, so any mode other than "night" or "day" ends up
                    // with it.
                    int tabsColor = ThemeUtils.primaryColor;
                    if (ThemeSettings.themeMode.equals("night")) {
                        tabsColor = ThemeUtils.primaryColor;
                    } else if (ThemeSettings.themeMode.equals("day")) {
                        tabsColor = dayColor;
                    }
                    tabs.setBackgroundColor(tabsColor);
                }
            }, 300);

        }
    }

    /**
     * Hooks touches on the search menu item. The listener returns false, so the item still gets
     * its own touch handling, and only ACTION_UP triggers onSearchTouched.
     */
    private void setupSearchTouch() {


        int searchId = getViewId(activity, "menuitem_search");
        View search = activity.findViewById(searchId);
        if (search == null) {
            return;
        }
        search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    onSearchTouched();
                }

                return false;
            }
        });
    }

    /**
     * Each search touch adds a new layout listener to the search holder, and that listener removes
     * itself after one layout, so the holder is recolored once per touch. If the holder is not in
     * the window when the item is touched, nothing is recolored.
     */
    private void onSearchTouched() {
        LibLog.d("titleBar", "ontouch run");
        int searchHolderId = getViewId(activity, "search_holder");
        final ViewGroup searchHolder = activity.findViewById(searchHolderId);

        if (searchHolder != null) {
            LibLog.d("titleBar", "search is not null ");
            searchHolder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // In "day" the holder is white, the text is black and the hint is left
                    // unchanged. In other modes the holder gets primaryColor, the text is white and
                    // the hint is grey.
                    if (ThemeSettings.themeMode.equals("day")) {
                        searchHolder.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    } else {
                        searchHolder.setBackgroundColor(ThemeUtils.primaryColor);
                    }
                    // The text field is looked up inside the holder rather than in the whole
                    // window, so only the search field of this holder is recolored.
                    int textId = getViewId(activity, "search_src_text");
                    View searchText = searchHolder.findViewById(textId);
                    LibLog.d("titleBar", "view is == " + searchText);
                    if (searchText instanceof EditText) {

                        LibLog.d("titleBar", "module is == " + ThemeSettings.themeMode);
                        if (ThemeSettings.themeMode.equals("day")) {
                            ((EditText) searchText).setTextColor(Color.parseColor("#000000"));
                        } else {
                            EditText editText = (EditText) searchText;
                            editText.setTextColor(Color.parseColor("#FFFFFF"));
                            editText.setHintTextColor(Color.parseColor("#A9A9A9"));
                        }

                    }

                    // The back button gets a fresh touch listener each time the holder is
                    // recolored, which replaces the previous one. Like the search hook, it returns
                    // false so the button keeps its own handling.
                    int backID = getViewId(activity, "search_back");
                    View back = activity.findViewById(backID);
                    if (back != null) {
                        back.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                    if (!ThemeSettings.themeMode.equals("day"))
                                        ensurePager();
                                }

                                return false;
                            }
                        });
                    }
                    // Removing the listener after its first call makes this a one-shot recolor for
                    // each search touch.
                    searchHolder.removeOnLayoutChangeListener(this);
                }
            });
        }

        if (!ThemeSettings.themeMode.equals("day"))
            ensurePager();
    }

    private void ensurePager() {
        Resources resource = activity.getResources();
        int pagerId = ThemeUtils.getResId(resource, "pager");
        ViewGroup pager = activity.findViewById(pagerId);
        if (pager == null) {
            return;
        }
    }

    /**
     * Sets the status bar, toolbar and tabs to dayColor, then turns each non-camera page's text
     * grey and its non-image views white. The toolbar and tabs must exist in the layout, because
     * they are used without a null check. Pages are matched by resource entry name, so the page
     * named "camera_coordinator" keeps its colors.
     */
    private void applyDayTheme(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(dayColor);
        }
        int pagerId = activity.getResources().getIdentifier("pager", "id", activity.getPackageName());
        Resources resource = activity.getResources();
        int toolbarId = ThemeUtils.getResId(resource, "toolbar");
        ViewGroup toolbar = activity.findViewById(toolbarId);
        toolbar.setBackgroundColor(dayColor);
        int tabsId = ThemeUtils.getResId(resource, "tabs");
        ViewGroup tabs = activity.findViewById(tabsId);
        tabs.setBackgroundColor(dayColor);
        ViewGroup pager = activity.findViewById(pagerId);
        if (pager == null) {
            return;
        }

        for (int j = 0; j < pager.getChildCount(); j++) {
            View pagerChild = pager.getChildAt(j);
            String resName = pagerChild.getResources().getResourceEntryName(pagerChild.getId());
            if ("camera_coordinator".equals(resName)) {
                continue;
            }
            for (View child : ThemeUtils.collectViews(pagerChild)) {
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(Color.parseColor("#969596"));
                } else {
                    if (child instanceof ImageView) continue;
                    child.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            }
        }
    }

    /**
     * Recolors every non-camera page for the non-day look. Page backgrounds, row containers and
     * ListViews get backgroundColor, text turns white, and the status indicator and action icon
     * are tinted with iconColor. Before the pager's first layout, the work is deferred to a
     * one-shot pager listener that also sets childrenLaidOut, so later calls recolor straight
     * away.
     */
    private void applyPagerTheme(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.primaryColor);
        }
        Resources resource = activity.getResources();
        int pagerId = resource.getIdentifier("pager", "id", activity.getPackageName());
        int toolbarId = ThemeUtils.getResId(resource, "toolbar");
        int tabsId = ThemeUtils.getResId(resource, "tabs");

        applyToolbarTheme(activity);
        final ViewGroup pager = activity.findViewById(pagerId);
        if (pager == null) {
            return;
        }


        // The ids are resolved once per call and compared with each descendant. Branch order
        // matters: a TextView always gets white text, even if its id equals rowContainerId.
        if (childrenLaidOut) {
            final int rowContainerId = getViewId(this.activity, "contact_row_container");
            final int photoIndicatorId = getViewId(this.activity, "status_indicator");
            final int actionIconId = getViewId(this.activity, "action_icon");

            for (int j = 0; j < pager.getChildCount(); j++) {
                final View pagerChild = pager.getChildAt(j);
                String resName = pagerChild.getResources().getResourceEntryName(pagerChild.getId());
                LibLog.e("fixDarkModle", " onRequestLayout pagerChild :" + pagerChild);
                if ("camera_coordinator".equals(resName)) {
                    continue;
                }
                pagerChild.setBackgroundColor(ThemeUtils.backgroundColor);

                for (View child : ThemeUtils.collectViews(pagerChild)) {
                    LibLog.e("fixDarkModle", " child :" + child);
                    if (child instanceof TextView) {
                        ((TextView) child).setTextColor(Color.parseColor("#FFFFFF"));
                    } else if (child.getId() == rowContainerId) {
                        child.setBackgroundColor(ThemeUtils.backgroundColor);
                    } else if (child instanceof ImageView && (child.getId() == photoIndicatorId || child.getId() == actionIconId)) {
                        ColorHelper.tintImage((ImageView) child, ThemeUtils.iconColor);
                    } else if (child instanceof ListView) {
                        child.setBackgroundColor(ThemeUtils.backgroundColor);
                        child.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                if (view instanceof ViewGroup) {
                                }
                            }
                        });
                    }
                }
            }
        }
        if (!childrenLaidOut) {
            // One-shot listener: on the first pager layout it sets childrenLaidOut, runs the same
            // recolor as the branch above, reapplies the toolbar and then removes itself.
            pager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    childrenLaidOut = true;
                    final int rowContainerId = getViewId(HomeActivityTheme.this.activity, "contact_row_container");
                    final int photoIndicatorId = getViewId(HomeActivityTheme.this.activity, "status_indicator");
                    final int actionIconId = getViewId(HomeActivityTheme.this.activity, "action_icon");

                    LibLog.e("fixDarkModle", " pager child count :" + pager.getChildCount());
                    for (int j = 0; j < pager.getChildCount(); j++) {
                        final View pagerChild = pager.getChildAt(j);
                        String resName = pagerChild.getResources().getResourceEntryName(pagerChild.getId());
                        LibLog.e("fixDarkModle", " onRequestLayout pagerChild :" + pagerChild);
                        if ("camera_coordinator".equals(resName)) {
                            continue;
                        }
                        pagerChild.setBackgroundColor(ThemeUtils.backgroundColor);

                        List<View> childViews = ThemeUtils.collectViews(pagerChild);
                        LibLog.e("fixDarkModle", "pager child i :" + j + " sum:" + childViews.size());
                        for (View child : childViews) {
                            LibLog.e("fixDarkModle", "pager child  :" + child);
                            if (child instanceof TextView) {
                                ((TextView) child).setTextColor(Color.parseColor("#FFFFFF"));
                            } else if (child.getId() == rowContainerId) {
                                child.setBackgroundColor(ThemeUtils.backgroundColor);
                            } else if (child instanceof ImageView && (child.getId() == photoIndicatorId || child.getId() == actionIconId)) {
                                ColorHelper.tintImage((ImageView) child, ThemeUtils.iconColor);
                            } else if (child instanceof ListView) {
                                child.setBackgroundColor(ThemeUtils.backgroundColor);
                                child.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                    @Override
                                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                        if (view instanceof ListView) {
                                        }
                                    }
                                });
                            }
                        }


                    }
                    // The toolbar is themed again after the pages, so it takes the current mode
                    // even if it changed since applyPagerTheme began.
                    applyToolbarTheme(activity);

                    pager.removeOnLayoutChangeListener(this);
                }
            });

        }


        LibLog.e("fixDarkModle", " pager child count :" + pager.getChildCount());

    }

    /**
     * Recolors one page's list rows using mode-dependent colors. In "day" the text is #000000, the
     * background #FFFFFF and the banner #69B4AC. In any other mode the text uses textColor, and
     * both the background and the banner use backgroundColor. Icons use iconColor in every mode.
     */
    private void recolorPage(ViewGroup pagerChild) {
        int bgColor = ThemeUtils.backgroundColor;
        int bannerColor = ThemeUtils.backgroundColor;
        int textColor = ThemeUtils.textColor;
        int iconColor = ThemeUtils.iconColor;
        final int photoId = getViewId(activity, "contact_photo");
        int backFrameId = getViewId(activity, "banner_image_frame");
        int bannerId = getViewId(activity, "banner_image");
        final int titleId = getViewId(activity, "title");
        if (ThemeSettings.themeMode.equals("day")) {
            textColor = Color.parseColor("#000000");
            bgColor = Color.parseColor("#FFFFFF");
            bannerColor = Color.parseColor("#69B4AC");
        }
        // A page without a ListView only has its text recolored and keeps its backgrounds; the
        // early return skips all row handling.
        ViewGroup listView = findListView(pagerChild);
        if (listView == null) {
            for (View child : ThemeUtils.collectViews(pagerChild)) {
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(textColor);
                }
            }
            return;
        }
        pagerChild.setBackgroundColor(bgColor);
        listView.setBackgroundColor(bgColor);
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            // Only rows attached at this moment are covered; rows bound later are handled on the
            // next pager layout, which calls this again.
            for (View child : ThemeUtils.collectViews(listView.getChildAt(i))) {
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(textColor);
                    // A title's parent gets the page background, so the container around the title
                    // matches the list.
                    if (child.getId() == titleId && child.getParent() instanceof ViewGroup) {
                        ((ViewGroup) child.getParent()).setBackgroundColor(bgColor);
                    }
                } else if (child instanceof ImageView && child.getId() != photoId && child.getId() != bannerId) {
                    ColorHelper.tintImage((ImageView) child, iconColor);
                    ColorHelper.tintView(child, iconColor);
                } else {
                    // The last branch acts only on the banner image frame. For example, a contact
                    // photo ImageView with photoId fails the test above and is skipped here
                    // because its id is not backFrameId. The frame's parent gets bannerColor only
                    // when it is a RelativeLayout.
                    if (child.getId() != backFrameId) continue;
                    ViewParent parent = child.getParent();
                    if (parent instanceof RelativeLayout) {
                        ((ViewGroup) parent).setBackgroundColor(bannerColor);
                    }
                }
            }
        }
    }

    /**
     * The toolbar follows the mode, and so does the search holder: as the search touch colors it,
     * white with black text in "day", else primaryColor with white text and a grey hint.
     */
    private void applyToolbarTheme(Activity activity) {
        Resources resource = activity.getResources();
        int toolbarId = ThemeUtils.getResId(resource, "toolbar");
        int tabsId = ThemeUtils.getResId(resource, "tabs");
        int searchHolderId = ThemeUtils.getResId(resource, "search_holder");
        ViewGroup toolbar = activity.findViewById(toolbarId);
        ViewGroup tabs = activity.findViewById(tabsId);
        LibLog.e("changeTitleBarBg", "title bar:" + toolbar);
        if (toolbar != null) {
            // "day" gives dayColor; any other mode value, including an unknown one, gives
            // primaryColor.
            if (ThemeSettings.themeMode.equals("day")) {
                toolbar.setBackgroundColor(dayColor);
            } else {
                toolbar.setBackgroundColor(ThemeUtils.primaryColor);
            }
        }
        ViewGroup searchHolder = activity.findViewById(searchHolderId);
        if(searchHolder != null) {
            boolean day = ThemeSettings.themeMode.equals("day");
            searchHolder.setBackgroundColor(day ? Color.parseColor("#FFFFFF") : ThemeUtils.primaryColor);
            int searchTextId = ThemeUtils.getResId(resource, "search_src_text");
            View view = searchHolder.findViewById(searchTextId);
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setTextColor(Color.parseColor(day ? "#000000" : "#FFFFFF"));
                // The hint is set only outside "day", so in "day" it keeps its previous color,
                // which can still be the grey from an earlier mode.
                if (!day) editText.setHintTextColor(Color.parseColor("#A9A9A9"));
            }
        }
    }

    /**
     * Modes other than "day" use primaryColor for the badge background and iconColor for the
     * arrow.
     */
    private void applyInstructionBadge(Activity activity) {
        // Only "day" keeps these two literal colors; any other mode replaces both below.
        int instructionBgColor = Color.parseColor("#FFFFFF");
        int instructionArrowColor = Color.parseColor("#FF27B4BE");
        if (!ThemeSettings.themeMode.equals("day")) {
            instructionBgColor = ThemeUtils.primaryColor;
            instructionArrowColor = ThemeUtils.iconColor;
        }
        int instructionBadgeId = getViewId(activity, "instruction_badge");
        View instructionBadge = activity.findViewById(instructionBadgeId);
        LibLog.e("instruction_badge", " badge:" + instructionBadge);
        // The badge may be missing, so its background is set only when it is found. The arrow tint
        // below still runs either way.
        if (instructionBadge != null) {
            instructionBadge.setBackgroundColor(instructionBgColor);
        }
        tintImageById(activity, "instruction_arrow", instructionArrowColor);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the badge refresh if it is still pending.
        handler.removeCallbacks(refreshTask);
        if (pager != null) {
            pager.removeOnLayoutChangeListener(this);
        }
        // A new global listener is created on each resume, so removing the previous one here keeps
        // only one active and stops the recoloring while paused.
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        // Emptying the cache makes onLayoutChange rebuild the page list from the pager's children
        // on the first layout after the next resume.
        pagerChildren.clear();
    }

    /**
     * Created along with this object, so it posts to the Looper of the thread that built the
     * themer. removeCallbacks in onPause works only because it goes through this same instance.
     */
    private Handler handler = new Handler();
    /**
     * Runs applyInstructionBadge once per resume, 500 ms after it.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            applyInstructionBadge(activity);
        }
    };

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The cache is built only while it is empty, so pages added to the pager later are not
        // picked up until onPause clears it. The camera page is skipped by comparing ids. Every
        // cached page is recolored on each pager layout and is cast to ViewGroup, so each page
        // must be a ViewGroup.
        if (view == pager) {
            if (pagerChildren.size() == 0) {
                int count = pager.getChildCount();
                int cameraId = getViewId(activity, "camera_coordinator");
                for (int i = 0; i < count; i++) {
                    View child = pager.getChildAt(i);
                    if (child.getId() == cameraId) continue;
                    pagerChildren.add(child);
                }
            }
            for (View pagerChild : pagerChildren) {
                recolorPage((ViewGroup) pagerChild);
            }
        }
    }

    /**
     * Returns the first ListView in the order ThemeUtils.collectViews gives for the page, or null
     * when there is none.
     */
    private ViewGroup findListView(ViewGroup parent) {
        for (View v : ThemeUtils.collectViews(parent)) {
            if (v instanceof ListView) {
                return (ViewGroup) v;
            }
        }
        return null;
    }
}
