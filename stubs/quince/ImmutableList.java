/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince;

import java.util.List;

/** Guava's ImmutableList. */
public final class ImmutableList {
    private ImmutableList() {}

    public static <E> List<E> copyOf(Iterable<? extends E> elements) {
        return com.google.common.collect.ImmutableList.copyOf(elements);
    }
}
