/*
 * Keeps the rows of a shared-contacts list dark by recolouring them on each global layout.
 * applyTheme runs the generic CommendFixThemer pass, finds the rvContacts view once and caches it,
 * then registers this object with the list's tree observer. onGlobalLayout recolours the list's
 * current children, and onDestroy unregisters the listener.
 */
package com.garritix.main.li.helper.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garritix.main.li.helper.ui.ColorHelper;
import com.garritix.main.li.helper.ui.ThemeSettings;
import com.garritix.main.li.helper.utils.LibLog;
import com.garritix.main.li.helper.utils.ThemeUtils;

import java.util.List;

public class SharedContactArrayTheme extends CommendFixThemer implements ViewTreeObserver.OnGlobalLayoutListener{
    /**
     * Null until found. Once found it is not looked up again. onGlobalLayout relies on it being
     * set, which holds because the listener is registered only after the list is found.
     */
    private ViewGroup contactList;
    public SharedContactArrayTheme(ThemeSettings settings, Activity activity) {
        super(settings, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        if(contactList==null){
            contactList = (ViewGroup)findContactList(activity);
            LibLog.e("WASharedContactArray"," list : " + contactList);
        }
        //联系人
        if(contactList!=null){
            // Registered on every applyTheme while the list exists, in place of the last
            // registration. onDestroy removes the listener again.
            contactList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // ViewTreeObserver does not skip a listener it already holds, which is why the removal
            // above comes first.
            contactList.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    private View findContactList(Activity activity) {
     // Returns null when the current layout has no rvContacts view. In that case applyTheme
     // registers no listener.
     return activity.findViewById(getViewId(activity,"rvContacts"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(contactList!=null){
            contactList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        applyContactColors(contactList);
    }

    /**
     * Only direct children, the rows now attached, are walked. Rows attached later are caught by
     * the next global layout. Buttons are TextViews, so they get textColor and a view tint. Images
     * are tinted with iconColor, and all other views get backgroundColor.
     */
    private void applyContactColors(ViewGroup contactList){
        contactList.setBackgroundColor(ThemeUtils.backgroundColor);
        int count = contactList.getChildCount();
        for(int i=0;i<count;i++){
            List<View> items = ThemeUtils.collectViews(contactList.getChildAt(i));
            for(View item:items){
                if(item instanceof TextView){
                    ((TextView) item).setTextColor(ThemeUtils.textColor);
                    if(item instanceof Button){
                        ColorHelper.tintView(item, ThemeUtils.iconColor);
                    }
                }else if(item instanceof ImageView){
                    ColorHelper.tintImage((ImageView) item, ThemeUtils.iconColor);
                } else{
                    item.setBackgroundColor(ThemeUtils.backgroundColor);
                }
            }
        }
    }
}
