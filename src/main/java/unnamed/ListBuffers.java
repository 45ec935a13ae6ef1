package unnamed;

import java.util.Collections;
import java.util.List;

public final class ListBuffers {
    private ListBuffers() {
    }

    public static ListBuffer create() {
        return new ListBuffer();
    }

    @SuppressWarnings("rawtypes")
    public static List build(ListBuffer buffer) {
        return Collections.unmodifiableList(buffer);
    }
}
