// Stand-in for Minecraft 1.21.11 (intermediary name class_6880): only the members the mod calls.
package net.minecraft;

import java.util.*;

public interface class_6880<T> {
    T comp_349();
    boolean method_40225(class_5321<T> a0);
    Optional<class_5321<T>> method_40230();

    public static class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        public class_6883(class_5321<T> key, T value) { this.key = key; this.value = value; }

        public T comp_349() { return value; }
        public boolean method_40225(class_5321<T> key) { return this.key.equals(key); }
        /**
         * A null key gives an empty Optional here; Minecraft's Reference throws when unbound.
         */
        public Optional<class_5321<T>> method_40230() { return Optional.ofNullable(key); }
    }
}
