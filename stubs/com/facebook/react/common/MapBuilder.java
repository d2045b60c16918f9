// Stand-in for React Native's MapBuilder: short ways to make the maps managers export.
package com.facebook.react.common;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    public static <K, V> HashMap<K, V> of() {
        return new HashMap<>();
    }

    public static <K, V> HashMap<K, V> of(K k1, V v1) {
        HashMap<K, V> map = of();
        map.put(k1, v1);
        return map;
    }

    public static <K, V> Builder<K, V> builder() {
        return new Builder<>();
    }

    public static final class Builder<K, V> {
        private final Map<K, V> map = of();

        /**
         * Put after build() changes the returned map; React Native's builder throws instead.
         */
        public Builder<K, V> put(K k, V v) {
            map.put(k, v);
            return this;
        }

        public Map<K, V> build() {
            return map;
        }
    }
}
