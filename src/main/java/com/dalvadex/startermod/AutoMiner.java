/*
 * Drives the client player through one automatic task per game tick: felling the nearest tree's
 * connected logs, digging straight down a set number of blocks, or walking to a chosen column. A
 * start method calls reset(), records the player's position and selected hotbar slot, and sets
 * mode; tick() is then called repeatedly and advances the task a step at a time. All state is held
 * in static fields shared by every method, so only one task runs at once. Every task ends through
 * done() or fail(), which call reset() to release movement keys, undo any tool swap and restore
 * the original hotbar slot.
 */
package com.dalvadex.startermod;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1588;
import net.minecraft.class_1713;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2382;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3481;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public final class AutoMiner {
    /**
     * An empty mode means no task is running; the start methods set "tree", "dig" or "approach".
     */
    private static String mode="";
    /**
     * Tree-mode targets ordered lowest Y first; tick() only mines the head, and pops it when that
     * block turns to air.
     */
    private static final ArrayDeque<class_2338> logs=new ArrayDeque<>();
    /**
     * Waypoints from findPath(), consumed front to back by followPath(); an empty deque tells
     * tick() to search again.
     */
    private static final ArrayDeque<class_2338> path=new ArrayDeque<>();
    /**
     * Non-null mining means a block is being broken; oldSlot is the hotbar slot at task start, and
     * swapSource is the inventory index of a tool swapped into oldSlot, or -1 when nothing is
     * swapped.
     */
    private static class_2338 mining, origin, destination; private static int count,wanted,mineTicks,totalTicks,oldSlot,
            stuckTicks,mobTicks; private static int swapSource=-1; private static double lastDistance=Double.MAX_VALUE;
    public static boolean active(){return !mode.isEmpty();} private static class_310 mc(){return class_310.method_1551();}

    /**
     * Candidates are taken from a box 25 wide and 11 tall around the player's feet, and each must
     * pass the visible() raycast and have a field_15503-tagged block within a 5x5x5 box near it.
     */
    public static void startTree(){class_310 c=mc(); reset(); mode="tree"; origin=c.field_1724.method_24515();
        oldSlot=c.field_1724.method_31548().method_67532(); List<class_2338>l=new ArrayList<>();
        // Visible logs that have leaves nearby count as tree candidates.
        for(class_2338 p:class_2338.method_10097(origin.method_10069(-12,-2,-12),origin.method_10069(12,8,12)))
            if(c.field_1687.method_22340(p)&&c.field_1687.method_8320(p).method_26164(class_3481.field_15475)&&visible(p)){
                boolean soil=false; for(class_2338 s:class_2338.method_10097(p.method_10069(-2,-1,-2),p.method_10069(2,3,2)))
                    if(c.field_1687.method_22340(s)&&c.field_1687.method_8320(s).method_26164(class_3481.field_15503)){soil=true;break;}
                if(soil)l.add(p.method_10062());}
        // Nearest candidate first, so the flood fill below starts from the closest tree.
        l.sort(Comparator.comparingDouble(p->c.field_1724.method_5707(class_243.method_24953(p))));
        if(l.isEmpty()){fail("No visible tree found within 12 blocks."); return;}
        // Flood-fill the connected logs of the nearest tree, bounded in size and extent.
        class_2338 first=l.getFirst(); Set<class_2338>tree=new HashSet<>(); ArrayDeque<class_2338>q=new ArrayDeque<>();
        // Only the first 48 accepted positions are kept, and tree.contains skips positions queued
        // more than once.
        q.add(first); while(!q.isEmpty()&&tree.size()<48){class_2338 p=q.removeFirst(); if(tree.contains(p))continue;
            // Limits the fill to 4 blocks sideways and 10 vertically from the start log, so a
            // neighbouring tree whose logs touch is not pulled in.
            if(Math.abs(p.method_10263()-first.method_10263())>4||Math.abs(p.method_10260()-first.method_10260())>4||
                    Math.abs(p.method_10264()-first.method_10264())>10)continue; if(!(c.field_1687.method_22340(p)
                    &&c.field_1687.method_8320(p).method_26164(class_3481.field_15475)))continue;
            tree.add(p); for(class_2350 d:class_2350.values())q.add(p.method_10093(d));}
        // Sorting by Y makes the lowest log the first target; the trunk is cut from the bottom up.
        tree.stream().sorted(Comparator.comparingInt(class_2382::method_10264)).forEach(logs::add);}

    /**
     * Zero or negative blocks finishes on the first tick, because count starts at 0.
     */
    public static void startDig(int blocks){reset();mode="dig";wanted=blocks;origin=mc().field_1724.method_24515();
        oldSlot=mc().field_1724.method_31548().method_67532();}

    /**
     * The destination is the exact block position findPath() must reach before the player steps
     * onto its center.
     */
    public static void approach(class_2338 floor){reset();mode="approach";origin=mc().field_1724.method_24515();
        destination=new class_2338(floor.method_10263(),floor.method_10264(),floor.method_10260());
        oldSlot=mc().field_1724.method_31548().method_67532();}

    /**
     * Checks run in a fixed order each tick: timeout, health, hostile mobs, an ongoing break, then
     * the mode's own step; each branch returns, so at most one action happens per tick.
     */
    public static void tick(){if(!active())return; class_310 c=mc();
        // About 1000 ticks is the hard limit for a whole task, whatever the mode.
        if(++totalTicks>1000){fail("Mining task timed out; no further blocks will be mined.");return;}
        if(c.field_1724.method_6032()<=6.0f){fail("Task stopped: low health.");return;}
        // Hostile mobs within 4 blocks that the player can see pause the task: keys are released,
        // the message is sent only on the first paused tick, and after 100 paused ticks in a row
        // the task fails.
        if(!c.field_1687.method_8390(class_1588.class,c.field_1724.method_5829().method_1014(4),
                m->m.method_5805()&&c.field_1724.method_6057(m)).isEmpty()){c.field_1690.field_1894.method_23481(false);
            c.field_1690.field_1903.method_23481(false); if(++mobTicks==1)StarterModClient.notify("Task paused: hostile mob nearby.",false); if(mobTicks>100)fail("Hostile mob stayed nearby; task stopped.");return;}
        // A block that has become air counts as mined; in tree mode the target was logs' head, so
        // removing the first entry keeps the queue in step.
        mobTicks=0; if(mining!=null){if(c.field_1687.method_8320(mining).method_26215()){mining=null;count++;mineTicks=0;if(mode.equals("tree"))logs.removeFirst();return;}
            // Breaking continues while the block stays within reach and line of sight, up to 200
            // ticks per block.
            if(!reachable(mining)||++mineTicks>200){fail("Cannot finish the target block from here. Mined "+count+" blocks.");return;} face(class_243.method_24953(mining)); c.field_1761.method_2902(mining,ray(mining).method_17780()); c.field_1724.method_6104(class_1268.field_5808); return;}
        if(mode.equals("approach")){class_243 to=new class_243(destination.method_10263()+0.5,destination.method_10264(),destination.method_10260()+0.5);
            // A squared distance of .025 is about 0.16 blocks, so the player must stand nearly on
            // the column's center before the task ends.
            if(c.field_1724.method_73189().method_1025(to)<.025){done("Reached the selected digging column.");return;} if(path.isEmpty()&&!findPath(destination)){fail("No safe terrain path to the selected column.");return;} followPath();return;}
        if(mode.equals("dig")){if(count>=wanted){done("Finished digging down "+count+" blocks."); return;}
            // While falling or jumping the tick is skipped, so the column and center checks only
            // see a settled position.
            if(!c.field_1724.method_24828())return; class_2338 feet=c.field_1724.method_24515();
            if(feet.method_10263()!=origin.method_10263()||feet.method_10260()!=origin.method_10260()){fail("Stopped digging: you moved out of the selected column."); return;}
            double cx=feet.method_10263()+.5,cz=feet.method_10260()+.5;
            // With feet at x=10, the center is 10.5 and the player's x must lie between 10.26 and
            // 10.74.
            if(Math.abs(c.field_1724.method_23317()-cx)>.24||Math.abs(c.field_1724.method_23321()-cz)>.24){fail("Stand near the center of the block before digging down.");return;}
            // Air under the feet means the last block is gone and the player is still dropping;
            // the next tick waits until landing.
            class_2338 below=feet.method_10074(); if(c.field_1687.method_8320(below).method_26215())return;
            // Two blocks below the one being dug must be safe floors, so breaking it never opens a
            // drop of more than one block.
            if(!safeFloor(below.method_10074())||!safeFloor(below.method_10087(2))){fail("Stopped before an opening, fluid or unsafe floor below.");return;}
            // Fluid on any side of the block to be dug stops the task before it could flow into
            // the hole.
            for(class_2350 d:class_2350.values())if(!c.field_1687.method_8316(below.method_10093(d)).method_15769()){fail("Stopped: fluid next to the digging column.");return;}
            beginMine(below);return;}
        // Logs already removed, or replaced by something else, are dropped from the front before a
        // target is picked.
        while(!logs.isEmpty()&&!c.field_1687.method_8320(logs.getFirst()).method_26164(class_3481.field_15475))logs.removeFirst(); if(logs.isEmpty()){done("Finished mining the selected tree's reachable connected logs ("+count+")."); return;}
        // When the log is in reach the route is discarded and forward released so the player
        // stands still while breaking.
        class_2338 target=logs.getFirst(); if(reachable(target)){c.field_1690.field_1894.method_23481(false); path.clear(); beginMine(target); return;} if(path.isEmpty()&&!findPath(target)){fail("No safe terrain route to the remaining tree logs. Mined "+count+" logs."); return;} followPath();}

    // Breadth-first search over walkable positions, allowing single steps up or down.
    private static boolean findPath(class_2338 goal){class_310 c=mc(); class_2338 start=c.field_1724.method_24515();
        // prev maps each visited node to its parent; mapping start to itself marks it visited and
        // ends the backward walk.
        ArrayDeque<class_2338>q=new ArrayDeque<>(); Map<class_2338,class_2338>prev=new HashMap<>(); q.add(start); prev.put(start,start); class_2338 end=null;
        while(!q.isEmpty()&&prev.size()<2401){class_2338 p=q.removeFirst(); class_243 eye=new class_243(p.method_10263()+.5,p.method_10264()+c.field_1724.method_5751(),p.method_10260()+.5);
            // Approach mode needs the exact goal block; otherwise any node whose eye point is
            // within about 4.24 blocks (squared 18) of the goal's center and has a clear line of
            // sight to it ends the search.
            boolean found=mode.equals("approach")? p.equals(goal) : eye.method_1025(class_243.method_24953(goal))<=18&&visibleFrom(eye,goal);
            if(found){end=p;break;}
            // A blocked neighbour is tried one block up, needing headroom two above the current
            // node for the jump, and otherwise one block down.
            for(class_2350 d:List.of(class_2350.field_11043,class_2350.field_11035,class_2350.field_11034,class_2350.field_11039)){class_2338 n=p.method_10093(d);if(!walkable(n)&&walkable(n.method_10084())&&clear(p.method_10086(2)))n=n.method_10084();else if(!walkable(n)&&walkable(n.method_10074()))n=n.method_10074();
                // Nodes further than 24 blocks sideways or 8 vertically from the start, already
                // visited or near any living hostile mob are skipped.
                if(!walkable(n)||Math.abs(n.method_10263()-start.method_10263())>24||Math.abs(n.method_10260()-start.method_10260())>24||Math.abs(n.method_10264()-start.method_10264())>8||prev.containsKey(n)||nearMob(n))continue;
                prev.put(n,p);q.add(n);}}
        // When the start already satisfies the goal the path holds just that node, so followPath()
        // centres the player on it.
        if(end==null)return false; if(end.equals(start)){path.add(end);return true;}
        // The parent chain is walked from end back to start and reversed, so the path begins with
        // the first step and excludes the start.
        ArrayDeque<class_2338>r=new ArrayDeque<>(); while(!end.equals(start)){r.addFirst(end);end=prev.get(end);} path.addAll(r);return true;}

    private static boolean nearMob(class_2338 p){return !mc().field_1687.method_8390(class_1588.class,new class_238(p).method_1014(2),e->e.method_5805()).isEmpty();}
    /**
     * A position is clear when loaded, its collision shape is empty, it holds no fluid and it is
     * none of the three listed blocks.
     */
    private static boolean clear(class_2338 p){class_310 c=mc();class_2680 s=c.field_1687.method_8320(p);return c.field_1687.method_22340(p)&&s.method_26220(c.field_1687,p).method_1110()&&s.method_26227().method_15769()&&!s.method_27852(class_2246.field_27879)&&!s.method_27852(class_2246.field_10036)&&!s.method_27852(class_2246.field_22089);}

    private static void followPath(){class_310 c=mc(); class_2338 n=path.peekFirst(); if(n==null)return;
        // A waypoint that is no longer walkable drops the whole route; the next tick computes a
        // new one from the current position.
        if(!walkable(n)){path.clear(); c.field_1690.field_1894.method_23481(false);return;}
        class_243 t=new class_243(n.method_10263()+.5,n.method_10264(),n.method_10260()+.5);
        // A waypoint counts as reached within 0.18 blocks horizontally and 0.6 vertically, so a
        // step up registers once the player is on it.
        if(Math.hypot(c.field_1724.method_23317()-t.field_1352,c.field_1724.method_23321()-t.field_1350)<.18&&Math.abs(c.field_1724.method_23318()-t.field_1351)<.6){path.removeFirst();
            c.field_1690.field_1894.method_23481(false);c.field_1690.field_1903.method_23481(false);stuckTicks=0;lastDistance=Double.MAX_VALUE;return;}
        // A tick counts as stuck unless the distance drops by more than .015; 46 stuck ticks in a
        // row fail the task.
        double d=c.field_1724.method_73189().method_1022(t); if(d>=lastDistance-.015)stuckTicks++;else stuckTicks=0;lastDistance=d;
        if(stuckTicks>45){fail("No progress along terrain route; stopped.");return;}
        // Aiming at eye height keeps the view level; jump is held only when the waypoint is more
        // than 0.4 above the feet and the player is on the ground.
        face(new class_243(t.field_1352,c.field_1724.method_23320(),t.field_1350)); c.field_1690.field_1894.method_23481(true);c.field_1690.field_1903.method_23481(n.method_10264()>c.field_1724.method_23318()+.4&&c.field_1724.method_24828());}

    /**
     * A safe floor is loaded, has a non-empty collision shape, holds no fluid and is none of the
     * five listed blocks.
     */
    private static boolean safeFloor(class_2338 p){class_310 c=mc();if(!c.field_1687.method_22340(p))return false;class_2680 s=c.field_1687.method_8320(p);return !s.method_26220(c.field_1687,p).method_1110()&&s.method_26227().method_15769()&&!s.method_27852(class_2246.field_10092)&&!s.method_27852(class_2246.field_17350)&&!s.method_27852(class_2246.field_23860)&&!s.method_27852(class_2246.field_10029)&&!s.method_27852(class_2246.field_27879);}
    /**
     * Feet and head space must be clear and the block beneath a safe floor.
     */
    private static boolean walkable(class_2338 p){return mc().field_1687.method_22340(p)&&clear(p)&&clear(p.method_10084())&&safeFloor(p.method_10074());}
    private static class_3965 ray(class_2338 p){class_310 c=mc();return c.field_1687.method_17742(new class_3959(c.field_1724.method_33571(),class_243.method_24953(p),class_3959.class_3960.field_17558,class_3959.class_242.field_1348,c.field_1724));}
    /**
     * Visible only when the ray's first hit is exactly p and its hit type is not field_1333, so a
     * ray stopped earlier by another block fails.
     */
    private static boolean visibleFrom(class_243 from,class_2338 p){class_310 c=mc();class_3965 h=c.field_1687.method_17742(new class_3959(from,class_243.method_24953(p),class_3959.class_3960.field_17558,class_3959.class_242.field_1348,c.field_1724));return h.method_17777().equals(p)&&h.method_17783()!=class_239.class_240.field_1333;}
    /**
     * Reach is a squared eye-to-center distance of 18, about 4.24 blocks, plus line of sight.
     */
    private static boolean visible(class_2338 p){return visibleFrom(mc().field_1724.method_33571(),p);} private static boolean reachable(class_2338 p){return mc().field_1724.method_33571().method_1025(class_243.method_24953(p))<=18&&visible(p);}
    /**
     * Yaw is atan2(-dx, dz): a target straight along +z gives 0 degrees, one along +x gives -90.
     */
    private static void face(class_243 t){class_746 l=mc().field_1724; class_243 d=t.method_1020(l.method_33571());
        // Pitch is the negated elevation angle, so a target one block up and one across gives -45
        // degrees.
        l.method_36456((float)Math.toDegrees(Math.atan2(-d.field_1352,d.field_1350))); l.method_36457((float)-Math.toDegrees(Math.atan2(d.field_1351,Math.hypot(d.field_1352,d.field_1350))));}
    private static void beginMine(class_2338 target){
        class_310 c=mc(); class_2680 s=c.field_1687.method_8320(target);
        // A negative value from method_26214 rejects the block before any slot change.
        if(s.method_26214(c.field_1687,target)<.0f||!reachable(target)){fail("The selected block cannot be mined from here.");return;}
        int slot=c.field_1724.method_31548().method_67532();float best=c.field_1724.method_31548().method_5438(slot).method_7924(s);
        // All 36 inventory slots are compared; the strict comparison keeps the selected slot on
        // ties, so an equally good held item is not swapped out.
        for(int i=0;i<36;i++){float sp=c.field_1724.method_31548().method_5438(i).method_7924(s); if(sp>best){best=sp;slot=i;}}
        // The best may be the original hotbar item parked at swapSource: undoing the earlier swap brings it back to oldSlot.
        if(slot>=9&&slot==swapSource){c.field_1761.method_2906(c.field_1724.field_7498.field_7763,swapSource,oldSlot,class_1713.field_7791,c.field_1724);swapSource=-1;slot=oldSlot;}
        // A better tool outside the hotbar is swapped into the original hotbar slot; reset() swaps it back.
        if(slot>=9){
            if(swapSource>=0){c.field_1761.method_2906(c.field_1724.field_7498.field_7763,swapSource,oldSlot,class_1713.field_7791,c.field_1724);swapSource=-1;}
            // A held cursor item would be disturbed by the swap click, so the task fails instead.
            if(!c.field_1724.field_7498.method_34255().method_7960()){fail("Put down the cursor item before automatic tool selection.");return;}
            swapSource=slot;c.field_1761.method_2906(c.field_1724.field_7498.field_7763,slot,oldSlot,class_1713.field_7791,c.field_1724);slot=oldSlot;
        }
        // The chosen hotbar slot is selected before the first hit, and tick() then continues the
        // break each tick.
        c.field_1724.method_31548().method_61496(slot); mining=target; mineTicks=0; face(class_243.method_24953(target)); c.field_1761.method_2910(target,ray(target).method_17780());
    }
    /**
     * fail() adds the DonutModeSearch location when that search is active, and stops TaskRunner
     * only when recoverRoam() returns false.
     */
    private static void done(String m){reset();StarterModClient.notify(m,false);} private static void fail(String m){if(DonutModeSearch.active)m+=" Candidate: "+DonutModeSearch.location()+"."; reset(); if(!DonutModeSearch.recoverRoam())TaskRunner.stop(m);}
    /**
     * A pending tool swap is undone only while the player's own inventory screen is the open one
     * and the cursor is empty; the hotbar selection returns to oldSlot before every field is
     * cleared and block breaking is cancelled.
     */
    public static void reset(){class_310 c=mc();if(active()&&c.field_1724!=null){if(swapSource>=0&&c.field_1761!=null&&c.field_1724.field_7512==c.field_1724.field_7498&&c.field_1724.field_7498.method_34255().method_7960())c.field_1761.method_2906(c.field_1724.field_7498.field_7763,swapSource,oldSlot,class_1713.field_7791,c.field_1724);c.field_1724.method_31548().method_61496(oldSlot);} swapSource=-1;mobTicks=0;stuckTicks=0;lastDistance=Double.MAX_VALUE;c.field_1690.field_1903.method_23481(false);mode="";logs.clear();path.clear();mining=null;count=0;mineTicks=0;totalTicks=0;c.field_1690.field_1894.method_23481(false);if(c.field_1761!=null)c.field_1761.method_2925();}
}
