package tv.velbedex.binding;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;

/**
 * A value that can be updated, or referenced.
 */
public interface Bindable<T> {
    /**
     * Updates the value of the Bindable. It's up to the implementation to determine whether a change is
     * propagated, or not when calling this method with the same value more than once.
     * @param newValue the new value of the bindable.
     */
    void set(T newValue);

    /**
     * Immediately returns the current value of this bindable.
     * @return the current value of the bindable.
     */
    T get();

    /**
     * Subscribes a listener, that will be called in case of a change, in a (possibly) asynchronous way.
     * @param listener the listener to be notified about the changes.
     * @param executor an executor which will be used for notification, or null, to disable asynchronous notifications.
     * @return a subscription object that holds a reference to the listener. Remember to call unsubscribe in order to
     * prevent memory leaks.
     */
    Subscription subscribe(Listener<T> listener, @Nullable Executor executor);

}
