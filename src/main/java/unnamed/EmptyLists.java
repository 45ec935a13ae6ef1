package unnamed;

import java.util.Collections;
import java.util.List;

public final class EmptyLists {
    @SuppressWarnings("rawtypes")
    public static final List EMPTY = Collections.EMPTY_LIST;

    private EmptyLists() {
    }
}
