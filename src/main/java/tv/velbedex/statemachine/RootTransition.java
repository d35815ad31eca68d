package tv.velbedex.statemachine;

/**
 * Transition that leaves every state, back to the machine's root.
 */
final class RootTransition<E> implements Transition<E> {
    @Override
    public final void apply(final StateMachine<E> stateMachine) {
        stateMachine.moveTo(StateMachine.RootState.class, null);
    }

    @Override
    public final String toString() {
        return "RootTransition";
    }
}
