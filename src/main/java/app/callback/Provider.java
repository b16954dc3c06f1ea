/*
 * Untyped function interface whose get method yields an object from no arguments.
 */
package app.callback;

import kotlin.Function;

public interface Provider extends Function {
    Object get();
}
