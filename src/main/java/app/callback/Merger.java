/*
 * Untyped function interface whose merge method reduces three objects to one result.
 */
package app.callback;

import kotlin.Function;

public interface Merger extends Function {
    Object merge(Object first, Object second, Object third);
}
