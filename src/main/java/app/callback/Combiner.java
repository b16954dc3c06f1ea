/*
 * Untyped function interface whose combine method reduces two objects to one result.
 */
package app.callback;

import kotlin.Function;

public interface Combiner extends Function {
    Object combine(Object first, Object second);
}
