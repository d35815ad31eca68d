/*
 * Bundles a listener with its optional executor and dispatcher so ListenerContainer can store a
 * subscription and replay each notification later; dispatchTo performs one delivery, either inline
 * or through the executor.
 */
package tv.velbedex.binding;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;

/**
 * An encapsulation for a call of a listener.
 */
public final class ListenerCall<T, L> {
    /**
     * These fields are package-private so ListenerContainer.dispatch can read them directly;
     * equals is not overridden, so each instance is distinct in a set even when two hold the same
     * listener.
     */
    final L listener;
    final Executor executor;
    final Dispatcher<T, L> dispatcher;

    public static <T, L> ListenerCall<T, L> of(final L listener, final @Nullable Executor executor, final Dispatcher<T, L> dispatcher) {
        return new ListenerCall<T, L>(listener, executor, dispatcher);
    }

    private ListenerCall(final L listener, final @Nullable Executor executor, final Dispatcher<T, L> dispatcher) {
        this.listener = listener;
        this.executor = executor;
        this.dispatcher = dispatcher;
    }

    public static <T, L> void dispatchTo(final L listener, final @Nullable Executor executor, final Dispatcher<T, L> dispatcher, final T newValue) {
        if (executor == null) {
            dispatcher.dispatch(listener, newValue);
        } else {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    dispatcher.dispatch(listener, newValue);
                }
            });
        }
    }

}
