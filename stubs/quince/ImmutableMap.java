/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince;

import java.util.Map;

/** Guava's ImmutableMap, with its builder. */
public final class ImmutableMap {
    private ImmutableMap() {}

    public static <K, V> Map<K, V> copyOf(Map<? extends K, ? extends V> map) {
        return com.google.common.collect.ImmutableMap.copyOf(map);
    }

    public static final class Builder<K, V> {
        private final com.google.common.collect.ImmutableMap.Builder<K, V> builder = com.google.common.collect.ImmutableMap.builder();

        public Builder<K, V> put(K key, V value) {
            builder.put(key, value);
            return this;
        }

        public Map<K, V> build() {
            return builder.build();
        }
    }
}
