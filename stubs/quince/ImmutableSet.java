/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince;

import java.util.Collection;
import java.util.Set;

/** Guava's ImmutableSet, with its builder. */
public final class ImmutableSet {
    private ImmutableSet() {}

    public static <E> Set<E> copyOf(Collection<? extends E> elements) {
        return com.google.common.collect.ImmutableSet.copyOf(elements);
    }

    /** The set of the elements given. */
    @SafeVarargs
    public static <E> Set<E> of(E... elements) {
        return com.google.common.collect.ImmutableSet.copyOf(elements);
    }

    public static final class Builder<E> {
        private final com.google.common.collect.ImmutableSet.Builder<E> builder = com.google.common.collect.ImmutableSet.builder();

        public Builder<E> add(E element) {
            builder.add(element);
            return this;
        }

        public Set<E> build() {
            return builder.build();
        }
    }
}
