package tv.velbedex.statemachine;

import javax.annotation.Nullable;

/**
 * Just a special type for no transition. All instances of this class are equal.
 */
final class NoTransition<E> implements Transition<E> {
    @Override
    public final boolean equals(final @Nullable Object o) {
        // Any two NoTransition instances are equal, which matches the class-based hashCode.
        return this == o || !(o == null || getClass() != o.getClass());
    }

    @Override
    public final int hashCode() {
        return NoTransition.class.getName().hashCode();
    }

    /**
     * Applying it changes nothing, so the machine stays in its current state.
     */
    @Override
    public final void apply(final StateMachine<E> stateMachine) {
    }

    @Override
    public final String toString() {
        return "NoTransition";
    }
}
