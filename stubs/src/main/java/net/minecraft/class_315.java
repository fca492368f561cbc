// Stand-in for Minecraft 1.21.11 (intermediary name class_315): GameOptions: key bindings, packs, language and the video and sound options.
package net.minecraft;

import java.util.*;

public class class_315 {
    private static class_304 key(String id, int code) { return new class_304(id, class_3675.class_307.field_1668, code, null); }
    public class_304 field_1894 = key("key.forward", 87);
    public class_304 field_1913 = key("key.left", 65);
    public class_304 field_1881 = key("key.back", 83);
    public class_304 field_1849 = key("key.right", 68);
    public class_304 field_1903 = key("key.jump", 32);
    public class_304 field_1832 = key("key.sneak", 340);
    public class_304 field_1867 = key("key.sprint", 341);
    public class_304 field_1886 = key("key.attack", -100);
    public class_304 field_1831 = key("key.swapOffhand", 70);
    public class_304 field_1822 = key("key.inventory", 69);
    public class_304[] field_1852 = java.util.stream.IntStream.rangeClosed(1, 9).mapToObj(i -> key("key.hotbar." + i, 48 + i)).toArray(class_304[]::new);
    public String field_1883 = "en_us";
    public List<String> field_1887 = new ArrayList<>();
    private final class_7172<Integer> biomeBlend = new class_7172<>(2), fov = new class_7172<>(70), guiScale = new class_7172<>(0),
        viewDistance = new class_7172<>(12), simulationDistance = new class_7172<>(12), maxFps = new class_7172<>(120);
    private final class_7172<Boolean> vsync = new class_7172<>(true), shadows = new class_7172<>(true), fullscreen = new class_7172<>(false);
    private final class_7172<Double> gamma = new class_7172<>(0.5), sensitivity = new class_7172<>(0.5);
    private final class_7172<class_4066> particles = new class_7172<>(class_4066.field_18197);
    private final class_7172<class_4063> clouds = new class_7172<>(class_4063.field_18164);

    /**
     * Every category reads 1 here, whatever is set; the game returns that category's saved volume.
     */
    public float method_1630(class_3419 category) { return 1f; }
    /** Saves the options to options.txt in the game folder, as key:value lines in the game's form. */
    public void method_1640() {
        // Only these options are written here; the game writes every option, key bindings
        // included.
        List<String> lines = List.of("fov:" + (fov.method_41753() - 70) / 40.0, "renderDistance:" + viewDistance.method_41753(),
                "simulationDistance:" + simulationDistance.method_41753(), "maxFps:" + maxFps.method_41753(), "enableVsync:" + vsync.method_41753(),
                "guiScale:" + guiScale.method_41753(), "mouseSensitivity:" + sensitivity.method_41753(), "gamma:" + gamma.method_41753(),
                "renderClouds:\"" + new String[] { "false", "fast", "true" }[clouds.method_41753().ordinal()] + "\"", "particles:" + particles.method_41753().ordinal(),
                "entityShadows:" + shadows.method_41753(), "biomeBlendRadius:" + biomeBlend.method_41753(), "lang:" + field_1883,
                "resourcePacks:[" + String.join(",", field_1887.stream().map(id -> "\"" + id + "\"").toList()) + "]");
        try { java.nio.file.Files.write(net.fabricmc.loader.api.FabricLoader.getInstance().getGameDir().resolve("options.txt"), lines); }
        catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
    }
    public class_7172<Integer> method_41805() { return biomeBlend; }
    public class_7172<Integer> method_41808() { return fov; }
    public class_7172<Boolean> method_42433() { return vsync; }
    public class_7172<Boolean> method_42435() { return shadows; }
    public class_7172<Boolean> method_42447() { return fullscreen; }
    public class_7172<Double> method_42473() { return gamma; }
    public class_7172<Integer> method_42474() { return guiScale; }
    public class_7172<class_4066> method_42475() { return particles; }
    public class_7172<Double> method_42495() { return sensitivity; }
    public class_7172<Integer> method_42503() { return viewDistance; }
    public class_7172<Integer> method_42510() { return simulationDistance; }
    public class_7172<Integer> method_42524() { return maxFps; }
    public class_7172<class_4063> method_42528() { return clouds; }
}
