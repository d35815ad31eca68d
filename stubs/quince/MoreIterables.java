/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Iterables of quince's own: zip, and all but the first n. */
public final class g {
    private g() {}

    /** The pairs of the elements at the same places, as long as both have one. */
    public static <A, B> Iterable<Pair<A, B>> a(Iterable<A> first, Iterable<B> second) {
        List<Pair<A, B>> pairs = new ArrayList<>();
        Iterator<A> a = first.iterator();
        Iterator<B> b = second.iterator();
        while (a.hasNext() && b.hasNext()) {
            pairs.add(Pair.a(a.next(), b.next()));
        }
        return pairs;
    }

    /** The elements after the first n (Iterables.skip). */
    public static <T> Iterable<T> a(int n, Iterable<T> elements) {
        return Iterables.skip(elements, n);
    }
}
