package app.callback;

import function.BaseMarker;

/**
 * Marker type with no methods of its own.
 */
public interface FiveArgCallback extends BaseMarker {
}
