/*
 * Holds fixed build identifiers as constants: a version label and number.
 */
package com.garritix.main.core;

public class BuildInfo {
    public static final String buildVersion = "Build-822-03";
    public static final int buildNumber = 8220003;
}
