/* Stand-in for the few types of its own of quince, a renamed build of Guava (it can't be had here): only what the player SDK calls. The SDK takes the rest from Guava itself. */
package quince;

public final class Right<L, R> extends Either<L, R> {
    private final R value;

    private Right(R value) {
        this.value = value;
    }

    public static <L, R> Either<L, R> of(R value) {
        return new Right<>(value);
    }

    @Override
    public boolean isRight() {
        return true;
    }

    @Override
    public L left() {
        throw new IllegalStateException("a Right has no left value");
    }

    @Override
    public R right() {
        return value;
    }

    @Override
    public String toString() {
        return "Right(" + value + ")";
    }
}
