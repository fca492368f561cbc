package com.dalvadex.startermod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_7923;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Passive local-block scanning. It samples a bounded box around the player, a slice per tick. */
@Environment(EnvType.CLIENT) public final class XrayScanner {
  @Environment(EnvType.CLIENT) public record Mark(class_2338 pos,String name){}
  public static boolean xray,scanning; public static List<Mark>ores=List.of(),bases=List.of();
  private static final List<Mark>oreWork=new ArrayList<>(),baseWork=new ArrayList<>();
  private static class_2338 origin;private static class_638 world;private static int cursor,radius,low,high,width,height;private static boolean findBases,includeHidden;private static long refresh;private static Consumer<List<Mark>>callback;
  public static void setXray(boolean on){xray=on;if(!on)ores=List.of();else if(!scanning)scan(false,true,null);}
  public static void scan(boolean bases,boolean hidden,Consumer<List<Mark>> done){class_310 c=class_310.method_1551();if(c.field_1724==null||c.field_1687==null)return;world=c.field_1687;origin=c.field_1724.method_24515();radius=(int)(bases?Modules.option("Base radius",24):Modules.option("Ore radius",16));low=bases?-48:-16;high=16;width=radius*2+1;height=high-low+1;cursor=0;findBases=bases;includeHidden=hidden;callback=done;oreWork.clear();baseWork.clear();scanning=true;}
  public static void tick(){class_310 c=class_310.method_1551();if(c.field_1724==null||c.field_1687==null||(world!=null&&world!=c.field_1687)){stop();return;}if(!scanning){if(xray&&System.currentTimeMillis()>refresh)scan(false,true,null);return;}
    int total=width*width*height,done=0;while(done++<2048&&cursor<total){int x=cursor%width-radius,z=(cursor/width)%width-radius,y=cursor/(width*width)+low;class_2338 p=origin.method_10069(x,y,z);
      if(world.method_22340(p)){class_2680 s=world.method_8320(p);if(!s.method_26215()){String n=class_7923.field_41175.method_10221(s.method_26204()).method_12832();if(!findBases&&(n.endsWith("_ore")||n.equals("ancient_debris")))keepNearest(oreWork,new Mark(p,n),512);if(findBases&&isBaseBlock(n)&&(includeHidden||visible(p)))keepNearest(baseWork,new Mark(p,n),256);}}cursor++;}
    if(cursor>=total){scanning=false;refresh=System.currentTimeMillis()+10000;if(findBases){baseWork.sort(Comparator.comparingDouble(m->origin.method_10262(m.pos())));bases=List.copyOf(baseWork);Consumer<List<Mark>>d=callback;callback=null;if(d!=null)d.accept(bases);}else{oreWork.sort(Comparator.comparingDouble(m->origin.method_10262(m.pos())));ores=List.copyOf(oreWork.stream().limit(24).toList());}}}
  private static void keepNearest(List<Mark>list,Mark m,int cap){if(list.size()<cap)list.add(m);else{int far=0;for(int i=1;i<list.size();i++)if(origin.method_10262(list.get(i).pos())>origin.method_10262(list.get(far).pos()))far=i;if(origin.method_10262(m.pos())<origin.method_10262(list.get(far).pos()))list.set(far,m);}}
  private static boolean isBaseBlock(String s){return s.equals("chest")||s.equals("trapped_chest")||s.equals("barrel")||s.equals("ender_chest")||s.equals("crafting_table")||s.equals("furnace")||s.equals("blast_furnace")||s.equals("smoker")||s.endsWith("_shulker_box")||s.endsWith("_bed");}
  private static boolean visible(class_2338 p){class_310 c=class_310.method_1551();class_3965 r=world.method_17742(new class_3959(c.field_1724.method_33571(),class_243.method_24953(p),class_3959.class_3960.field_17558,class_3959.class_242.field_1348,c.field_1724));return r.method_17783()!=class_239.class_240.field_1333&&r.method_17777().equals(p);}
  public static Optional<Mark>closestCluster(List<Mark>source,class_2338 from){return source.stream().filter(m->source.stream().anyMatch(n->!m.pos().equals(n.pos())&&m.pos().method_10262(n.pos())<=64)).min(Comparator.comparingDouble(m->from.method_10262(m.pos())));}
  public static void stop(){xray=false;scanning=false;callback=null;ores=List.of();bases=List.of();world=null;}
  public static void draw(class_332 g){class_310 c=class_310.method_1551();if(c.field_1755!=null)return;if(xray){Ui.box(g,8,38,220,23,9,0xE80C0E16,0xFF53535B);Ui.text(g,scanning?"X-ray · scanning loaded blocks":"X-ray · "+ores.size()+" nearby ore markers",18,45,Ui.WHITE);}class_4184 cam=c.field_1773.method_19418();Quaternionf q=new Quaternionf(cam.method_23767()).conjugate();int w=c.method_22683().method_4486(),h=c.method_22683().method_4502();double f=h/(2*Math.tan(Math.toRadians(c.field_1690.method_41808().method_41753())/2));int shown=0;
    for(Mark m:(xray?ores:bases)){if(shown>=Modules.option("Marker count",10))break;class_243 rel=class_243.method_24953(m.pos()).method_1020(cam.method_71156());Vector3f v=new Vector3f((float)rel.field_1352,(float)rel.field_1351,(float)rel.field_1350).rotate(q);if(v.z>=-.1f)continue;int sx=(int)(w/2+v.x*f/-v.z),sy=(int)(h/2-v.y*f/-v.z);if(sx<12||sx>w-12||sy<65||sy>h-30)continue;String label=m.name().replace('_',' ')+" · "+(int)rel.method_1033()+"m";int lw=Ui.width(label),x=Math.max(2,Math.min(w-lw-12,sx-lw/2-5));Ui.box(g,x,sy,lw+10,18,6,0xD00C0E16,xray?0xFFAFCAFF:0xFF99DEC8);Ui.text(g,label,Math.max(7,Math.min(w-lw-7,sx-lw/2)),sy+5,Ui.WHITE);shown++;}}
}
