package tv.velbedex.binding;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

/**
 * Holds a Bindable value. The value must not be null. Setting it to an equal value (by equals) sends no
 * notification. A new subscriber is notified of the current value right away.
 */
public final class Value<T> extends ListenerContainer<T, Listener<T>> implements Bindable<T> {
    private final ListenerDispatcher<T> dispatcher;
    /**
     * volatile so get can read without taking the lock that set and subscribe hold.
     */
    private volatile T value;

    public static <T> Value<T> of(T initValue) {
        return new Value<T>(initValue);
    }

    private Value(final T initValue) {
        this(initValue, new ListenerDispatcher<T>());
    }

    private Value(final T initValue, final ListenerDispatcher<T> dispatcher) {
        super(dispatcher);
        this.dispatcher= dispatcher;
        this.value = Preconditions.checkNotNull(initValue);
    }

    @Override
    public final synchronized Subscription subscribe(final Listener<T> listener, final @Nullable Executor executor) {
        final Subscription subscription= super.subscribe(listener, executor);
        // The new subscriber gets the current value right away. This runs under the lock, so no
        // set can slip in between registering and this first call.
        ListenerCall.dispatchTo(listener, executor, dispatcher, value);
        return subscription;
    }

    @Override
    public final synchronized void set(final T newValue) {
        Preconditions.checkNotNull(newValue);
        // The store and the dispatch happen under one lock, so synchronous listeners see values in
        // the order they were set.
        if (!Objects.equal(value, newValue)) {
            this.value = newValue;
            dispatch(newValue);
        }
    }

    @Override
    public final T get() {
        return value;
    }
}
