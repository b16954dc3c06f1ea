/*
 * Marker interface over kotlin.Function that declares no method of its own.
 */
package app.callback;

import kotlin.Function;

public interface TwentyOneArgCallback extends Function {
}
