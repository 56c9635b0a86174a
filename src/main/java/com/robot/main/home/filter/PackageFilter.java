/*
 * Base for package filters: stores the package names passed in, with duplicates collapsed by the
 * set, and leaves the acceptance test to subclasses.
 */
package com.robot.main.home.filter;

import android.content.pm.PackageInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class PackageFilter {
    private final Set<String> packageNames = new HashSet<>();

    public PackageFilter(String... packageNames) {
        Collections.addAll(this.packageNames, packageNames);
    }

    public abstract boolean accepts(PackageInfo packageInfo);
}
