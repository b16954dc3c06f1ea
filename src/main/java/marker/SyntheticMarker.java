package marker;

/**
 * Marks the public Delegate constructor of numeric.Mapper; never instantiated.
 */
public final class SyntheticMarker {
    private SyntheticMarker() {
    }
}
