package tv.velbedex.binding;

/**
 * Means a subscription to a change of a Bindable value. You can remove (or unsubscribe, what is the same) from the
 * subscription list with this object.
 *
 * Remember, that this object already holds a refence to the listener. It will be necessary to explicitly remove to get
 * the listener garbage collected.
 */
public interface Subscription {
    /**
     * Stops notifications to the listener. For ListenerContainer subscriptions, a second call
     * throws IllegalArgumentException.
     */
    void unsubscribe();
}
