/*
 * Fixed build constants for a non-debuggable release build with no flavor, plus the package name,
 * version code and version name.
 */
package com.robot.main;

public final class AppBuildInfo {

    /** Whether the build type is debuggable */
  public static final boolean isDebuggable = false;
  public static final String packageName = "com.garritix.robot";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 1219;
  public static final String versionName = "1.0.5.1";
}
