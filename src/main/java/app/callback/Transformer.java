/*
 * Untyped function interface whose transform method maps one object to one result.
 */
package app.callback;

import kotlin.Function;

public interface Transformer extends Function {
    Object transform(Object input);
}
