/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince;

/** Guava's Enums. */
public final class Enums {
    private Enums() {}

    /** The constant of that name, if the enum has one. */
    public static <T extends Enum<T>> Optional<T> getIfPresent(Class<T> enumClass, String value) {
        return Optional.fromNullable(com.google.common.base.Enums.getIfPresent(enumClass, value).orNull());
    }
}
