package tv.velbedex.binding;

/**
 * Responsible for dispatching a notification to a listener.
 */
public interface Dispatcher<T, L> {
    /**
     * Called on the dispatching thread, or on the listener's executor if one was given.
     */
    void dispatch(L listener, T newValue);
}
