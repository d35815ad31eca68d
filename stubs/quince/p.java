/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/** Immutable maps (ImmutableMap.of and its builder). */
public final class p {
    private p() {}

    public static <K, V> Map<K, V> a(K key, V value) {
        return ImmutableMap.of(key, value);
    }

    /** ImmutableMap.Builder: a(K, V) puts, a() builds. */
    public static final class a_2<K, V> {
        private final ImmutableMap.Builder<K, V> builder = ImmutableMap.builder();

        public a_2<K, V> a(K key, V value) {
            builder.put(key, value);
            return this;
        }

        public Map<K, V> a() {
            return builder.build();
        }
    }
}
