// Stand-in for Minecraft 1.21.11 (intermediary name class_1309): LivingEntity: full health, its status
// effects, empty hands (a player's come from its inventory), and line of sight through its world.
package net.minecraft;

import java.util.*;

public abstract class class_1309 extends class_1297 {
    public int field_6235;
    float health = 20f;
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();

    public boolean method_6092(class_1293 effect) { effects.put(effect.method_5579(), effect); return true; }
    public boolean method_6016(class_6880<class_1291> type) { return effects.remove(type) != null; }
    public class_1293 method_6112(class_6880<class_1291> type) { return effects.get(type); }
    public Collection<class_1293> method_6026() { return List.copyOf(effects.values()); }
    public float method_6032() { return health; }
    public float method_6063() { return 20f; }
    public class_1799 method_6047() { return class_1799.field_8037; }
    public class_1799 method_6079() { return class_1799.field_8037; }
    /** Nothing solid between the two pairs of eyes. */
    public boolean method_6057(class_1297 other) {
        return world.method_17742(new class_3959(method_33571(), other.method_33571(), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this)).method_17783() == class_239.class_240.field_1333;
    }
    public int method_6096() { return 0; }
    public void method_6104(class_1268 hand) {}
    public boolean method_6115() { return false; }
    @Override public boolean method_5805() { return health > 0; }

}
