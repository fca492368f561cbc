/*
 * Finds blocks whose registry IDs are selected in the config within a distance of the player,
 * spreading the scan over ticks, and draws translucent boxes over them. tick rebuilds its state
 * whenever the world, the distance or the selection changes. It then starts a scan at the player's
 * position and walks chunk columns nearest first, and sections nearest in height first. The
 * nearest MAX_KEPT matches are kept in work, and work is republished as the sorted list found on
 * every tick. draw runs at the end of the main world pass and turns found into quads. reset
 * discards all scan progress.
 */
package com.dalvadex.startermod;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_10799;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_1923;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.minecraft.class_7923;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class BlockEsp {
    /**
     * Quads drawn with no depth test, no depth write and no culling, so the boxes show through
     * terrain and from either side.
     */
    private static final RenderPipeline PIPELINE = class_10799.method_67887(
            RenderPipeline.builder(class_10799.field_56860)
                    .withLocation(class_2960.method_60655("thatai", "block_esp"))
                    .withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_27382)
                    .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST).withDepthWrite(false).withCull(false).build());
    private static final class_1921 TYPE = class_1921.method_75940("thatai_block_esp", class_12247.method_75927(PIPELINE).method_75937().method_75938());
    /**
     * Allocated on first draw with 262144 bytes and closed when the client stops.
     */
    private static class_9799 buffer;
    /**
     * chunkCursor indexes chunks, sectionCursor indexes sectionOrder inside the current chunk,
     * delay counts the ticks to wait before the next pass, and range is in blocks.
     */
    private static class_638 world; private static class_2338 origin; private static int chunkCursor,sectionCursor,delay,range = 128;
    private static List<class_1923> chunks = List.of(); private static List<Integer> sectionOrder = List.of(); private static final int MAX_KEPT = 2048;
    /**
     * selection is the ID set last copied from the config, and comparing it with the config
     * detects edits. selectedBlocks holds the registry blocks whose IDs are in that set.
     */
    private static Set<class_2248> selectedBlocks = Set.of(); private static Set<String> selection = Set.of();
    // Farthest position sits at the head, so the nearest MAX_KEPT matches are retained.
    private static final PriorityQueue<class_2338> work = new PriorityQueue<>((a,b)->Double.compare(origin.method_10262(b),origin.method_10262(a)));
    /**
     * included mirrors the contents of work so that duplicate checks are cheap. found is the
     * distance-sorted snapshot that draw iterates.
     */
    private static List<class_2338> found = List.of(); private static final Set<class_2338> included=new HashSet<>();

    public static void register() { WorldRenderEvents.END_MAIN.register(BlockEsp::draw); ClientLifecycleEvents.CLIENT_STOPPING.register(client->{if(buffer!=null){buffer.close();buffer=null;}}); }
    /**
     * Setting world to null forces the next tick to rebuild selectedBlocks and start a new scan.
     */
    public static void reset() { found=List.of(); work.clear();included.clear(); origin=null; sectionCursor=chunkCursor=delay=0; world=null; chunks=List.of(); }
    /**
     * A position already held is ignored. Once work is full, a new position replaces the farthest
     * one only if it is strictly nearer; otherwise it is dropped and removed from included again,
     * so the two sets stay equal.
     */
    private static void keep(class_2338 pos) { if(!included.add(pos)) return; if(work.size()<MAX_KEPT) work.add(pos); else if(origin.method_10262(pos)<origin.method_10262(work.peek())){included.remove(work.poll());work.add(pos);}else included.remove(pos); }
    private static void begin(class_2338 center){origin=center;sectionCursor=chunkCursor=0;work.clear();included.clear();
        // Matches from the previous pass that are still in range, loaded and of a selected kind
        // are carried over, so found keeps them while the new pass runs.
        for(class_2338 pos:found)if(origin.method_10262(pos)<=(double)range*range&&world.method_22340(pos)&&selectedBlocks.contains(world.method_8320(pos).method_26204()))keep(pos);
        // Section indices are sorted by how far each section's middle (bottom + i*16 + 8) is from
        // the center's Y. With a bottom of -64 and a center Y of 70, section 8 (middle 72) comes
        // first.
        List<Integer>s=new ArrayList<>();for(int i=0;i<world.method_32890();i++)s.add(i);s.sort(Comparator.comparingInt(i->Math.abs(world.method_31607()+i*16+8-center.method_10264())));sectionOrder=s;
        // Lists the chunk columns covering center ± range, ordered by the squared distance of each
        // column's middle. With center X 0 and range 128, X runs from chunk -8 to chunk 8.
        List<class_1923>c=new ArrayList<>();for(int x=(center.method_10263()-range)>>4;x<=(center.method_10263()+range)>>4;x++)for(int z=(center.method_10260()-range)>>4;z<=(center.method_10260()+range)>>4;z++)c.add(new class_1923(x,z));c.sort(Comparator.comparingDouble(pos->{double dx=pos.field_9181*16+8-center.method_10263(),dz=pos.field_9180*16+8-center.method_10260();return dx*dx+dz*dz;}));chunks=c;}
    public static void tick() { class_310 minecraft=class_310.method_1551(); if(!q0044.active()||!Modules.on("Block ESP")||minecraft.field_1687==null||minecraft.field_1724==null) { reset(); return; }
        // The option is clamped to 16..256 blocks, with 128 as the default.
        int dist=(int)Math.max(16,Math.min(256,Modules.option("ESP distance",128.0)));
        // The selected blocks are rebuilt by checking every entry of the block registry against
        // the ID strings.
        if(world!=minecraft.field_1687||dist!=range||!selection.equals(ModConfig.data.espBlocks)){reset();world=minecraft.field_1687;range=dist;selection=Set.copyOf(ModConfig.data.espBlocks);Set<class_2248>set=new HashSet<>();for(class_2248 b:class_7923.field_41175)if(selection.contains(class_7923.field_41175.method_10221(b).toString()))set.add(b);selectedBlocks=Set.copyOf(set);}
        // With nothing selected, nothing is scanned and the list shown is emptied.
        if(selectedBlocks.isEmpty()){found=List.of();return;}
        // Moving more than range/2 from the origin drops the current pass and starts a new one at
        // once; the squared distance is compared with range²/4. With range 128, a move of 65
        // blocks restarts the scan. Otherwise, a pass that has finished waits out delay.
        if(origin!=null&&origin.method_10262(minecraft.field_1724.method_24515())>(double)range*range/4){origin=null;delay=0;} if(delay>0){delay--;return;} if(origin==null)begin(minecraft.field_1724.method_24515());
        // The targeted block is added whenever it is of a selected kind, even before the scan
        // reaches it.
        if(minecraft.field_1765 instanceof class_3965 hit&&selectedBlocks.contains(world.method_8320(hit.method_17777()).method_26204()))keep(hit.method_17777());
        // Scan budget per tick: 2 ms, 8 matching sections, 128 chunk visits.
        long deadline=System.nanoTime()+2_000_000L; int sections=0,columns=0;
        // Each pass of the loop handles one section of the current chunk or moves past that chunk.
        // A chunk that is not loaded, or whose sections are exhausted, advances chunkCursor.
        while(chunkCursor<chunks.size()&&sections<8&&columns<128&&System.nanoTime()<deadline){class_1923 chunk=chunks.get(chunkCursor);columns++;class_2818 chunkAccess=world.method_2935().method_12126(chunk.field_9181,chunk.field_9180,false);if(chunkAccess==null||sectionCursor>=chunkAccess.method_12006().length){chunkCursor++;sectionCursor=0;continue;}
            // Sections lying wholly outside origin Y ± range, or failing the palette predicate for
            // the selected blocks, are skipped before the 4096-block loop. Only sections that pass
            // count toward the limit of 8.
            int index=sectionOrder.get(sectionCursor++);int sectionY=chunkAccess.method_31607()+index*16;if(sectionY>origin.method_10264()+range||sectionY+15<origin.method_10264()-range)continue;class_2826 section=chunkAccess.method_12006()[index];if(!section.method_19523(state->selectedBlocks.contains(state.method_26204())))continue;sections++;
            // n packs x in bits 0-3, z in bits 4-7 and y in bits 8-11, so n 300 is x 12, z 2, y 1.
            // Only positions inside the spherical range are kept.
            for(int n=0;n<4096;n++){int x=n&15,z=n>>4&15,y=n>>8;if(selectedBlocks.contains(section.method_12254(x,y,z).method_26204())){class_2338 pos=new class_2338(chunk.field_9181*16+x,sectionY+y,chunk.field_9180*16+z);if(origin.method_10262(pos)<=(double)range*range)keep(pos);}}}
        // Once the last chunk is done, origin is cleared and the next pass waits 10 ticks, then
        // starts again from the player's position.
        found=work.stream().distinct().sorted(Comparator.comparingDouble(origin::method_10262)).toList();if(chunkCursor>=chunks.size()){origin=null;delay=10;} }
    /**
     * Draws nothing when the world differs from the one tick last scanned.
     */
    private static void draw(WorldRenderContext context) { class_310 minecraft=class_310.method_1551(); if(minecraft.field_1687!=world||!q0044.active()||!Modules.on("Block ESP")||found.isEmpty())return;
        if(buffer==null)buffer=new class_9799(262144);class_287 builder=new class_287(buffer,VertexFormat.class_5596.field_27382,class_290.field_1576);class_243 camera=context.worldState().field_63082.field_63078;Matrix4f matrix=context.matrices().method_23760().method_23761();int color=ModConfig.ACCENTS[ModConfig.data.accent];float r=(color>>16&255)/255f,g=(color>>8&255)/255f,b=(color&255)/255f;int drawn=0;
        // Every position is checked again against the player's distance, whether it is loaded and
        // its current block ID, so blocks changed since the scan drop out. An empty shape is drawn
        // as a full cube. Each block draws up to 16 of its boxes, and no more than MAX_KEPT boxes
        // are drawn in total. Each box sends six faces of four vertices each, relative to the
        // camera, with alpha 0.22.
        blocks: for(class_2338 pos:found){if(minecraft.field_1724==null||minecraft.field_1724.method_24515().method_10262(pos)>(double)range*range||!world.method_22340(pos)||!selection.contains(class_7923.field_41175.method_10221(world.method_8320(pos).method_26204()).toString()))continue;class_265 shape=world.method_8320(pos).method_26218(world,pos);for(class_238 box:(shape.method_1110()?List.of(new class_238(0,0,0,1,1,1)):shape.method_1090()).stream().limit(16).toList()){if(drawn>=MAX_KEPT)break blocks;float x1=(float)(pos.method_10263()+box.field_1323-camera.field_1352),y1=(float)(pos.method_10264()+box.field_1322-camera.field_1351),z1=(float)(pos.method_10260()+box.field_1321-camera.field_1350),x2=(float)(pos.method_10263()+box.field_1320-camera.field_1352),y2=(float)(pos.method_10264()+box.field_1325-camera.field_1351),z2=(float)(pos.method_10260()+box.field_1324-camera.field_1350);float[][] v={{x1,y1,z1},{x2,y1,z1},{x2,y2,z1},{x1,y2,z1},{x1,y1,z2},{x2,y1,z2},{x2,y2,z2},{x1,y2,z2}};int[][] faces={{0,1,2,3},{5,4,7,6},{4,0,3,7},{1,5,6,2},{3,2,6,7},{4,5,1,0}};for(int[] face:faces)for(int idx:face)builder.method_22918(matrix,v[idx][0],v[idx][1],v[idx][2]).method_22915(r,g,b,.22f);drawn++;}}
        // The built mesh is drawn with TYPE only if it is not null.
        class_9801 data=builder.method_60794();if(data!=null)TYPE.method_60895(data);}
}
