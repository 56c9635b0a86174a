package com.robot.main.util;

/** Marks the util classes that only hold constants (PreferenceKeys). */
public interface UtilMarker {
}
