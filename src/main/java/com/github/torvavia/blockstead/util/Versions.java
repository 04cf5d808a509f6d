package com.github.torvavia.blockstead.util;

/** Comparing dotted version texts such as {@code 5.5.85}. */
public final class Versions {

    private Versions() {
    }

    /**
     * Negative, zero or positive as a is older than, the same as or newer than b. Parts are
     * compared as numbers ("5.10" is newer than "5.9"); a missing part counts as 0, and only the
     * leading digits of a part count, so "5.5.90-SNAPSHOT" reads as 5.5.90.
     */
    public static int compare(String a, String b) {
        String[] left = a.trim().split("\\.");
        String[] right = b.trim().split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int result = compareNumbers(digits(left, i), digits(right, i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /** The leading digits of part i without leading zeros; empty for a missing part or none. */
    private static String digits(String[] parts, int i) {
        String part = i < parts.length ? parts[i] : "";
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return part.substring(0, end).replaceFirst("^0+", "");
    }

    /** Compares digit texts of any length: the longer one is larger, else the first difference. */
    private static int compareNumbers(String x, String y) {
        return x.length() != y.length() ? Integer.compare(x.length(), y.length()) : x.compareTo(y);
    }
}
