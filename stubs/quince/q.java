/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/** Immutable sets (ImmutableSet.copyOf and of). */
public final class q {
    private q() {}

    public static <E> Set<E> a(E[] elements) {
        return ImmutableSet.copyOf(elements);
    }

    public static <E> Set<E> a(Collection<? extends E> elements) {
        return ImmutableSet.copyOf(elements);
    }

    public static <E> Set<E> a(Iterator<? extends E> elements) {
        return ImmutableSet.copyOf(elements);
    }

    @SafeVarargs
    public static <E> Set<E> b(E... elements) {
        return ImmutableSet.copyOf(elements);
    }
}
