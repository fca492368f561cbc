// Stand-in for Minecraft 1.21.11 (intermediary name class_3283): ResourcePackManager: the known and the enabled pack ids.
package net.minecraft;

import java.util.*;

public class class_3283 {
    private final Set<String> known = new LinkedHashSet<>(List.of("vanilla", "fabric"));
    private final List<String> enabled = new ArrayList<>(List.of("vanilla", "fabric"));

    /** A built-in pack is known when its mod ships it (checked on the class path, as the loader's jar). */
    public boolean addBuiltin(String id, String mcmeta) {
        if (class_3283.class.getClassLoader().getResource(mcmeta) == null && Thread.currentThread().getContextClassLoader().getResource(mcmeta) == null) return false;
        return known.add(id);
    }

    public void method_14445() {}
    public void method_14447(Collection<String> ids) { enabled.clear(); for (String id : ids) if (known.contains(id) && !enabled.contains(id)) enabled.add(id); }
    public boolean method_29207(String id) { return known.contains(id); }
    public Collection<String> method_29210() { return List.copyOf(enabled); }
}
