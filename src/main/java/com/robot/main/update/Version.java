/*
 * Dotted numeric version that is checked at construction and compared part by part as integers.
 * equals and hashCode follow that comparison, so versions differing only in trailing zero parts
 * are equal.
 */
package com.robot.main.update;

import android.text.TextUtils;

public class Version implements Comparable {

	private String version;

	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException when given anything other than a Version.
		Version obj = (Version) o;
		return compareVersion(obj);
	}


	public final String getVersion() {
		return version;
	}

	/**
	 * 传参格式为 x.x.x 且 x 为 int
	 * @param version 1.1.1
	 */
	public Version(String version) {
		if (TextUtils.isEmpty(version)) {
			throw new IllegalArgumentException("Version can not be null");
		}
		// Accepts digit groups separated by single dots, such as "1.10.2", and rejects "v1",
		// "1..2" and "1.2-beta". A part beyond int range still passes here, but parseInt throws on
		// it later.
		if (!version.matches("[0-9]+(\\.[0-9]+)*")) {
			throw new IllegalArgumentException("Invalid version format");
		}
		this.version = version;
	}

	public int compareVersion(Version version2) {
		if (version2 == null) {
			// A null argument counts as older.
			return 1;
		}
		String[] versionArray1 = this.getVersion().split("\\.");
		String[] versionArray2 = version2.getVersion().split("\\.");
		int maxLength = Math.max(versionArray1.length, versionArray2.length);
		// missing parts count as 0
		for (int idx = 0; idx < maxLength; idx++) {
			int part1 = idx < versionArray1.length ? Integer.parseInt(versionArray1[idx]) : 0;
			int part2 = idx < versionArray2.length ? Integer.parseInt(versionArray2[idx]) : 0;
			// Parts compare as numbers: 1.10 against 1.9 gives 10 > 9, so the result is 1, where a
			// string comparison would rank 1.9 higher.
			if (part1 < part2) {
				return -1;
			}
			if (part1 > part2) {
				return 1;
			}
		}
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		return compareVersion((Version) obj) == 0;
	}

	@Override
	public int hashCode() {
		// Folded from the last part on, so trailing zero parts add nothing: 1.2 and 1.2.0, equal
		// by equals, share a hash.
		String[] parts = version.split("\\.");
		int hash = 0;
		for (int idx = parts.length - 1; idx >= 0; idx--) {
			hash = 31 * hash + Integer.parseInt(parts[idx]);
		}
		return hash;
	}
}
