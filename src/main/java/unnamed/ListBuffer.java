package unnamed;

import java.util.ArrayList;

/** A list being filled, made read-only by ListBuffers.build. */
public final class ListBuffer extends ArrayList<Object> {
}
