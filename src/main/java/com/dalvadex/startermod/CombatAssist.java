package com.dalvadex.startermod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Auto totem, sword assist with auto breach, and a timed PvP routine. */
@Environment(EnvType.CLIENT)
public final class CombatAssist {
    public static boolean autoTotem;
    public static boolean swordAssist;
    public static String outcome = "";
    private static net.minecraft.class_490 openedInventory;
    private static int inventoryPhase;
    private static int inventoryTicks;
    private static int totemSlot;
    private static net.minecraft.class_243 aimLead = net.minecraft.class_243.field_1353;
    private static net.minecraft.class_1657 target;
    private static net.minecraft.class_1657 aimTarget;
    private static int aimTicks;
    private static net.minecraft.class_638 world;
    private static java.util.UUID owner;
    private static int ticks;
    private static int cooldown;
    private static net.minecraft.class_1657 breachTarget;
    private static int breachSword = -1;
    private static int breachMace = -1;
    private static int breachTime;

    public static boolean inventoryBusy() {
        return inventoryPhase != 0;
    }

    public static boolean fighting() {
        return target != null;
    }

    private static void bind() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        world = client.field_1687;
        owner = client.field_1724 == null ? null : client.field_1724.method_5667();
    }

    private static int findTotem() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        for (int item = 1; item <= 36; item++) {
            int slot = LocalCommandParser.menuSlot(item);
            if (client.field_1724.field_7498.method_7611(slot).method_7677().method_31574(net.minecraft.class_1802.field_8288)) return slot;
        }
        return -1;
    }

    public static boolean equip() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (inventoryBusy()) return true;
        if (client.field_1724 == null || client.field_1724.method_68878() || client.field_1761 == null || client.field_1724.field_7512 != client.field_1724.field_7498 || !client.field_1724.field_7498.method_34255().method_7960()) return false;
        if (client.field_1755 != null && !(client.field_1755 instanceof net.minecraft.class_490)) return false;
        if (client.field_1724.method_6079().method_31574(net.minecraft.class_1802.field_8288)) return true;
        int found = findTotem();
        if (found < 0) return false;
        bind();
        totemSlot = found;
        inventoryPhase = 1;
        inventoryTicks = 0;
        if (client.field_1755 == null) {
            openedInventory = new net.minecraft.class_490(client.field_1724);
            client.method_1507(openedInventory);
        } else {
            openedInventory = null;
        }
        return true;
    }

    private static void endInventory() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (openedInventory != null && client.field_1755 == openedInventory) client.method_1507(null);
        openedInventory = null;
        inventoryPhase = 0;
        inventoryTicks = 0;
    }

    private static void inventoryTick() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        inventoryTicks++;
        if (!(client.field_1755 instanceof net.minecraft.class_490) || (openedInventory != null && client.field_1755 != openedInventory)
                || client.field_1724.field_7512 != client.field_1724.field_7498 || !client.field_1724.field_7498.method_34255().method_7960()) {
            endInventory();
            cooldown = 20;
            return;
        }
        if (inventoryPhase == 1) {
            if (client.field_1724.method_6079().method_31574(net.minecraft.class_1802.field_8288)) { endInventory(); return; }
            if (!client.field_1724.field_7498.method_7611(totemSlot).method_7677().method_31574(net.minecraft.class_1802.field_8288)) {
                endInventory(); cooldown = 4; return;
            }
            client.field_1761.method_2906(client.field_1724.field_7498.field_7763, totemSlot, 40, net.minecraft.class_1713.field_7791, client.field_1724);
            inventoryPhase = 2; inventoryTicks = 0;
        } else if (client.field_1724.method_6079().method_31574(net.minecraft.class_1802.field_8288)) {
            endInventory(); cooldown = 0;
        } else if (inventoryTicks >= 20) {
            endInventory(); cooldown = 20;
        }
    }

    public static void setAuto(boolean enabled) {
        autoTotem = enabled; bind(); cooldown = 0;
        if (!enabled && inventoryBusy()) endInventory();
    }

    public static void setSword(boolean enabled) {
        if (enabled && !q0061.require("Sword assist")) return;
        swordAssist = enabled; aimTarget = null; aimTicks = 0; if (!enabled) restoreBreach(); bind();
    }

    private static boolean breach(net.minecraft.class_1799 stack) {
        return stack.method_31574(net.minecraft.class_1802.field_49814)
                && stack.method_58657().method_57539().stream().anyMatch(entry -> entry.getKey().method_40225(net.minecraft.class_1893.field_50158) && entry.getIntValue() > 0);
    }

    private static void restoreBreach() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client.field_1724 != null && breachSword >= 0 && client.field_1724.method_31548().method_67532() == breachMace)
            client.field_1724.method_31548().method_61496(breachSword);
        breachTarget = null; breachMace = -1; breachSword = -1;
    }

    private static void queueBreach(net.minecraft.class_1657 target) {
        if (Modules.on("Reduced assistance") || !Modules.on("Auto breach") || !q0061.allows("Auto breach")) return;
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        for (int slot = 0; slot < 9; slot++) if (breach(client.field_1724.method_31548().method_5438(slot))) {
            breachSword = client.field_1724.method_31548().method_67532(); breachMace = slot; breachTarget = target; breachTime = 60;
            client.field_1724.method_31548().method_61496(slot); return;
        }
    }

    private static boolean breachTick() {
        if (breachTarget == null) return false;
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (Modules.on("Reduced assistance") || !q0061.allows("Auto breach") || !Modules.on("Auto breach") || client.field_1755 != null || --breachTime <= 0
                || !(client.field_1765 instanceof net.minecraft.class_3966 hit) || hit.method_17782() != breachTarget || !breachTarget.method_5805()
                || !client.field_1724.method_6057(breachTarget) || client.field_1724.method_5858(breachTarget) > 9.0
                || client.field_1724.method_31548().method_67532() != breachMace || !breach(client.field_1724.method_6047())) {
            restoreBreach(); return true;
        }
        if (client.field_1724.method_7261(0) >= 1 && breachTarget.field_6235 <= 1 && !client.field_1724.method_6115()) {
            client.field_1761.method_2918(client.field_1724, breachTarget); client.field_1724.method_6104(net.minecraft.class_1268.field_5808); client.field_1724.method_7350(); restoreBreach();
        }
        return true;
    }

    public static void frameAim(double dt, float yawInput, float pitchInput) {
        if (!Double.isFinite(dt) || dt <= 0) return;
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (swordAssist && aimTarget != null && client.field_1724 != null && client.field_1687 == world && client.field_1755 == null && client.method_1569()
                && !client.method_1493() && q0044.active() && q0061.allows("Sword assist") && !Freecam.active && !KeyBindings.looking() && !GameActions.busy() && !AutoMiner.active() && client.field_1724.method_6047().method_31573(net.minecraft.class_3489.field_42611)
                && !client.field_1724.method_6115() && (!Modules.on("Reduced assistance") && !(Modules.option("Hold attack to assist", 0) > 0) || client.field_1690.field_1886.method_1434())
                 && Modules.option("Body aim", 1) != 0 && validAimTarget(aimTarget)) {
            float partial = client.method_61966().method_60637(false);
            net.minecraft.class_243 motion = aimTarget.method_18798().method_1021(Math.max(0, Math.min(2, Modules.option("Motion lead (ticks)", 0.5))));
            if (motion.method_1027() > 0.09) motion = motion.method_1029().method_1021(0.3);
            aimLead = aimLead.method_35590(motion, 1 - Math.exp(-10 * Math.min(dt, 0.05)));
            net.minecraft.class_243 point = aimTarget.method_30950(partial).method_1031(0, aimTarget.method_17682() * 0.55, 0).method_1019(aimLead)
                    .method_1020(client.field_1724.method_5836(partial));
            float desiredYaw = (float) Math.toDegrees(Math.atan2(-point.field_1352, point.field_1350));
            float desiredPitch = (float) -Math.toDegrees(Math.atan2(point.field_1351, Math.hypot(point.field_1352, point.field_1350)));
            float needYaw = net.minecraft.class_3532.method_15393(desiredYaw - client.field_1724.method_36454());
            float needPitch = desiredPitch - client.field_1724.method_36455();
            if (Math.abs(needYaw) > Math.min(Modules.on("Reduced assistance") ? 25 : 65, Modules.option("Aim cone", 40))) { clearAim(); return; }
            if (Math.abs(yawInput) > .15 && yawInput * needYaw < 0 || Math.abs(pitchInput) > .15 && pitchInput * needPitch < 0) { clearAim(); return; }
            float speed = (float) Math.min(Modules.on("Reduced assistance") ? 5 : 30, Modules.option("Aim speed", 14));
            float yawStep = Smoothing.frameStep(needYaw, speed, dt, Modules.on("Reduced assistance") ? 8 : Modules.option("Tracking response", 14));
            float pitchStep = Smoothing.frameStep(needPitch, speed, dt, Modules.on("Reduced assistance") ? 8 : Modules.option("Tracking response", 14));
            client.field_1724.method_36456(client.field_1724.method_36454() + yawStep);
            client.field_1724.method_36457(net.minecraft.class_3532.method_15363(client.field_1724.method_36455() + pitchStep, -90, 90));
            client.field_1724.field_5982 += yawStep; client.field_1724.field_6004 += pitchStep;
        } else clearAim();
    }

    private static void clearAim() { aimTarget = null; aimTicks = 0; aimLead = net.minecraft.class_243.field_1353; }

    private static boolean validAimTarget(net.minecraft.class_1657 target) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        return target != client.field_1724 && target.method_5805() && !target.method_31481() && !target.method_7325() && !target.method_68878()
                && ReachAssist.distanceSquared(target) <= Math.pow(ReachAssist.range() + 0.35, 2) && client.field_1724.method_6057(target);
    }

    private static void swordTick() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (breachTick()) return;
        if (!swordAssist || (Modules.option("Hold attack to assist", 0) > 0 && !client.field_1690.field_1886.method_1434())
                || client.field_1755 != null || GameActions.busy() || AutoMiner.active()
                || !client.field_1724.method_6047().method_31573(net.minecraft.class_3489.field_42611) || client.field_1724.method_6115()) { clearAim(); return; }
        net.minecraft.class_1657 candidate = null;
        if (client.field_1765 instanceof net.minecraft.class_3966 hit && hit.method_17782() instanceof net.minecraft.class_1657 player) candidate = player;
        if (candidate == null && Modules.on("Reach") && ReachAssist.pointed() instanceof net.minecraft.class_1657 player) candidate = player;
        if (aimTarget != null && !validAimTarget(aimTarget)) clearAim();
        if (aimTarget == null && candidate != null && validAimTarget(candidate)) aimTarget = candidate;
        if (aimTarget != null) {
            if (candidate == aimTarget) aimTicks = (int) Modules.option("Tracking window (ticks)", 16);
            else if (--aimTicks <= 0) clearAim();
        }
        net.minecraft.class_1657 visual = candidate;
        if (aimTarget != null && Modules.option("Body aim", 1) > 0) visual = aimTarget;
        if (Modules.on("Reduced assistance")) return;
        if (visual == null || visual == client.field_1724 || !visual.method_5805() || visual.method_7325()
                || visual.method_68878() || ReachAssist.distanceSquared(visual) > Math.pow(ReachAssist.range(), 2)
                || !client.field_1724.method_6057(visual)) return;
        net.minecraft.class_243 start = client.field_1724.method_33571();
        double reach = ReachAssist.range();
        java.util.Optional<net.minecraft.class_243> box = visual.method_5829().method_992(start, start.method_1019(client.field_1724.method_5720().method_1021(reach)));
        if (box.isEmpty()) return;
        net.minecraft.class_239 looked = client.field_1724.method_5745(reach, 0, false);
        if (looked.method_17783() != net.minecraft.class_239.class_240.field_1333 && looked.method_17784().method_1025(start) < box.get().method_1025(start)) return;
        if (client.field_1724.method_7261(0) >= 1 && (Modules.option("Wait for target recovery", 1) == 0 || visual.field_6235 <= 1)) {
            client.field_1761.method_2918(client.field_1724, visual); client.field_1724.method_6104(net.minecraft.class_1268.field_5808); client.field_1724.method_7350(); queueBreach(visual);
        }
    }

    public static boolean start() {
        if (Modules.on("Reduced assistance")) return false;
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (!(client.field_1765 instanceof net.minecraft.class_3966 hit) || !(hit.method_17782() instanceof net.minecraft.class_1657 player)
                || player == client.field_1724 || player.method_7325() || !player.method_5805() || player.method_68878()
                || client.field_1724.method_5858(player) > 36) return false;
        outcome = ""; target = player; world = client.field_1687; owner = client.field_1724.method_5667(); ticks = 300; return true;
    }

    public static void tick() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (target != null && Modules.on("Reduced assistance")) stopFight();
        if (!autoTotem && !swordAssist && target == null && !inventoryBusy()) return;
        if (client.field_1724 == null || client.field_1761 == null || client.field_1724.method_7325() || client.field_1724.method_5765()
                || client.field_1687 != world || !client.field_1724.method_5667().equals(owner) || !client.field_1724.method_5805()) { stop(); return; }
        if (cooldown > 0) cooldown--;
        if (inventoryBusy()) { inventoryTick(); return; }
        if (autoTotem && client.field_1724.method_6032() <= Modules.option("Totem health threshold", 20)
                && (Modules.option("Only in open inventory", 0) == 0 || client.field_1755 instanceof net.minecraft.class_490)
                && cooldown == 0 && (client.field_1755 == null || client.field_1755 instanceof net.minecraft.class_490)
                && !GameActions.busy() && !client.field_1724.method_6079().method_31574(net.minecraft.class_1802.field_8288)) {
            equip(); if (inventoryBusy()) return;
        }
        if (target == null) swordTick();
        if (target == null) return;
        if (--ticks <= 0) { stopFight(); outcome = "PvP interval finished (15 seconds)."; return; }
        if (!target.method_5805()) { stopFight(); outcome = "Selected target is no longer alive; PvP stopped."; return; }
        if (client.field_1755 != null || target.method_31481() || target.method_7325() || target.method_68878()
                || client.field_1724.method_5858(target) > 64 || client.field_1724.method_6032() <= 4) { stopFight(); outcome = "PvP stopped: menu, target unavailable, range or low health."; return; }
        double dx = target.method_23317() - client.field_1724.method_23317(), dz = target.method_23321() - client.field_1724.method_23321(),
                dy = target.method_23320() - client.field_1724.method_23320();
        client.field_1724.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        client.field_1724.method_36457((float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz))));
        double distanceSquared = client.field_1724.method_5858(target); boolean visible = client.field_1724.method_6057(target);
        client.field_1690.field_1894.method_23481(false);
        if (visible && distanceSquared > 7 && !client.field_1724.field_5976) {
            double norm = Math.hypot(dx, dz); var ahead = net.minecraft.class_2338.method_49637(client.field_1724.method_23317() + dx / norm * .7,
                    client.field_1724.method_23318() - .4, client.field_1724.method_23321() + dz / norm * .7);
            if (!client.field_1687.method_8320(ahead).method_26220(client.field_1687, ahead).method_1110()) client.field_1690.field_1894.method_23481(true);
        }
        if (visible && distanceSquared <= 9 && client.field_1724.method_7261(0) >= 1 && target.field_6235 <= 1) {
            client.field_1761.method_2918(client.field_1724, target); client.field_1724.method_6104(net.minecraft.class_1268.field_5808); client.field_1724.method_7350();
        }
    }

    public static void stopFight() { target = null; net.minecraft.class_310.method_1551().field_1690.field_1894.method_23481(false); }
    public static void stop() { aimTarget = null; aimTicks = 0; restoreBreach(); autoTotem = swordAssist = false; endInventory(); stopFight(); }
}
