/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince;

import java.io.Serializable;

/** An optional value (Guava's Optional). */
public final class Optional<T> implements Serializable {
    private static final Optional<Object> ABSENT = new Optional<>(com.google.common.base.Optional.absent());

    private final com.google.common.base.Optional<T> value;

    private Optional(com.google.common.base.Optional<T> value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> absent() {
        return (Optional<T>) ABSENT;
    }

    public static <T> Optional<T> of(T reference) {
        return new Optional<>(com.google.common.base.Optional.of(reference));
    }

    public static <T> Optional<T> fromNullable(T reference) {
        return reference == null ? Optional.<T>absent() : of(reference);
    }

    public boolean isPresent() {
        return value.isPresent();
    }

    public T get() {
        return value.get();
    }

    public T or(T defaultValue) {
        return value.or(defaultValue);
    }

    @SuppressWarnings("unchecked")
    public Optional<T> or(Optional<? extends T> secondChoice) {
        return isPresent() ? this : (Optional<T>) secondChoice;
    }

    public T orNull() {
        return value.orNull();
    }

    public <V> Optional<V> transform(final e<? super T, V> function) {
        return isPresent() ? of(function.a(get())) : Optional.<V>absent();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Optional && value.equals(((Optional<?>) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
