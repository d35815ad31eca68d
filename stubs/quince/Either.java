/* Stand-in for the few types of its own of quince, a renamed build of Guava (it can't be had here): only what the player SDK calls. The SDK takes the rest from Guava itself. */
package quince;

/** A left (by convention a failure) or a right value. */
public abstract class Either<L, R> {
    Either() {}

    public abstract boolean isRight();

    /** The left value. */
    public abstract L left();

    /** The right value. */
    public abstract R right();
}
