/*
 * Collects the subscriptions made through it and cancels them together. Both methods lock the
 * group, and unsubscribe clears the list, so the group can be filled again and a repeated call
 * does nothing.
 */
package tv.velbedex.binding;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A container for subscriptions, that can be all unsubscribed together.
 */
public final class SubscriptionGroup implements Subscription {
    private final List<Subscription> subscriptions= new ArrayList<Subscription>();

    public final synchronized <T> void subscribe(final Bindable<T> bindable, final Listener<T> listener, final Executor executor) {
        subscriptions.add(bindable.subscribe(listener, executor));
    }

    @Override
    public final synchronized void unsubscribe() {
        for (final Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
    }
}
