/*
 * Shows one page of a shared list of app tiles in a RecyclerView and turns taps on those tiles
 * into launch, add, helper, advert, shortcut and delete actions. setData hands over the whole list
 * plus the page being shown, and every adapter position is turned into a list index by adding
 * currentPage * pageSize. Binding picks each tile's icon, badges and menu, and it may start
 * first-run guide popups that wait for the first real layout before they anchor to a tile. Taps
 * are sorted by item type and passed to the ItemActionListener, while drags reorder the shared
 * list and save the new order when they end. Guide state is kept in Once keys and PrefsUtils flags
 * that binding, clicks and the popups' close buttons all read and write, so setData and
 * setListener must both be called before tiles are bound or clicked.
 */
package com.robot.main.home.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garritix.main.li.server.robservice.pm.AppManagerService;
import com.robot.main.R;
import com.robot.main.home.AppIndexManager;
import com.robot.main.home.InlandNewUserHelper;
import com.robot.main.home.ListAppActivity;
import com.robot.main.home.DragListener;
import com.robot.main.home.ItemMoveListener;
import com.robot.main.home.models.AddAppItem;
import com.robot.main.home.models.AppItem;
import com.robot.main.home.models.DarkModeAppItem;
import com.robot.main.home.models.InstalledAppItem;
import com.robot.main.home.models.NewUserHelperItem;
import com.robot.main.home.models.PackageAppItem;
import com.robot.main.home.models.PlainAppItem;
import com.robot.main.home.models.PlainPackageItem;
import com.robot.main.home.models.RecommendAppItem;
import com.robot.main.util.CommonUtils;
import com.robot.main.util.DialogUtils;
import com.robot.main.util.FlagUtils;
import com.robot.main.util.LogUtils;
import com.robot.main.util.PackageUtils;
import com.robot.main.util.PrefsUtils;
import com.robot.main.util.PreferenceStore;
import com.robot.main.util.ViewUtils;
import com.robot.main.util.ToastUtils;
import com.robot.main.util.TraceHelper;
import com.robot.ui.inf.LibAppPluginOps;
import com.robot.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

import jonathanfinerty.once.Once;

import org.json.JSONObject;

public class InlandHomeAdapter extends RecyclerView.Adapter<InlandHomeAdapter.ItemViewHolder> implements ItemMoveListener {
    /**
     * The list for all pages, not just the one shown. setData stores the caller's reference as is,
     * so insertItem, updateAdvert, replaceItem and drag moves change the caller's list as well,
     * and getItems returns that same list.
     */
    private List<AppItem> items = new ArrayList<>();

    private String tag = "InlandHomeAdapter";
    private Activity activity;
    /**
     * hintPopup is the most recent popup built by showGuidePopup. downPopup and downPopupLeft hold
     * what that method returned, so they can point to the same window as hintPopup. dismissPopups
     * closes all three and clears them.
     */
    private PopupWindow hintPopup;
    private PopupWindow downPopup;
    private PopupWindow downPopupLeft;
    private ItemActionListener listener;
    /**
     * currentPage and pageSize pick the slice that is shown, since a list index is currentPage *
     * pageSize + position. pageIndex is a separate value that only the guide checks compare
     * against.
     */
    private int currentPage, pageSize;
    private RecyclerView recyclerView;
    private int pageIndex;
    /**
     * Created in setData and used by showHandGuide to hide the hand guide later, so setData has to
     * run before any tile that triggers the hand guide is bound.
     */
    private Handler handler;
    private Runnable hideRunnable;
    private boolean hasRun;
    boolean layoutReady = false;

    /**
     * Searches the whole list for the item with the dark mode label. If several items carry that
     * label, the last one wins. The value 1024 marks "not found", and in that case the guide flag
     * is cleared rather than set.
     */
    public void checkDarkModuleGuide() {
        int position = 1024;
        for (int i = 0; i < items.size(); i++) {
            AppItem appItem = items.get(i);
            if ("WhatsApp Dark Mode".equals(appItem.getLabel())) {
                position = i;
            }
        }
        if (position != 1024) {
            notifyItemChanged(position);
            // This flag is what makes bindItem attach the dark module guide when it rebinds the
            // dark mode item.
            PrefsUtils.getInstance().put("show_dark_module_guide", true);
        } else {
            PrefsUtils.getInstance().put("show_dark_module_guide", false);
        }
    }

    public InlandHomeAdapter(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    /**
     * Replaces the list reference and the paging values. It makes a new Handler on the calling
     * thread's looper and then rebinds every visible tile.
     */
    public void setData(List<AppItem> appList, int currentPage, int pageSize, int pageIndex) {
        items = appList;
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
        handler = new Handler();
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.fragment_home_inland_middle_item, null));
    }

    /**
     * Moves an item to index 1, or adds it there if it is new, keeping index 0 in place. The
     * search starts at 1, so an item at index 0 is never matched or replaced. Example: with [Add,
     * A, B], inserting B' with B's package name removes B at index 2, leaving [Add, A], and then
     * adds B' at 1, giving [Add, B', A]. An empty list gets the item at index 0.
     */
    public void insertItem(AppItem appItem) {
        int position = 1024;
        for (int i = 1; i < items.size(); i++) {
            AppItem existing = items.get(i);
            if (existing.getPackageName() != null && existing.getPackageName().equals(appItem.getPackageName())) {
                position = i;
            }
        }
        if (position != 1024) {
            items.remove(position);
            // The size is checked after the removal, so a list that has become empty takes the
            // item at index 0 rather than 1.
            items.add(items.size() == 0 ? 0 : 1, appItem);
        } else {
            items.add(items.size() == 0 ? 0 : 1, appItem);
        }
        notifyDataSetChanged();
    }

    private void saveIndexes() {
        SharedPreferences sp = activity.getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (int i = 0; i < items.size(); i++) {
            editor.putString(items.get(i).getPackageName(), "" + i);
        }
        editor.commit();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Finds the item by equals. It does nothing when the item is not in the list.
     */
    public void refreshItem(AppItem item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    public void bindItem(ItemViewHolder holder, int position) {
        // Example: with currentPage 1, pageSize 8 and position 2, this binds items[10].
        final AppItem item = items.get(currentPage * pageSize + position);
        // The first-launch guide is tied to global index 1 and only shows while pageIndex is 0.
        // Plain and dark mode items point the guide at the next slot; other items point it at this
        // one.
        if (currentPage * pageSize + position == 1 && items.size() > 1 && holder != null) {
            if (pageIndex == 0 && !Once.beenDone("show_launch_app_newuser_guide")) {
                // Earlier guides are closed first, so only one guide popup is on screen at a time.
                dismissPopups();
                if (item instanceof DarkModeAppItem || item instanceof PlainAppItem) {
                    showNextGuideOnLayout(item, position);
                } else {
                    showDownGuideOnLayout(holder, item, false);
                    // Only this branch records this key. The plain and dark mode branch does not,
                    // and the show_launch_app_newuser_guide key is only marked done on a click or
                    // by the popup's close button.
                    Once.markDone("launch_app_pop_has_showed");
                }
            }
        }

        holder.nameView.setText(item.getLabel());
        // Holders are reused, so all three badges are hidden first and each type branch below
        // turns on only what it needs.
        holder.redGuideView.setVisibility(View.GONE);
        holder.redPointView.setVisibility(View.GONE);
        holder.hotView.setVisibility(View.GONE);
        // An item with this package name, apart from the dark mode tile, is drawn with a fixed
        // drawable in place of the item's own icon.
        if (item.getPackageName() != null && item.getPackageName().equals("com.whatsapp")
                && !"WhatsApp Dark Mode".equals(item.getLabel())) {
            holder.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_whatsapp_normal));
        } else {
            holder.iconView.setImageDrawable(item.getIcon());
        }
        boolean isAddItem = item instanceof AddAppItem;

        if (isAddItem) {
            holder.bgView.setBackgroundResource(R.drawable.selector_item_home_add_bg);
        } else {
            holder.bgView.setBackgroundResource(R.drawable.selector_item_home_bg);
        }

        // icon type display
        if (item instanceof RecommendAppItem) {
            holder.hotView.setVisibility(View.VISIBLE);
            holder.hotView.setImageResource(R.drawable.icon_type_hot);
        } else if (item instanceof InstalledAppItem) {
            // The red guide needs three things: the shortcut guide must not be done yet,
            // checkCreateShortcutGuide must have set the flag, and the tile's package must match
            // the name stored in the shortcut_guide prefs. The dark mode label is left out even
            // when its package matches.
            if (!Once.beenDone("create_short_guide") && PrefsUtils.getInstance().getBoolean("show_create_shortcut_guide", false)) {
                SharedPreferences shortcutSP = activity.getSharedPreferences("shortcut_guide", Context.MODE_PRIVATE);
                String pkgName = shortcutSP.getString("name", "");
                if (!TextUtils.isEmpty(pkgName) && pkgName.equals(item.getPackageName()) && !"WhatsApp Dark Mode".equals(item.getLabel())) {
                    holder.redGuideView.setVisibility(View.VISIBLE);
                }
            }
            // A tile with exactly this label gets neither the done badge nor the new red point.
            if (!"一键赚钱".equals(item.getLabel())){
                holder.hotView.setVisibility(View.VISIBLE);
                holder.hotView.setImageResource(R.drawable.icon_type_done);
                if (item.isNew()) {
                    holder.redPointView.setVisibility(View.VISIBLE);
                    holder.redPointView.setImageDrawable(activity.getResources().getDrawable(R.drawable.red_point));
                } else {
                    holder.redPointView.setVisibility(View.GONE);
                }
            }
        } else if (item instanceof PlainPackageItem){
            holder.redPointView.setVisibility(View.VISIBLE);
            holder.redPointView.setImageDrawable(activity.getResources().getDrawable(R.drawable.hint_red_point));

            holder.hotView.setVisibility(View.GONE);
        } else if (item instanceof DarkModeAppItem){
            holder.redPointView.setVisibility(View.GONE);
            holder.hotView.setVisibility(View.VISIBLE);
            holder.hotView.setImageResource(R.drawable.icon_skin);
            if (item.getLabel().equals("WhatsApp Dark Mode")) {
                // This flag is set by checkDarkModuleGuide and cleared when the dark mode tile is
                // launched or its guide is closed. The popup is only shown if the tile's list
                // index falls on the page that pageIndex names.
                if (PrefsUtils.getInstance().getBoolean("show_dark_module_guide", false)) {
                    dismissPopups();
                    if (isDarkModuleOnCurrentPage())
                        showDownGuideOnLayout(holder, item, false);
                }
            }
        }

        // menu ops
        if (item.isSelectable()) {
            holder.menuView.setVisibility(View.VISIBLE);
        } else {
            holder.menuView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getPackageName())
                && item.getPackageName().equals("com.jifen.qukan") && !Once.beenDone("qtt_show_hand_guide")) {
            Once.markDone("qtt_show_hand_guide");
            showHandGuide(holder);
        }

        // The listeners are set again on every bind because holders are reused. They capture the
        // page-relative position and the item that was bound.
        holder.menuView.setOnClickListener(v -> onItemMenuClick(holder, position, item, v));
        holder.itemView.setOnClickListener(v -> onItemClick(item, position, v));

        // For the add tile this sets a background behind the icon drawable that was already set
        // above.
        if (isAddItem)
            holder.iconView.setBackgroundResource(R.drawable.img_addapp);
    }

    private void onItemMenuClick(ItemViewHolder holder, int position, AppItem item, View v) {
        showEditPopup(holder, position, item);
    }

    /**
     * The first type branch that matches handles the click, so the order of the instanceof checks
     * decides which action a tile gets.
     */
    private void onItemClick(AppItem item, int position, View v) {
        SharedPreferences sp = activity.getSharedPreferences("global_config", Context.MODE_PRIVATE);
        String hasQuickStart = sp.getString("has_quick_start", "");
        // This hides the hand guide on any item click.
        listener.onHandGuideVisibility(View.GONE);

        if (item.getPackageName() != null && item.getPackageName().equals("com.jifen.qukan")) {
            ReportService.reportEvent("home_qtt_icon_click");
        }
        if (item instanceof AddAppItem) {
            ListAppActivity.start(activity, "addapp_dialog_from_add");
            ReportService.reportEvent("add_app_icon_click");
        } else if (item instanceof NewUserHelperItem) {
            if (item.getLabel().equals("新手帮助")) {
                Intent intent = new Intent(activity, InlandNewUserHelper.class);
                activity.startActivity(intent);
                ReportService.reportEvent("newuser_helper_click");
            } else if (item.getLabel().equals("敬请期待")) {
            }
        } else if (item instanceof RecommendAppItem || item instanceof PackageAppItem) {
            Once.markDone("show_launch_app_newuser_guide");
            dismissPopups();
            if (listener != null) {
                if (LibAppPluginOps.engineEnabled()) {
                    if (LibAppPluginOps.checkX32Exist() || LibAppPluginOps.hasSameRuntime(item.getPackageName())) {
                        listener.onItemLaunch(position, item);
                    } else {
                        ViewUtils.showInstallEngineDialog(activity);
                    }
                } else {
                    if (LibAppPluginOps.hasSameRuntime(item.getPackageName())) {
                        listener.onItemLaunch(position, item);
                    } else {
                        ViewUtils.showInstallEngineDialog(activity);
                    }
                }
            }
        } else if (item instanceof PlainPackageItem) {
            Once.markDone("show_launch_app_newuser_guide");
            dismissPopups();
            if (listener != null) {
                if (LibAppPluginOps.engineEnabled()) {
                    if (LibAppPluginOps.checkX32Exist() || LibAppPluginOps.hasSameRuntime(item.getPackageName())) {
                        listener.onItemLaunch(position, item);
                    } else {
                        ViewUtils.showInstallEngineDialog(activity);
                    }
                } else {
                    if (LibAppPluginOps.hasSameRuntime(item.getPackageName())) {
                        listener.onItemLaunch(position, item);
                    } else {
                        ViewUtils.showInstallEngineDialog(activity);
                    }
                }
            }
        } else if (item instanceof PlainAppItem) {
            // Advert tiles only open a dialog and are never launched.
            DialogUtils.getInstance().showAdvertDialog(activity);
            ReportService.reportEvent("advert_icon_click");
        } else if (item instanceof InstalledAppItem) {
            Once.markDone("show_launch_app_newuser_guide");
            dismissPopups();
            // Installed tiles go straight to onItemLaunchWithGuide with no runtime check, passing
            // false for isPlainApp.
            listener.onItemLaunchWithGuide(position, item, false);
        } else if (item instanceof DarkModeAppItem) {
            dismissPopups();
            if (listener != null) {
                DarkModeAppItem darkItem = (DarkModeAppItem) item;
                // A cloned dark mode item launches directly. An uncloned one needs the same
                // runtime check as other launches, but against the fixed package name. Either way,
                // a successful launch marks the dark skin guide done and clears the dark module
                // flag so the guide is not shown on the next bind.
                if (darkItem.cloned) {
                    listener.onItemLaunchWithGuide(position, item, false);
                    Once.markDone("show_dark_skin_newuser_guide");
                    PrefsUtils.getInstance().put("show_dark_module_guide", false);
                } else {
                    if (LibAppPluginOps.engineEnabled()) {
                        if (LibAppPluginOps.checkX32Exist() || LibAppPluginOps.hasSameRuntime("com.whatsapp")) {
                            // Uncloned dark mode items launch under the package name
                            // "com.whatsapp", which is written into the item before the listener
                            // sees it.
                            darkItem.packageName = "com.whatsapp";
                            listener.onItemLaunch(position, item);
                            Once.markDone("show_dark_skin_newuser_guide");
                            PrefsUtils.getInstance().put("show_dark_module_guide", false);
                        } else {
                            ViewUtils.showInstallEngineDialog(activity);
                        }
                    } else {
                        if (LibAppPluginOps.hasSameRuntime("com.whatsapp")) {
                            darkItem.packageName = "com.whatsapp";
                            listener.onItemLaunch(position, item);
                            Once.markDone("show_dark_skin_newuser_guide");
                            PrefsUtils.getInstance().put("show_dark_module_guide", false);
                        } else {
                            ViewUtils.showInstallEngineDialog(activity);
                        }
                    }
                }
            }
        } else {
            // Reached only by item types that none of the branches above handle.
            ToastUtils.showToastRes(activity, R.string.unknow_error);
        }
    }

    private void showHandGuide(ItemViewHolder holder) {
        // The guide is hidden again after 5000 ms.
        listener.onHandGuideVisibility(View.VISIBLE);
        // Each call replaces hideRunnable, so release can only cancel the runnable posted most
        // recently.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                listener.onHandGuideVisibility(View.GONE);
            }
        };
        handler.postDelayed(hideRunnable, 5000);
    }

    /**
     * Looks up the advert tile by its fixed package name, and the last match wins. With show set,
     * it appends the item only when no advert is present and records its index, which is size - 1
     * after the append. Otherwise it removes the advert only when one is present and drops its
     * stored index. Calling it again with the same value changes nothing.
     */
    public void updateAdvert(PlainAppItem advertItem, boolean show) {
        int position = 1024;
        for (int i = 0; i < items.size(); i++) {
            AppItem appInfo = items.get(i);
            if (appInfo.getPackageName() != null && appInfo.getPackageName().equals("com.muilte.advert")) {
                position = i;
            }
        }
        if (show) {
            if (position == 1024) {
                items.add(advertItem);
                notifyDataSetChanged();
                AppIndexManager.getInstance().updateIndex("com.muilte.advert", items.indexOf(advertItem));
            }
        } else {
            if (position != 1024) {
                items.remove(position);
                notifyDataSetChanged();
                AppIndexManager.getInstance().removeIndex("com.muilte.advert");
            }
        }
    }

    private void showEditPopup(ItemViewHolder holder, final int position, AppItem item) {
        // The add tile has no edit menu.
        if (item instanceof AddAppItem)
            return;
        PopupWindow popupWindow = new PopupWindow(activity);
        View contentView = View.inflate(activity, R.layout.popupwindow_app, null);
        popupWindow.setContentView(contentView);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Making the window focusable and outside-touchable, with a background set, lets a tap
        // outside the popup close it.
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(25);
        }
        TextView shortcut = contentView.findViewById(R.id.item_shortcut);
        TextView delete = contentView.findViewById(R.id.item_delete);
        TextView phoneAction = contentView.findViewById(R.id.item_phone_action);
        ImageView shortcutGuide = contentView.findViewById(R.id.item_short_guide);
        phoneAction.setVisibility(View.GONE);
        // Counts how many times the menu has opened, up to 2. The count goes 0 to 1 to 2 and then
        // stops changing.
        int showLongGuide = PrefsUtils.getInstance().getInt("longclick_guide_show_times", 0);
        if (showLongGuide < 2) {
            PrefsUtils.getInstance().put("longclick_guide_show_times", showLongGuide + 1);
        }
        // The shortcut guide marker inside the menu shows only for the package stored in the
        // shortcut_guide prefs, and only until the shortcut guide is marked done.
        if (!Once.beenDone("create_short_guide")) {
            SharedPreferences shortcutSP = activity.getSharedPreferences("shortcut_guide", Context.MODE_PRIVATE);
            String pkgName = shortcutSP.getString("name", "");
            if (!TextUtils.isEmpty(pkgName) && pkgName.equals(item.getPackageName())) {
                shortcutGuide.setVisibility(View.VISIBLE);
            }
        }
        PackageUtils.isPackageInstalled(activity, item.getPackageName());

        // The delete text depends on the install flags first and on the type second. With
        // INSTALL_DEPEND_SYSTEM set, it reads "remove shortcut". Recommend, plain package and
        // plain app tiles read "delete" and lose the shortcut entry. All other tiles read "remove
        // from parallel".
        final int launcherFlags = item.getInstallFlags();
        if (FlagUtils.testBits(launcherFlags, AppManagerService.INSTALL_DEPEND_SYSTEM)) {
            delete.setText(R.string.remove_shortcut);
        } else if (item instanceof RecommendAppItem || item instanceof PlainPackageItem || item instanceof PlainAppItem) {
            delete.setText(R.string.delete);
            shortcut.setVisibility(View.GONE);
        } else {
            delete.setText(R.string.remove_from_parallel);
        }
        // Dark mode items never offer delete, whatever label was chosen above.
        if (item instanceof DarkModeAppItem) {
            delete.setVisibility(View.GONE);
        }

        shortcut.setOnClickListener(v -> onShortcutClick(popupWindow, position, item, v));
        delete.setOnClickListener(v -> onDeleteClick(popupWindow, item, position, launcherFlags, v));

        popupWindow.showAsDropDown(holder.menuView);
        ReportService.reportEvent("home_edit_statue_show");
    }

    /**
     * The popup closes before the listener creates the shortcut. When the item is the guide's
     * stored package, the guide is marked done, its flag is cleared and the tile is rebound so its
     * red guide goes away. A stored name of "" matches no package.
     */
    private void onShortcutClick(PopupWindow popupWindow, int position, AppItem item, View v) {
        popupWindow.dismiss();
        listener.onShortcutCreate(position, item);
        SharedPreferences shortcutSP = activity.getSharedPreferences("shortcut_guide", Context.MODE_PRIVATE);
        String pkgName = shortcutSP.getString("name", "");
        if (pkgName.equals(item.getPackageName())) {
            Once.markDone("create_short_guide");
            PrefsUtils.getInstance().put("show_create_shortcut_guide", false);
            notifyItemChanged(items.indexOf(item));
        }
        ReportService.reportEvent("home_shortcut_click");
    }

    /**
     * The confirm dialog runs doDelete only when its delete button is pressed. The report below is
     * sent as soon as the dialog opens, whether or not the user confirms. installstyle is "clone"
     * when INSTALL_DEPEND_SYSTEM is set and "ghost" otherwise, and a failure while building the
     * JSON is caught and printed.
     */
    private void onDeleteClick(PopupWindow popupWindow, AppItem item, int position, int launcherFlags, View v) {
        popupWindow.dismiss();
        String msg = activity.getString(R.string.uninstall_confirm_msg);
        if (item instanceof RecommendAppItem || item instanceof PlainPackageItem) {
            msg = activity.getString(R.string.uninstall_confirm_msg_recommend);
        }
        ReportService.reportEvent("show_delete_app_window");
        showConfirmDialog(msg, () -> doDelete(position, item, launcherFlags));
        try {
            String installStyle = FlagUtils.testBits(launcherFlags, AppManagerService.INSTALL_DEPEND_SYSTEM) ? "clone" : "ghost";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("installstyle", installStyle);
            ReportService.reportEvent("uninstall_double_alert", jsonObject);
            TraceHelper.trace("uninstall_double_alert");
            CommonUtils.saveFeedback(false, "unta");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The adapter does not remove the item from its own list here. Removal is left to the
     * listener's onItemRemove, and the reports that follow are chosen by the INSTALL_DEPEND_SYSTEM
     * bit.
     */
    private void doDelete(int position, AppItem item, int launcherFlags) {
        listener.onItemRemove(position, item);
        if (item instanceof PlainAppItem) {
            // Records that the advert tile was deleted by the user.
            Once.markDone("adicon_show_inhome");
        }
        ReportService.reportEvent("elete_app_window_btn_click");
        if (FlagUtils.testBits(launcherFlags, AppManagerService.INSTALL_DEPEND_SYSTEM)) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("eventValue", "delete");
                obj.put("package_name", item.getPackageName());
                ReportService.reportEvent("shortcut_delete", obj);
                TraceHelper.trace("shortcut_delete");
                CommonUtils.saveFeedback(false, "shcd");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject obj = new JSONObject();
                obj.put("eventValue", "unistall");
                obj.put("package_name", item.getPackageName());
                ReportService.reportEvent("uninstall_parallel", obj);
                TraceHelper.trace("uninstall_parallel");
                CommonUtils.saveFeedback(false, "unp");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancel only closes the dialog. Delete runs the confirm action first and closes the dialog
     * afterwards.
     */
    private void showConfirmDialog(String content, Runnable confirm) {
        Dialog dialog = new Dialog(activity, R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_delete_confirm);
        TextView cancelView = dialog.findViewById(R.id.dialog_btn_cancle);
        cancelView.setText(activity.getString(R.string.cancel).toUpperCase());
        cancelView.setOnClickListener(v -> dismissDialog(dialog, v));
        TextView deleteView = dialog.findViewById(R.id.dialog_btn_delete);
        deleteView.setText(activity.getString(R.string.delete).toUpperCase());
        deleteView.setOnClickListener(v -> runAndDismiss(confirm, dialog, v));
        ((TextView) dialog.findViewById(R.id.dialog_content)).setText(content);
        dialog.show();
    }

    private static void runAndDismiss(Runnable run, Dialog dialog, View v) {
        run.run();
        dialog.dismiss();
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    @Override
    public int getItemCount() {
        // Example with 20 items and pageSize 8: page 0 gives 8 because 20 > 8, page 1 gives 8
        // because 20 > 16, and page 2 gives 20 - 16 = 4 because 20 > 24 is false. With exactly 16
        // items on page 1, 16 > 16 is false, giving 16 - 8 = 8.
        return items.size() > (currentPage + 1) * pageSize ? pageSize : items.size() - currentPage * pageSize;
    }

    @Override
    public int getItemViewType(int position) {
        // The add tile is view type 0, which DragCallback neither picks up nor lets others take.
        return items.get(currentPage * pageSize + position) instanceof AddAppItem ? 0 : 1;
    }

    /**
     * DragCallback's move, in page-relative positions: the dragged tile takes the target's slot in
     * the shared list. The order is saved when the drag ends (ItemViewHolder.onDragEnded).
     */
    @Override
    public void onItemMoved(int original, int current) {
        // Removes first and then inserts at the target's list index, so the items in between shift
        // by one. Example: on page 1 with pageSize 8, moving position 0 to 3 takes items[8] out
        // and inserts it at items[11]. The notification below uses page-relative positions.
        items.add(currentPage * pageSize + current, items.remove(currentPage * pageSize + original));
        notifyItemMoved(original, current);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list indexes, so the same position has a different id on each page.
        return position + currentPage * pageSize;
    }

    public List<AppItem> getItems() {
        return items;
    }

    /**
     * Puts app in place of every item that has the same package name, then rebinds.
     * app.getPackageName() must not be null, since equals is called on it.
     */
    public void replaceItem(AppItem app) {
        for (int i = 0; i < items.size(); i++) {
            if (app.getPackageName().equals(items.get(i).getPackageName())) {
                items.set(i, app);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Caches the tile's child views once, so bindItem can reuse them whenever this holder is
     * rebound.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements DragListener {

        ImageView iconView, hotView, menuView, redPointView;
        TextView nameView, redGuideView;
        RelativeLayout bgView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.home_inland_app_icon);
            nameView = itemView.findViewById(R.id.home_inland_app_name);
            hotView = itemView.findViewById(R.id.home_inland_hot);
            menuView = itemView.findViewById(R.id.item_app_menu);
            bgView = itemView.findViewById(R.id.home_inland_item_bg);
            redPointView = itemView.findViewById(R.id.item_app_redpoint);
            redGuideView = itemView.findViewById(R.id.item_app_menu_redguide);
        }

        // Drag started: guide popups anchored to the tiles are closed.
        @Override
        public void onDragStarted() {
            dismissPopups();
        }

        // Drag ended: the new order is stored per package and every tile is bound to its new slot.
        @Override
        public void onDragEnded() {
            AppIndexManager.getInstance().saveIndexes(items);
            notifyDataSetChanged();
        }
    }

    public void reset() {
    }

    /**
     * Every position passed to these callbacks is page-relative, not a list index.
     */
    public interface ItemActionListener {
        void onItemLaunch(int position, AppItem appInfo);

        void onItemRemove(int position, AppItem appInfo);

        void onItemLaunchWithGuide(int position, AppItem item, boolean isPlainApp);

        void onShortcutCreate(int position, AppItem item);

        void onHandGuideVisibility(int visibility);
    }

    /**
     * Cancels the pending hand guide hide and closes any guide popups. It should be called when
     * the host screen goes away, so no popup or delayed runnable outlives it.
     */
    public void release() {
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
        dismissPopups();//关闭箭头引导
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * 第一次快捷方式创建，引导
     */
    public void checkCreateShortcutGuide() {
        // With no stored name, the first InstalledAppItem becomes the guide target and its package
        // is saved. With a stored name, the first InstalledAppItem whose package equals it is
        // used. As elsewhere, 1024 marks "not found".
        int position = 1024;
        PreferenceStore shortcutStore = new PreferenceStore(activity, "shortcut_guide");
        String pkgName = (String) shortcutStore.getValue("name", "");
        for (int i = 0; i < items.size(); i++) {
            AppItem app = items.get(i);
            if (app instanceof InstalledAppItem) {
                if (TextUtils.isEmpty(pkgName)) {
                    shortcutStore.putValue("name", app.getPackageName());
                    position = i;
                    break;
                } else {
                    if (app.getPackageName().equals(pkgName)) {
                        position = i;
                        break;
                    }
                }
            }
        }
        if (position != 1024) {
            // This flag, together with the Once.beenDone check on "create_short_guide", drives the red
            // guide in bindItem.
            PrefsUtils.getInstance().put("show_create_shortcut_guide", true);
            notifyItemChanged(position);
        } else {
            PrefsUtils.getInstance().put("show_create_shortcut_guide", false);
        }
    }

    /**
     * The listener keeps running on every global layout until the RecyclerView has a measured
     * height above zero. Only then does it show the popup and remove itself, so a guide asked for
     * before the first layout still appears. isLaunch decides which field keeps the popup. The
     * method always returns true.
     */
    private boolean showDownGuideOnLayout(ItemViewHolder holder, AppItem item, boolean isLaunch) {
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int popupHeight = recyclerView.getMeasuredHeight();
                LogUtils.debug("onGlobalLayout", "recyclerView.getMeasuredHeight() = " + popupHeight);
                if (popupHeight > 0) {
                    if (isLaunch) {
                        downPopupLeft = showGuidePopup(holder, item, true);
                    } else {
                        downPopup = showGuidePopup(holder, item, false);
                    }
                    activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    layoutReady = true;
                }
            }
        });
        return true;
    }

    /**
     * Unlike showDownGuideOnLayout, this listener removes itself after the first layout callback
     * whether or not it showed anything, so it makes only one attempt.
     */
    private boolean showNextGuideOnLayout(AppItem item, int position) {
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This targets the holder after the one being bound, because plain and dark mode
                // items point the guide at their neighbour.
                ItemViewHolder holder = (ItemViewHolder) recyclerView.findViewHolderForAdapterPosition(position + 1);
                int popupHeight = recyclerView.getMeasuredHeight();
                LogUtils.debug("onGlobalLayout", "recyclerView.getMeasuredHeight() = " + popupHeight);
                // The guide only starts from list index 1 on page 0, so position + 1 works both as
                // the adapter position of the next holder and as its list index. The check guards
                // against a missing next item or a holder that has not been laid out yet.
                if (popupHeight > 0 && position + 1 < items.size() && holder != null) {
                    downPopup = showGuidePopup(holder, items.get(position + 1), false);
                }
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutReady = true;
            }
        });
        return true;
    }

    /**
     * Closes the previous guide, so only one hint popup exists at a time. The text is chosen from
     * isLaunch first and then from the dark mode label. The popup is shown only while the activity
     * is not finishing or destroyed, and it is returned either way.
     */
    private PopupWindow showGuidePopup(ItemViewHolder holder, AppItem item, boolean isLaunch) {
        if (hintPopup != null) {
            hintPopup.dismiss();
            hintPopup = null;
        }
        hintPopup = new PopupWindow(activity);
        View contentView = View.inflate(activity, R.layout.layout_down_popwindow, null);
        RelativeLayout rl_pop_bg = contentView.findViewById(R.id.rl_pop_bg);
        TextView tv_guide_text = contentView.findViewById(R.id.tv_guide_text);
        if (isLaunch) {
            if (!Once.beenDone("64apk_install_listen")) {
                Once.markDone("64apk_install_listen");
            }
            tv_guide_text.setText(R.string.click_to_start_app);
        } else if (item.getLabel().equals("WhatsApp Dark Mode")) {
            tv_guide_text.setText(activity.getResources().getString(R.string.dark_module_experience));
        } else {
            tv_guide_text.setText(activity.getResources().getString(R.string.click_to_open_vapps));
        }
        hintPopup.setContentView(contentView);
        hintPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        hintPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        hintPopup.setBackgroundDrawable(new BitmapDrawable());

        ImageView iv_close = contentView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the popup records that guide as done for its item type. For a launch
                // guide, if the add button guide has not been shown yet, a broadcast is sent so
                // that it can follow.
                hintPopup.dismiss();
                if (item instanceof AddAppItem) {
                    Once.markDone("show_add_plus_newuser_guide");
                } else {
                    if (item instanceof DarkModeAppItem) {
                        Once.markDone("show_dark_skin_newuser_guide");
                        PrefsUtils.getInstance().put("show_dark_module_guide", false);
                    } else {
                        Once.markDone("show_launch_app_newuser_guide");
                        if (!Once.beenDone("show_add_plus_newuser_guide")) {
                            activity.sendBroadcast(new Intent("com.vbox.addplus.guide.should.show"));
                        }
                    }
                }
            }
        });
        View itemView = holder.itemView;
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && itemView != null) {
            // Both branches anchor the popup at the tile with no offset and differ only in the
            // background drawable.
            if (ViewUtils.isPopupNeedShowRight(itemView, hintPopup.getContentView())) {
                rl_pop_bg.setBackgroundResource(R.drawable.popup_right);
                hintPopup.showAsDropDown(itemView, 0, 0);
            } else {
                rl_pop_bg.setBackgroundResource(R.drawable.popup_up);
                hintPopup.showAsDropDown(itemView, 0, 0);
            }
        }
        return hintPopup;
    }

    /**
     * Each field is nulled after it is dismissed, so calling this again does nothing.
     */
    public void dismissPopups() {
        if (hintPopup != null) {
            hintPopup.dismiss();
            hintPopup = null;
        }
        if (downPopup != null) {
            downPopup.dismiss();
            downPopup = null;
        }
        if (downPopupLeft != null) {
            downPopupLeft.dismiss();
            downPopupLeft = null;
        }
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Returns true only when the dark mode item's list index falls on the page given by pageIndex.
     * Example: index 10 with pageSize 8 gives 10 / 8 = 1, which matches pageIndex 1. The last
     * matching item wins, and an index of 0 counts as not found. pageSize must be above zero
     * whenever a match exists.
     */
    public boolean isDarkModuleOnCurrentPage() {
        if (items.size() > 0) {
            int darkModulePosition = 0;
            for (int i = 0; i < items.size(); i++) {
                AppItem appItem = items.get(i);
                if (appItem.getPackageName() != null && "WhatsApp Dark Mode".equals(appItem.getLabel())) {
                    darkModulePosition = i;
                }
            }
            if (darkModulePosition == 0) {
                return false;
            } else {
                if (darkModulePosition / pageSize == pageIndex) {
                    return true;
                }
            }
        }
        return false;
    }
}
