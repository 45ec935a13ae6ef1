package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ListSlices {
    private ListSlices() {
    }

    /** A copy of the first count items, or of all when there are fewer. */
    public static <T> List<T> take(List<T> items, int count) {
        return new ArrayList<>(items.subList(0, Math.min(count, items.size())));
    }
}
