/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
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
    public boolean a() {
        return false;
    }

    @Override
    public L b() {
        return value;
    }

    @Override
    public R c() {
        throw new IllegalStateException("a Left has no right value");
    }

    @Override
    public String toString() {
        return "Left(" + value + ")";
    }
}
