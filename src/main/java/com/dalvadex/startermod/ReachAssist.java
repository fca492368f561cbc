package com.dalvadex.startermod;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3966;

/** Client-side melee assist for Reach and the optional lower Sword Reach fallback. */
@Environment(EnvType.CLIENT) public final class ReachAssist {
  public static double range(){return Modules.on("Reach")?Math.max(3,Math.min(6,Modules.option("Reach distance",3.5))):Math.max(1,Math.min(3,Modules.option("Sword reach",3)));}
  public static double distanceSquared(class_1309 target){class_310 c=class_310.method_1551();class_243 eye=c.field_1724.method_33571();class_238 b=target.method_5829();double dx=Math.max(b.field_1323,Math.min(b.field_1320,eye.field_1352))-eye.field_1352,dy=Math.max(b.field_1322,Math.min(b.field_1325,eye.field_1351))-eye.field_1351,dz=Math.max(b.field_1321,Math.min(b.field_1324,eye.field_1350))-eye.field_1350;return dx*dx+dy*dy+dz*dz;}
  public static class_1309 pointed(){class_310 c=class_310.method_1551();if(c.field_1724==null||c.field_1687==null)return null;double r=range();class_243 eye=c.field_1724.method_33571(),end=eye.method_1019(c.field_1724.method_5720().method_1021(r));class_239 block=c.field_1724.method_5745(r,0,false);double best=block.method_17783()==class_239.class_240.field_1333?r*r:eye.method_1025(block.method_17784());class_1309 out=null;
    for(class_1309 e:c.field_1687.method_18467(class_1309.class,c.field_1724.method_5829().method_18804(c.field_1724.method_5720().method_1021(r)).method_1014(1))){if(e==c.field_1724||!e.method_5805()||e.method_31481()||e.method_7325()||(e instanceof class_1657 p&&p.method_68878()))continue;Optional<class_243> hit=e.method_5829().method_992(eye,end);if(hit.isPresent()){double d=eye.method_1025(hit.get());if(d<best&&c.field_1724.method_6057(e)){best=d;out=e;}}}return out;}
  public static void tick(){class_310 c=class_310.method_1551();if(!Modules.on("Reach")||Modules.on("Reduced assistance")||CombatAssist.swordAssist||CombatAssist.fighting()||c.field_1724==null||c.field_1687==null||c.field_1761==null||c.field_1755!=null||!c.method_1569()||c.method_1493()||c.field_1724.method_7325()||!c.field_1724.method_5805()||c.field_1724.method_6115()||Freecam.active||GameActions.busy()||!c.field_1690.field_1886.method_1434()||c.field_1724.method_7261(0)<1||c.field_1765 instanceof class_3966)return;class_1309 target=pointed();if(target==null||target.field_6235>1)return;c.field_1761.method_2918(c.field_1724,target);c.field_1724.method_6104(class_1268.field_5808);c.field_1724.method_7350();}
}
