package com.dalvadex.startermod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;

import org.joml.Vector3f;

@Environment(EnvType.CLIENT) public final class Freecam { public static boolean active; public static class_243 position=class_243.field_1353; public static class_243 previous=class_243.field_1353; private static Object world; private static long lastChestNotice;
    // Opens a chest the free camera is looking at, if the player itself can reach it.
    public static void openChest(){class_310 c=class_310.method_1551(); if(!active||!q0044.active()||!q0061.allows("Freecam")||c.field_1724==null||c.field_1687==null||c.field_1761==null||c.field_1755!=null||c.field_1724.method_6115())return; class_4184 camera=c.field_1773.method_19418(); Vector3f look=new Vector3f(0,0,-1).rotate(camera.method_23767()); class_243 start=camera.method_71156(),end=start.method_1019(new class_243(look).method_1021(c.field_1724.method_55754())); class_3965 hit=c.field_1687.method_17742(new class_3959(start,end,class_3959.class_3960.field_17559,class_3959.class_242.field_1348,c.field_1724)); if(hit.method_17783()!=class_239.class_240.field_1332)return; class_2338 pos=hit.method_17777(); class_2680 state=c.field_1687.method_8320(pos); if(!(state.method_27852(class_2246.field_10034)||state.method_27852(class_2246.field_10380)||state.method_27852(class_2246.field_10443)))return; if(!c.field_1724.method_56093(pos,0)){long now=System.currentTimeMillis();if(now-lastChestNotice>2500){lastChestNotice=now;StarterModClient.notify("Move your player closer to open this chest.",false);}return;} c.field_1761.method_2896(c.field_1724,class_1268.field_5808,hit);}
    public static String set(boolean on){if(on&&!q0061.require("Freecam"))return"Freecam requires Plus or Premium."; class_310 client=class_310.method_1551(); if(!on){active=false;return"Freecam disabled.";}if(client.field_1724==null||client.field_1687==null)return"Join a world first."; if(TaskRunner.active||GameActions.busy())return"Stop the current game task before enabling freecam."; CombatAssist.stop(); position=previous=client.field_1773.method_19418().method_71156(); world=client.field_1687; active=true; return"Freecam enabled. WASD moves the camera; Space/Shift moves up/down. F8 exits.";}
    public static void tick(){if(!active)return; if(!q0061.allows("Freecam")){active=false;return;} class_310 client=class_310.method_1551(); if(client.field_1724==null||client.field_1687!=world||!client.field_1724.method_5805()){active=false;return;} previous=position; if(client.field_1755!=null)return; double yaw=Math.toRadians(client.field_1724.method_36454()),forward=(client.field_1690.field_1894.method_1434()?1:0)-(client.field_1690.field_1881.method_1434()?1:0),side=(client.field_1690.field_1849.method_1434()?1:0)-(client.field_1690.field_1913.method_1434()?1:0),vertical=(client.field_1690.field_1903.method_1434()?1:0)-(client.field_1690.field_1832.method_1434()?1:0); class_243 move=new class_243(-Math.sin(yaw)*forward-Math.cos(yaw)*side,vertical,Math.cos(yaw)*forward-Math.sin(yaw)*side); if(move.method_1027()>0)position=position.method_1019(move.method_1029().method_1021(Modules.option("Camera speed",.4)*(client.field_1690.field_1867.method_1434()?Modules.option("Sprint multiplier",3):1)));}
}
