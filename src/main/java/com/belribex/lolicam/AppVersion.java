package com.belribex.lolicam;

/**
 * A dotted version name such as "1.2.10", compared part by part as numbers, so "1.2.10" is newer
 * than "1.2.9". A missing part counts as 0 and a part that is not a number as 0.
 */
public class AppVersion implements Comparable<AppVersion> {
    public final String[] parts;

    public AppVersion(String version) {
        parts = version == null ? new String[0] : version.trim().split("\\.");
    }

    public static int partAt(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[index].replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int compareTo(AppVersion other) {
        int count = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < count; i++) {
            int a = partAt(parts, i);
            int b = partAt(other.parts, i);
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }
}
