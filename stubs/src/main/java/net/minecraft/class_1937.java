// Stand-in for Minecraft 1.21.11 (intermediary name class_1937): World: blocks by position (air where none
// was set), its entities, a clock, clear weather and full light; raycasts walk the blocks along the ray.
package net.minecraft;

import java.util.*;
import java.util.function.*;

public abstract class class_1937 implements class_1922 {
    protected final Map<class_2338, class_2680> blocks = new HashMap<>();
    protected final List<class_1297> entities = new ArrayList<>();
    /** The contents of the containers (chests) placed in the world, by position. */
    public final Map<class_2338, class_1661> containers = new HashMap<>();
    protected final class_2680 air;
    /** Half the width of the loaded square around 0,0, and the height range. */
    protected final int radius, bottom, top;
    public long time;

    protected class_1937(class_2680 air, int radius, int bottom, int top) { this.air = air; this.radius = radius; this.bottom = bottom; this.top = top; }

    public void setBlock(class_2338 pos, class_2680 state) { if (state.method_26215()) blocks.remove(pos); else blocks.put(pos, state); }
    public void addEntity(class_1297 entity) { entity.world = this; entities.add(entity); }
    /** An entity tick: the last position is kept (the speed is measured from it), hurt times run down, and the dead are removed. */
    public void tickEntities() {
        for (class_1297 e : entities) { e.field_6014 = e.x; e.field_5969 = e.z; }
        for (class_1297 e : entities) if (e instanceof class_1309 living && living.field_6235 > 0) living.field_6235--;
        entities.removeIf(e -> !e.method_5805());
    }
    public List<class_1297> entities() { return List.copyOf(entities); }

    public class_2680 method_8320(class_2338 pos) { return blocks.getOrDefault(pos, air); }
    public class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_26227(); }
    public boolean method_22340(class_2338 pos) { return Math.abs(pos.x) <= radius && Math.abs(pos.z) <= radius; }
    public int method_31607() { return bottom; }
    public int method_22339(class_2338 pos) { return 15; }
    public long method_8532() { return time; }
    public boolean method_8419() { return false; }
    public boolean method_8546() { return false; }
    public <T> List<T> method_18467(Class<T> type, class_238 box) { return method_8390(type, box, e -> true); }
    public <T> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : entities) if (type.isInstance(e) && e.method_5829().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        return found;
    }

    /** The first solid block along the ray, found in steps of 1/32 block, or a miss at its end. */
    @Override
    public class_3965 method_17742(class_3959 context) {
        class_243 from = context.from, to = context.to;
        double length = from.method_1022(to);
        class_2338 last = null;
        for (double t = 0; t <= length; t += 1 / 32.0) {
            class_2338 pos = class_2338.method_49638(from.method_35590(to, length == 0 ? 0 : t / length));
            if (pos.equals(last)) continue;
            last = pos;
            if (method_8320(pos).method_26215()) continue;
            class_238 box = new class_238(pos);
            class_243 at = box.method_992(from, to).orElse(from);
            return new class_3965(at, side(box, at), pos, at == from);
        }
        return class_3965.method_17778(to, side(new class_238(class_2338.method_49638(to)), to), class_2338.method_49638(to));
    }

    private static class_2350 side(class_238 box, class_243 at) {
        double[][] faces = { { at.field_1351 - box.field_1322, 0 }, { box.field_1325 - at.field_1351, 1 }, { at.field_1350 - box.field_1321, 2 },
                { box.field_1324 - at.field_1350, 3 }, { at.field_1352 - box.field_1323, 4 }, { box.field_1320 - at.field_1352, 5 } };
        double[] best = Arrays.stream(faces).min(Comparator.comparingDouble(f -> Math.abs(f[0]))).orElseThrow();
        return class_2350.values()[(int) best[1]];
    }
    /** A flat world of one biome, plains, in the overworld. */
    public class_6880<class_1959> method_23753(class_2338 pos) { return new class_6880.class_6883<>(new class_5321<>(class_2960.method_60655("minecraft", "plains")), new class_1959()); }
    public class_5321<class_1937> method_27983() { return new class_5321<>(class_2960.method_60655("minecraft", "overworld")); }
    /** Chunk sections (16 blocks high) from bottom to top. */
    public int method_32890() { return (top - bottom) / 16; }
}
