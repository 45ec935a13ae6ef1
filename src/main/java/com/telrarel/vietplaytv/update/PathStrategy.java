package com.telrarel.vietplaytv.update;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** A file provider's roots, by the name each takes in content URIs, and its authority. */
public final class PathStrategy {
    public final String authority;
    public final Map<String, File> roots = new HashMap<>();

    public PathStrategy(String authority) {
        this.authority = authority;
    }
}
