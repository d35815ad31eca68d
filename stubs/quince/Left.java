/* Stand-in for the few types of its own of quince, a renamed build of Guava (it can't be had here): only what the player SDK calls. The SDK takes the rest from Guava itself. */
package quince;

public final class Left<L, R> extends Either<L, R> {
    private final L value;

    private Left(L value) {
        this.value = value;
    }

    public static <L, R> Either<L, R> of(L value) {
        return new Left<>(value);
    }

    @Override
    public boolean isRight() {
        return false;
    }

    @Override
    public L left() {
        return value;
    }

    @Override
    public R right() {
        throw new IllegalStateException("a Left has no right value");
    }

    @Override
    public String toString() {
        return "Left(" + value + ")";
    }
}
