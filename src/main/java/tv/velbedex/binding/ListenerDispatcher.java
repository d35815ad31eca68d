package tv.velbedex.binding;

/**
 * A very simple dispatcher that calls the onChange method.
 */
public final class ListenerDispatcher<T> implements Dispatcher<T, Listener<T>> {
    @Override
    public final void dispatch(final Listener<T> listener, final T newValue) {
        // Runs on whatever thread the executor choice in ListenerCall leads to.
        listener.onChange(newValue);
    }
}
