package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class StringSearch {
    private StringSearch() {
    }

    /** Drops leading and trailing characters up to and including the space. */
    public static CharSequence trim(CharSequence text) {
        return text.toString().trim();
    }

    /**
     * Splits at each delimiter, the earliest first. A positive limit caps the number of parts, the
     * last taking the rest; 0 means no limit. Empty parts are kept.
     */
    public static List<String> split(CharSequence text, String[] delimiters, int limit) {
        String s = text.toString();
        List<String> parts = new ArrayList<>();
        int start = 0;
        while (limit <= 0 || parts.size() < limit - 1) {
            int at = -1;
            String found = null;
            for (String d : delimiters) {
                int i = s.indexOf(d, start);
                if (i >= 0 && (at < 0 || i < at)) {
                    at = i;
                    found = d;
                }
            }
            if (found == null) {
                break;
            }
            parts.add(s.substring(start, at));
            start = at + found.length();
        }
        parts.add(s.substring(start));
        return parts;
    }

    /** The text after the first delimiter, or the whole text when it has none. */
    public static String substringAfter(String text, String delimiter) {
        int i = text.indexOf(delimiter);
        return i < 0 ? text : text.substring(i + delimiter.length());
    }

    public static int indexOf(String text, int fromIndex, String needle) {
        return text.indexOf(needle, fromIndex);
    }

    public static boolean contains(String text, String needle) {
        return text.contains(needle);
    }
}
