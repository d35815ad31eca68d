package tv.velbedex.statemachine;

import com.google.common.base.Optional;

/**
 * One state of a state machine. A state can handle an event and make some changes (like sending messages to other
 * objects, or changing property values) as a result. Upon handling an event, it can also change to another state.
 */
public abstract class State<E> {

    protected State() {
    }

    /**
     * Handles an event.
     * @param event the event to handle
     * @return the transition to apply, or absent to let the parent state handle the event
     */
    protected abstract Optional<? extends Transition<E>> handle(final E event);

    /**
     * If a state wants to do any job before exiting, it can do so here.
     */
    protected void exit() {
    }

    /**
     * If a state wants to do any job while entering it, it's time.
    */
    protected void enter() {
    }

    /**
     * Return from handle to consume an event without changing state.
     */
    protected final Optional<NoTransition<E>> noTransition = Optional.of(new NoTransition<E>());
    protected final Optional<RootTransition<E>> rootState = Optional.of(new RootTransition<E>());
    /**
     * Return from handle to pass the event to the parent state.
     */
    protected final Optional<Transition<E>> noEntry = Optional.absent();

    /**
     * The instance's class becomes the target class. As moveTo requires, it must be a direct child
     * of the last common ancestor.
     */
    protected static Optional transitionTo(final State state) {
        return Optional.of(new TransitionTo(state.getClass(), state));
    }

    /**
     * Taken from the runtime class, so each subclass shows its own name.
     */
    private String stateName = getClass().getSimpleName();

    @Override
    public String toString() {
        return "State{" +
                "name='" + stateName + '\'' +
                '}';
    }
}
