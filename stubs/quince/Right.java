/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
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
    public boolean a() {
        return true;
    }

    @Override
    public L b() {
        throw new IllegalStateException("a Right has no left value");
    }

    @Override
    public R c() {
        return value;
    }

    @Override
    public String toString() {
        return "Right(" + value + ")";
    }
}
