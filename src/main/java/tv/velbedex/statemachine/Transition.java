package tv.velbedex.statemachine;

/**
 * A state change requested by a state. It is only a request, so the machine can perform some validations before it
 * actually enters into a new state.
 */
public interface Transition<E> {
    /**
     * Runs inside StateMachine.handle, where nested handle calls are rejected.
     */
    void apply(StateMachine<E> stateMachine);
}
