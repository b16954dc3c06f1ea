package app.callback;

import function.BaseMarker;

/**
 * Supplies a value on demand, with no input.
 */
public interface Provider extends BaseMarker {
    Object get();
}
