package app.callback;

import function.BaseMarker;

/**
 * Marker type with no methods of its own.
 */
public interface EightArgCallback extends BaseMarker {
}
