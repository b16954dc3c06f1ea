package app.callback;

import function.BaseMarker;

/**
 * Produces one result from three input objects.
 */
public interface Merger extends BaseMarker {
    Object merge(Object first, Object second, Object third);
}
