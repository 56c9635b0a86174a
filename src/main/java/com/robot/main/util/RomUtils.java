package com.robot.main.util;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * util for rom
 */
public class RomUtils {

  private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
  private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
  private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";

  /**
   * 是否有虚拟按键栏
   * @return true if has smart bar
   */
  public static boolean hasSmartBar() {
    // The firmware's Build.hasSmartBar is invoked for its answer. A missing method gives false.
    try {
      // 新型号可用反射调用Build.hasSmartBar()
      Method method = Build.class.getMethod("hasSmartBar");
      return (Boolean) method.invoke(null);
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * 是否为小米手机
   * @return true if is miui rom
   */
  public static boolean isMiui() {
    try {
      PropertyReader reader = PropertyReader.getInstance();
      // Any one of the three properties being present counts as a match. The null default means
      // absent.
      return reader.getProperty(MIUI_VERSION_CODE_PROP, null) != null
          ||  reader.getProperty(MIUI_VERSION_NAME_PROP, null) != null
          ||  reader.getProperty(MIUI_STORAGE_PROP, null) != null;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * 是否为华为手机
   */
  public static boolean isHuawei() {
    // Manufacturer and brand are compared case-insensitively first. The "" default makes
    // startsWith false when the property is absent.
    try {
      if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")
          || Build.BRAND.equalsIgnoreCase("Huawei")) return true;

      PropertyReader reader = PropertyReader.getInstance();

      String emui = reader.getProperty("ro.build.version.emui", "");

      return emui.startsWith("EmotionUI");
    } catch (Exception e) {
      return false;
    }
  }

}
