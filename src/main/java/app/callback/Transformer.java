package app.callback;

import function.BaseMarker;

/**
 * Maps one input object to one output object.
 */
public interface Transformer extends BaseMarker {
    Object transform(Object input);
}
