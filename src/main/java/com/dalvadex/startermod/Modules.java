/*
 * Draws a configurable set of text panels on the client HUD and runs two per-tick helpers. Module
 * flags and numeric options live in ModConfig.data, and each change is saved through
 * ModConfig.save. on() also requires q0061.allows before a module counts as enabled. tick()
 * switches to the hotbar slot with the highest dig speed for the targeted block and forces
 * sprinting. draw() builds labels, caches them, lays them out in columns, then calls players() and
 * draws the crosshair.
 */
package com.dalvadex.startermod;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1132;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * HUD order is the drawing order in draw(). "Crosshair" and "Auto sprint" appear here but never
 * become text panels.
 */
@Environment(EnvType.CLIENT) public final class Modules { public static final String[]HUD={"Coordinates","Health display","Armor display","FPS display","Ping display","Clock","Day counter","Keystrokes","Speedometer","Status effects","Crosshair","Auto sprint","TPS display","Analytics","Compass","Tool durability","Biome","Light level","Chunk position","Dimension","Target block","Inventory space","Held item count","Experience","Hunger","Air supply","Weather","Session timer"};
 /**
  * Cached label text per module. The whole map is cleared once the clock reaches labelsAt, so
  * labels refresh at most every 200 ms. SESSION_STARTED is set at class load.
  */
 private static final long SESSION_STARTED=System.currentTimeMillis(); private static final Map<String,String>labels=new HashMap<>(); private static long labelsAt;
 /**
  * on() treats a missing or null entry as off. toggle() calls q0061.require only when enabling; if
  * it returns false, nothing changes. option() returns the caller's fallback when nothing is
  * stored, so defaults live at each call site.
  */
 public static boolean on(String id){return q0061.allows(id)&&Boolean.TRUE.equals(ModConfig.data.modules.get(id));} public static void toggle(String id){if(!on(id)&&!q0061.require(id))return;ModConfig.data.modules.put(id,!on(id));ModConfig.save();} public static double option(String id,double fallback){return ModConfig.data.moduleOptions.getOrDefault(id,fallback).doubleValue();} public static void setOption(String id,double value){ModConfig.data.moduleOptions.put(id,value);ModConfig.save();}
 /**
  * AutoTool starts from the selected slot's speed and scans slots 0–8, switching only on a
  * strictly faster slot, so ties keep the current one. Auto sprint needs food strictly above
  * "Sprint food minimum" (default 6): at exactly 6 it does not sprint.
  */
 public static void tick(){class_310 client=class_310.method_1551(); if(q0044.active()&&q0061.allows("AutoTool")&&on("AutoTool")&&client.field_1724!=null&&client.field_1687!=null&&client.field_1755==null&&client.field_1690.field_1886.method_1434()&&client.field_1765 instanceof class_3965 hit){class_2680 block=client.field_1687.method_8320(hit.method_17777());int best=client.field_1724.method_31548().method_67532();float speed=client.field_1724.method_31548().method_5438(best).method_7924(block); for(int i=0;i<9;i++){float candidate=client.field_1724.method_31548().method_5438(i).method_7924(block); if(candidate>speed){speed=candidate;best=i;}} client.field_1724.method_31548().method_61496(best);} if(on("Auto sprint")&&client.field_1724!=null&&client.field_1755==null&&client.field_1690.field_1894.method_1434()&&!client.field_1724.method_5715()&&!client.field_1724.field_5976&&client.field_1724.method_7344().method_7586()>option("Sprint food minimum",6))client.field_1724.method_5728(true);}
 /**
  * Panels start lower (y0 32) when a task or combat flag is set. slots is the number of rows per
  * column, with a minimum of 1. For example, screenH 480 in the left column with y0 10 gives
  * (480-10-48)/20 = 21 rows.
  */
 public static void draw(class_332 g){class_310 c=class_310.method_1551(); if(c.field_1724==null||c.field_1687==null||c.field_1755!=null)return; if(on("Clean View")){players(g);return;} class_746 p=c.field_1724; int screenW=c.method_22683().method_4486(), screenH=c.method_22683().method_4502(); int y0=(TaskRunner.active||CombatAssist.autoTotem||CombatAssist.swordAssist)?32:10; int column=(int)option("HUD side",0); int slots=Math.max(1,(screenH-(column==0?y0:140)-48)/20); int index=0; int width=Math.min(170,(screenW-24)/2); long nowHud=System.currentTimeMillis(); if(nowHud>=labelsAt){labels.clear();labelsAt=nowHud+200;}
 // Keystrokes skips the cache because key state must show every frame.
 for(String module:HUD){if(!on(module)||module.equals("Crosshair")||module.equals("Auto sprint"))continue; String cached=labels.get(module); if(cached==null||module.equals("Keystrokes")){cached=switch(module){
 case "Coordinates"->String.format(Locale.ROOT,"XYZ %.0f / %.0f / %.0f",p.method_23317(),p.method_23318(),p.method_23321());
 case "Health display"->String.format(Locale.ROOT,"Health %.1f / %.0f",p.method_6032(),p.method_6063());
 case "Armor display"->"Armor "+p.method_6096()+" / 20";
 case "FPS display"->c.method_47599()+" FPS";
 case "Ping display"->{class_640 e=c.method_1562()==null?null:c.method_1562().method_2871(p.method_5667());yield e==null?"Ping unavailable":"Ping "+e.method_2959()+" ms";}
 case "Clock"->LocalTime.now().format(DateTimeFormatter.ofPattern(option("Clock 24h",1)>0?"HH:mm:ss":"hh:mm a"));
 // Integer division per 24000, so 50000 shows "Day 2".
 case "Day counter"->"Day "+(c.field_1687.method_8532()/24000L);
 case "Keystrokes"->(c.field_1690.field_1894.method_1434()?"W ":"· ")+(c.field_1690.field_1913.method_1434()?"A ":"· ")+(c.field_1690.field_1881.method_1434()?"S ":"· ")+(c.field_1690.field_1849.method_1434()?"D ":"· ")+(c.field_1690.field_1903.method_1434()?"JUMP":"");
 // Horizontal distance from field_6014/field_5969 to the current position, multiplied by 20 to
 // scale a per-tick step to per second.
 case "Speedometer"->String.format(Locale.ROOT,"Speed %.1f blocks/s",Math.hypot(p.method_23317()-p.field_6014,p.method_23321()-p.field_5969)*20);
 // Only the first two effect names are joined.
 case "Status effects"->p.method_6026().isEmpty()?"No active effects":p.method_6026().stream().map(e->e.method_5579().comp_349().method_5560().getString()).limit(2).reduce((a,b)->a+", "+b).orElse("");
 // floorMod keeps the yaw in 0–359, so -90 shows 270°.
 case "Compass"->p.method_5735().method_10151().toUpperCase(Locale.ROOT)+" · "+Math.floorMod(Math.round(p.method_36454()),360)+"°";
 case "Tool durability"->{class_1799 stack=p.method_6047();yield stack.method_7963()?"Durability "+(stack.method_7936()-stack.method_7919())+" / "+stack.method_7936():"Held item · no durability";}
 // Only available when method_1576 is non-null. A value of 50,000,000 gives 20.0 and 100,000,000
 // gives 10.0. Smaller values are capped at 20, and Math.max avoids division by zero.
 case "TPS display"->{class_1132 server=c.method_1576();yield server==null?"TPS unavailable on this server":String.format(Locale.ROOT,"TPS %.1f",Math.min(20,1e9/Math.max(1,server.method_54834())));}
 case "Analytics"->"AI replies "+ModConfig.data.replies+" · errors "+ModConfig.data.failures;
 case "Biome"->c.field_1687.method_23753(p.method_24515()).method_40230().map(k->k.method_29177().method_12832().replace('_',' ')).orElse("Unknown biome");
 case "Light level"->"Light "+c.field_1687.method_22339(p.method_24515());
 // Shifting by 4 floor-divides by 16, so -1 gives chunk -1 and 17 gives chunk 1.
 case "Chunk position"->"Chunk "+(p.method_31477()>>4)+" / "+(p.method_31479()>>4);
 case "Dimension"->c.field_1687.method_27983().method_29177().method_12832().replace('_',' ');
 case "Target block"->c.field_1765 instanceof class_3965 hit?c.field_1687.method_8320(hit.method_17777()).method_26204().method_9518().getString():"No target block";
 // Counts empty stacks in slots 0–35.
 case "Inventory space"->{int free=0;for(int i=0;i<36;i++)if(p.method_31548().method_5438(i).method_7960())free++;yield "Inventory · "+free+" free slots";}
 case "Held item count"->p.method_6047().method_7960()?"Empty hand":p.method_6047().method_7964().getString()+" × "+p.method_6047().method_7947();
 case "Experience"->"Level "+p.field_7520+" · "+Math.round(p.field_7510*100)+"%";
 case "Hunger"->"Food "+p.method_7344().method_7586()+" / 20";
 // 150 of 300 gives 50%. The Math.max guard avoids dividing by zero.
 case "Air supply"->"Air "+Math.round(100.0*p.method_5669()/Math.max(1,p.method_5748()))+"%";
 case "Weather"->c.field_1687.method_8546()?"Thunderstorm":c.field_1687.method_8419()?"Rain":"Clear";
case "Session timer"->{long seconds=(nowHud-SESSION_STARTED)/1000L;yield "Session "+(seconds/3600)+"h "+(seconds/60%60)+"m";}
// index/slots picks the column. Left-side columns grow rightwards from x 8, and right-side columns
// grow leftwards from the right edge. Off-screen panels are skipped but still use up an index. The
// crosshair draws four 1-pixel arms of length size, each set gap pixels from the centre.
default->module;}; labels.put(module,cached);} int line=index/slots; int yy=(column==0?y0:140)+(index%slots)*20; int xx=column==0?8+line*(width+6):screenW-8-width-line*(width+6); index++; if(xx<0||xx+width>screenW)continue; if(option(module+" panel",1)>0)Ui.box(g,xx,yy,Math.min(width,Ui.width(cached)+16),18,6,0xCE080808,0x60444444); Ui.text(g,Ui.trim(cached,width-16),xx+8,yy+5,Ui.WHITE); } players(g); if(on("Crosshair")){int cx=c.method_22683().method_4486()/2, cy=c.method_22683().method_4502()/2; int size=(int)option("Crosshair size",5), gap=(int)option("Crosshair gap",2); g.method_25294(cx-size-gap,cy,cx-gap,cy+1,Ui.ACCENT); g.method_25294(cx+gap+1,cy,cx+size+gap+1,cy+1,Ui.ACCENT); g.method_25294(cx,cy-size-gap,cx+1,cy-gap,Ui.ACCENT); g.method_25294(cx,cy+gap+1,cx+1,cy+size+gap+1,Ui.ACCENT);}}
 /**
  * Focal length comes from the vertical FOV, narrowed by "Zoom strength" while zooming. checked
  * counts before the range test, so at most 32 other players are examined even if most are out of
  * range. Positions are rotated into camera space; z ≥ -0.1 means behind or too close, and those
  * are skipped. Screen x is width/2 + x·focal/-z. Tracers step one pixel per unit along the longer
  * axis from the centre.
  */
 private static void players(class_332 g){if(!on("Nametags")&&!on("Tracers"))return;class_310 c=class_310.method_1551();class_4184 camera=c.field_1773.method_19418();Quaternionf inverse=new Quaternionf(camera.method_23767()).conjugate();int width=c.method_22683().method_4486(),height=c.method_22683().method_4502();double range=option("Player marker range",48);double focal=height/(2*Math.tan(Math.toRadians(c.field_1690.method_41808().method_41753()/(KeyBindings.zooming()?option("Zoom strength",3):1))/2));int checked=0;for(class_742 other:c.field_1687.method_18456()){if(other==c.field_1724||++checked>32||c.field_1724.method_5739(other)>range)continue;class_243 rel=other.method_33571().method_1020(camera.method_71156());Vector3f v=new Vector3f((float)rel.field_1352,(float)rel.field_1351,(float)rel.field_1350).rotate(inverse);if(v.z>=-0.1f)continue;int sx=(int)(width/2+v.x*focal/-v.z),sy=(int)(height/2-v.y*focal/-v.z);if(sx<0||sx>width||sy<0||sy>height)continue;if(on("Nametags"))Ui.center(g,other.method_5477().getString(),sx,sy-12,Ui.WHITE);if(on("Tracers")){int steps=Math.max(Math.abs(sx-width/2),Math.abs(sy-height/2));for(int i=0;i<steps;i++)g.method_25294(width/2+(sx-width/2)*i/Math.max(1,steps),height/2+(sy-height/2)*i/Math.max(1,steps),width/2+(sx-width/2)*i/Math.max(1,steps)+1,height/2+(sy-height/2)*i/Math.max(1,steps)+1,0x99FFFFFF);}}}
}
