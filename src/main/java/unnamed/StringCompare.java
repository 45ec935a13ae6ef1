package unnamed;

public final class StringCompare {
    private StringCompare() {
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean equalsExact(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
