/*
 * Requests a move of the machine to a target class, carrying either the state instance to enter or
 * null to only climb to an ancestor. apply hands both to moveTo, and equality compares both class
 * and instance.
 */
package tv.velbedex.statemachine;

import javax.annotation.Nullable;

/**
* Transition that moves to a new state.
*/
final class TransitionTo<E> implements Transition<E> {
    private final Class<? extends State> targetClass;
    private final @Nullable State<E> target;

    TransitionTo(final Class<? extends State> targetClass, final @Nullable State<E> target) {
        this.targetClass = targetClass;
        this.target = target;
    }

    @Override
    public final void apply(final StateMachine<E> stateMachine) {
        stateMachine.moveTo(targetClass, target);
    }

    @Override
    public final boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        @SuppressWarnings("unchecked")
        final TransitionTo<E> that = (TransitionTo<E>) o;

        // The target may be null, so it is compared null-safely; hashCode uses 0 for a null
        // target, which keeps it consistent with equals.
        return !(target != null ? !target.equals(that.target) : that.target != null) && targetClass.equals(that.targetClass);
    }

    @Override
    public final int hashCode() {
        return targetClass.hashCode() *31 + (target != null ? target.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Transition{" +
                "targetClass=" + targetClass +
                ", target=" + target +
                '}';
    }
}
