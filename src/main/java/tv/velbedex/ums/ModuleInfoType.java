/*
 * Keeps a registry of module descriptors, each pairing a module name with the
 * InboundUmsMessage.ModuleInfo subclass used for that module's data, and lets callers look one up
 * by name with find. Each constructor call appends itself to the shared registry, so every
 * constant below and the unnamed ageLock entry become findable. The constructor is private and
 * runs only during class initialization, so the list is complete before any static method, find
 * included, can run.
 */
package tv.velbedex.ums;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.google.common.base.Optional;

/**
 * Module data type descriptor.
 *
 * @param <T> expected message type
 */
public final class ModuleInfoType<T extends InboundUmsMessage.ModuleInfo> {

    /**
     * Must stay declared before the constants: static initializers run in textual order, and each
     * constructor adds to this list, which would still be null if declared later.
     */
    private static final List<ModuleInfoType<?>> registry = new ArrayList<ModuleInfoType<?>>();

    @SuppressWarnings("unchecked")
    public static Optional<? extends ModuleInfoType<?>> find(String moduleName) {

        // Linear scan in registration order, matching names without regard to case, so "STREAM"
        // finds STREAM; an unknown name yields absent.
        for (ModuleInfoType moduleInfoType : registry) {
            // The raw loop variable loses the wildcard type, hence the explicit type witness and
            // the suppressed unchecked warning.
            if (moduleInfoType.name.equalsIgnoreCase(moduleName)) return Optional.<ModuleInfoType<?>>of(moduleInfoType);
        }

        return Optional.absent();
    }

    public final static ModuleInfoType<InboundUmsMessage.CdnConfigModule> CDN_CONFIG =
            new ModuleInfoType<InboundUmsMessage.CdnConfigModule>("cdnConfig", InboundUmsMessage.CdnConfigModule.class);

    public final static ModuleInfoType<InboundUmsMessage.StreamModule> STREAM =
            new ModuleInfoType<InboundUmsMessage.StreamModule>("stream", InboundUmsMessage.StreamModule.class);

    public final static ModuleInfoType<InboundUmsMessage.AllViewersModule> ALL_VIEWERS =
            new ModuleInfoType<InboundUmsMessage.AllViewersModule>("allViewers", InboundUmsMessage.AllViewersModule.class);

    public final static ModuleInfoType<InboundUmsMessage.ViewersModule> VIEWERS =
            new ModuleInfoType<InboundUmsMessage.ViewersModule>("viewers", InboundUmsMessage.ViewersModule.class);

    public final static ModuleInfoType<InboundUmsMessage.LogoModule> LOGO =
            new ModuleInfoType<InboundUmsMessage.LogoModule>("logo", InboundUmsMessage.LogoModule.class);

    public final static ModuleInfoType<InboundUmsMessage.MetaModule> META =
            new ModuleInfoType<InboundUmsMessage.MetaModule>("meta", InboundUmsMessage.MetaModule.class);

    static {
        // registered for lookup by name only
        new ModuleInfoType<InboundUmsMessage.AgeLockModule>("ageLock", InboundUmsMessage.AgeLockModule.class);
    }

    public final static ModuleInfoType<InboundUmsMessage.ChatModule> CHAT =
            new ModuleInfoType<InboundUmsMessage.ChatModule>("chat", InboundUmsMessage.ChatModule.class);

    public final static ModuleInfoType<InboundUmsMessage.BroadcastStartTimeModule> BROADCAST_START_TIME =
            new ModuleInfoType<InboundUmsMessage.BroadcastStartTimeModule>("wentOnlineInUnixTs", InboundUmsMessage.BroadcastStartTimeModule.class);

    private final String name;
    public final Class<T> moduleClass;

    private ModuleInfoType(String name, Class<T> moduleClass) {

        this.name = name;
        this.moduleClass = moduleClass;

        registry.add(this);
    }

    @Override public final boolean equals(@Nullable Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        ModuleInfoType<?> that = (ModuleInfoType<?>) o;

        // Unlike find, this comparison is case-sensitive on the name.
        return moduleClass.equals(that.moduleClass) && name.equals(that.name);
    }

    @Override public final int hashCode() {
        return name.hashCode() * 31 + moduleClass.hashCode();
    }

    @Override public final String toString() {
        // For example, CDN_CONFIG prints as ModuleInfoType.cdnConfig.
        return "ModuleInfoType." + name;
    }
}
