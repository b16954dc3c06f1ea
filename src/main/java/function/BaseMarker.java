package function;

/**
 * Common marker of the callback types; it has no methods.
 */
public interface BaseMarker {
}
