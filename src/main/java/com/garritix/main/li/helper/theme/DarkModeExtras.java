/*
 * Holds a shared key and helpers for passing a dark-mode on/off flag in a Bundle, plus an exact
 * package-name check.
 */
package com.garritix.main.li.helper.theme;

import android.os.Bundle;

public class DarkModeExtras {

    public static String darkModeKey = "KEY_HAS_OPEN_DATKMODULE";
    public static boolean darkModeOpened = false;

    public static Bundle createDarkModeBundle(boolean isOpen){
        Bundle bundle = new Bundle();
        bundle.putBoolean(darkModeKey , isOpen);
        return bundle;
    }

    /**
     * Returns false when the key is absent; a null bundle throws.
     */
    public static boolean readDarkModeFlag(Bundle bundle){
        return bundle.getBoolean( darkModeKey , false);
    }
    /**
     * 判断暗黑模式是否适用于当前APP的包名
     */
    public static boolean isWhatsAppPackage(String packageName){
        // The match is exact and case-sensitive, and a null argument gives false because equals is
        // called on the literal.
        if("com.whatsapp".equals(packageName)){
            return true;
        }
        return false;
    }
}
