package tv.velbedex.ums;

/**
 * Module data callback.
 *
 * @param <T> the type of the module data
 */
public interface ModuleCallback<T extends InboundUmsMessage.ModuleInfo> {

    /**
     * Indicates that current callback state is no longer valid. Listener should reset to initial state.
     */
    void onClear();

    /**
     * Delivers module data to listener
     */
    void onModule(T moduleInfo);
}
