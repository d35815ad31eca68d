/* Stand-in for the few types of its own of quince, a renamed build of Guava (it can't be had here): only what the player SDK calls. The SDK takes the rest from Guava itself. */
package quince;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Iterables of quince's own. */
public final class MoreIterables {
    private MoreIterables() {}

    /** The pairs of the elements at the same places, as long as both have one. */
    public static <A, B> Iterable<Pair<A, B>> zip(Iterable<A> first, Iterable<B> second) {
        List<Pair<A, B>> pairs = new ArrayList<>();
        Iterator<A> a = first.iterator();
        Iterator<B> b = second.iterator();
        while (a.hasNext() && b.hasNext()) {
            pairs.add(Pair.of(a.next(), b.next()));
        }
        return pairs;
    }
}
