/*
 * Keeps an insertion-ordered set of listener calls and pushes each new value to all of them
 * through ListenerCall.dispatchTo. Subscribing adds an entry under the set's lock and returns a
 * subscription whose unsubscribe removes that same entry. dispatch walks a snapshot while holding
 * the lock and refuses to nest. A system property switches subscriptions to a variant that
 * reports, once garbage collected, any listener that was never unsubscribed.
 */
package tv.velbedex.binding;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Preconditions;

/**
 * Base class for bindables. It manages a listener list, and dispatches a call to all listeners on value changes.
 */
abstract class ListenerContainer<T, L> {
    static final Logger log= LoggerFactory.getLogger(ListenerContainer.class);
    /**
     * Read once at class load; Boolean.valueOf accepts "true" in any letter case, and any other
     * value keeps the check off.
     */
    private final static boolean checkUnsubscribe = Boolean.valueOf(System.getProperty(ListenerContainer.class.getName() + ".checkUnsubscribe", "false"));

    /**
     * Guarded by the listeners lock. Synchronous listeners run inside that lock, so a set made
     * from within one reaches dispatch on the same thread and fails the check instead of
     * recursing.
     */
    private boolean dispatching;

    private final LinkedHashSet<ListenerCall<T, L>> listeners= new LinkedHashSet<ListenerCall<T, L>>();

    private final Dispatcher<T, L> dispatcher;

    ListenerContainer(final Dispatcher<T, L> dispatcher) {
        this.dispatcher=dispatcher;
    }

    public Subscription subscribe(final L listener, final @Nullable Executor executor) {
        final ListenerCall<T, L> listenerCall = ListenerCall.of(Preconditions.checkNotNull(listener), executor, dispatcher);
        synchronized(listeners) {
            listeners.add(listenerCall);
        }
        return (checkUnsubscribe ? new CheckedSubscription(listenerCall): new ListenerSubscription(listenerCall));
    }

    protected final void dispatch(final T newValue) {
        synchronized (listeners) {
            Preconditions.checkState(!dispatching, "You can't generate a notification inside a notification");
            dispatching = true;
            try {
                // A copy is walked, so a listener may subscribe or unsubscribe inside its call.
                for (ListenerCall<T, L> listener: new ArrayList<ListenerCall<T, L>>(listeners)) {
                    ListenerCall.dispatchTo(listener.listener, listener.executor, listener.dispatcher, newValue);
                }
            } finally {
                dispatching = false;
            }
        }
    }

    class ListenerSubscription implements Subscription {
        private final ListenerCall<T, L> listener;
        public ListenerSubscription(final ListenerCall<T, L> listener) {
            this.listener=listener;
            outer= ListenerContainer.this;
        }

        private ListenerContainer outer;

        @Override
        public final void unsubscribe() {
            synchronized (outer.listeners) {
                // A second unsubscribe of the same subscription finds no entry and throws
                // IllegalArgumentException.
                Preconditions.checkArgument(outer.listeners.contains(listener),
                        "listener %s is not subscribed to %s", listener.listener, outer);
                outer.listeners.remove(listener);
            }
        }
    }

    /**
    * This check is used to detect memory leaks, and to report them.
    */
    final class CheckedSubscription extends ListenerSubscription {
        /**
         * Created together with the subscription, so its stack trace records where subscribe was
         * called.
         */
        private final IllegalStateException creationSite = new IllegalStateException("Listener was not unsubscribed. It was subscribed at: ");

        public CheckedSubscription(final ListenerCall<T, L> listener) {
            super(listener);
        }

        @Override
        protected final void finalize() throws Throwable {
            try {
                // The JVM drops an exception thrown from a finalizer, so a fresh thread throws it
                // instead and the trace reaches the uncaught exception handler.
                if (listeners.contains(super.listener)) {
                    new Thread() {
                        @Override
                        public final void run() {
                            throw new RuntimeException(creationSite);
                        }
                    }.start();
                }
            } finally {
                super.finalize();
            }
        }
    }
}
