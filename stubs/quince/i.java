/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince;

import com.google.common.collect.Lists;

import java.util.List;

/** Lists. */
public final class i {
    private i() {}

    /** A new list of the elements (newArrayList). */
    public static <E> List<E> a(Iterable<? extends E> elements) {
        return Lists.newArrayList(elements);
    }
}
