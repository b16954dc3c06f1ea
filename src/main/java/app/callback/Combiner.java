package app.callback;

import function.BaseMarker;

/**
 * Produces one result from two input objects.
 */
public interface Combiner extends BaseMarker {
    Object combine(Object first, Object second);
}
