/* Stand-in for the few types of its own of quince, a renamed build of Guava (it can't be had here): only what the player SDK calls. The SDK takes the rest from Guava itself. */
package quince;

import com.google.common.base.Objects;

/** Two values. */
public final class Pair<A, B> {
    private final A first;
    private final B second;

    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }

    public A first() {
        return first;
    }

    public B second() {
        return second;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Pair && Objects.equal(first, ((Pair<?, ?>) other).first)
                && Objects.equal(second, ((Pair<?, ?>) other).second);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
