package tv.velbedex.binding;

/**
 * Called when a Bindable changes.
 */
public interface Listener<T> {
    /**
     * The parameter will be the new value of the Bindable.
     * @param newValue new value of the bindable.
     */
    void onChange(T newValue);
}
