/*
 * Named symbol constants for use as sentinel values.
 */
package flow;

import kotlinx.coroutines.internal.Symbol;

public final class Markers {
    public static final Symbol NULL = new Symbol("NULL");
    public static final Symbol UNINITIALIZED = new Symbol("UNINITIALIZED");
    public static final Symbol DONE = new Symbol("DONE");
}
