/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** Immutable lists (ImmutableList.copyOf and its builder). */
public final class o {
    private o() {}

    public static <E> List<E> a(E[] elements) {
        return ImmutableList.copyOf(elements);
    }

    public static <E> List<E> a(Collection<? extends E> elements) {
        return ImmutableList.copyOf(elements);
    }

    public static <E> List<E> a(Iterator<? extends E> elements) {
        return ImmutableList.copyOf(elements);
    }

    /** ImmutableList.Builder: a(E) adds, a(Iterable) adds all, a() builds. */
    public static final class a_2<E> {
        private final ImmutableList.Builder<E> builder = ImmutableList.builder();

        public a_2<E> a(E element) {
            builder.add(element);
            return this;
        }

        public a_2<E> a(Iterable<? extends E> elements) {
            builder.addAll(elements);
            return this;
        }

        public List<E> a() {
            return builder.build();
        }
    }
}
