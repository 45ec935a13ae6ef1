package unnamed;

/** Tells a synthetic constructor apart from the private one it forwards to. */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
