package com.dalvadex.startermod;

import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_6599;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class FeatureScreen extends class_437 {
    private final class_437 parent; private final String feature; private final Runnable toggle; private final BooleanSupplier enabled; private final MenuMotion motion = new MenuMotion();
    private ScreenLayout layout;
    private int row,panelW,panelH;

    public FeatureScreen(class_437 parent, String feature, BooleanSupplier enabled, Runnable toggle) { super(Ui.ui(feature)); this.parent=parent; this.feature=feature; this.enabled=enabled; this.toggle=toggle; }
    @Override protected void method_25426() {
        method_37067(); layout=ScreenLayout.workspaceOf(field_22789,field_22790); panelW=layout.w(); panelH=layout.h(); int x=layout.x(), y=layout.y(); row=y+78;
        for (ThatAiScreen.Control tab : MenuTabs.controls(x-49,y,panelH,feature.equals("UI style")?4:5, page -> ThatAiScreen.openPage(parent,page), ScreenClose::closeAll)) method_37063(tab);
        add("‹ Back",x+16,y+17,65,23,()->field_22787.method_1507(parent));
        if (enabled!=null) add("Enabled",x+panelW-136,y+17,120,26,()->{toggle.run(); ModConfig.save();}).toggle=enabled::getAsBoolean;
        if(HotkeyManager.supported(feature)) addRow("Keybind · "+(HotkeyManager.capturing(feature)?"Press a key · Esc clears":HotkeyManager.label(feature)), ()->HotkeyManager.beginCapture(feature));
        if(feature.equals("UI style")){ModConfig.Data d=ModConfig.data; String[] names={"Obsidian","Midnight","Amethyst","Evergreen"}; int b=(panelW-56)/4;
            for(int i=0;i<4;i++){final int value=i; add(names[i],x+16+i*(b+8),row,b,30,()->{d.uiPreset=value;Ui.applyStyle();ModConfig.save();}).selected=()->d.uiPreset==value;} row+=42;
            slider("Panel corners",4,28,()->d.panelRadius,v->d.panelRadius=(int)v); slider("Control corners",2,16,()->d.widgetRadius,v->d.widgetRadius=(int)v);
            bool("Smooth Inter text",()->d.smoothFont,()->{d.smoothFont=!d.smoothFont;Ui.applyStyle();}); bool("Panel transitions",()->d.uiAnimations,()->d.uiAnimations=!d.uiAnimations); slider("Transition time (ms)",60,400,()->d.animationMs,v->d.animationMs=(int)v);
            add("Reset style", x+panelW-166,y+panelH-38,150,26,()->{d.uiPreset=0;d.panelRadius=16;d.widgetRadius=10;d.animationMs=180;d.uiAnimations=true;d.smoothFont=true;Ui.applyStyle();ModConfig.save();method_25426();}); return;}
        switch (feature) {
            case "Totem lock" -> {
                boolOption("Only totems in offhand",true); boolOption("Protect outside inventory",true);
                bool("Auto refill",()->CombatAssist.autoTotem,()->CombatAssist.setAuto(!CombatAssist.autoTotem));
            }
            case "Sword assist" -> {
                boolOption("Body aim",true); number("Aim speed",2,30,14); number("Aim cone",10,65,40); number("Tracking window (ticks)",4,30,16); number("Tracking response",6,20,14); number("Motion lead (ticks)",0,2,.5); boolOption("Hold attack to assist",false);
            }
            case "Auto breach" -> bool("Sword assist",()->CombatAssist.swordAssist,()->CombatAssist.setSword(!CombatAssist.swordAssist));
            case "Auto sprint" -> number("Sprint food minimum",0,19,6);
            case "Auto-totem" -> { boolOption("Only in open inventory",false); number("Totem health threshold",1,20,20); }
            case "X-ray", "Scan area", "DonutMode" -> { number("Ore radius",4,24,16); number("Base radius",8,32,24); number("Marker count",1,24,10); }
            case "Nametags", "Tracers" -> number("Player marker range",8,96,48);
            case "Block ESP" -> { addRow("Choose blocks…", ()->field_22787.method_1507(new BlockPickerScreen(this))); number("ESP distance",16,256,128); addRow("Loaded terrain · up to 2,048 highlights", ()->{}); }
            case "AutoTool" -> addRow("Selects the fastest tool in your hotbar while mining", ()->{});
            case "Crosshair" -> { number("Crosshair size",2,12,5); number("Crosshair gap",0,8,2); }
            case "Clock" -> { boolOption("Clock 24h",true); hud(); }
            case "FOV Lock" -> number("Locked FOV",30,110,70);
            case "Freelook", "Zoom" -> { if(feature.equals("Zoom")) number("Zoom strength",1.5,8,3); addRow((feature.equals("Zoom")?"Change zoom key · hold C by default":"Change freelook key · hold Left Alt"), ()->field_22787.method_1507(new class_6599(this, field_22787.field_1690))); }
            case "Teleport" -> {}
            case "Voice chat" -> { number("Mic threshold",0.002,0.025,0.006); bool("Voice HUD",()->ModConfig.data.voiceHud,()->ModConfig.data.voiceHud=!ModConfig.data.voiceHud); addRow("Microphone settings", ()->ThatAiScreen.openPage(parent,4)); }
            case "Ambient sound" -> { slider("Volume",0,1,()->ModConfig.data.musicVolume,v->AmbientMusic.volume((float)v)); bool("Keep playing in game",()->ModConfig.data.musicInBackground,()->ModConfig.data.musicInBackground=!ModConfig.data.musicInBackground); bool("Show volume HUD",()->ModConfig.data.musicHud,()->ModConfig.data.musicHud=!ModConfig.data.musicHud); }
            case "Player control", "Game vision" -> { bool("Allow game screenshots",()->ModConfig.data.gameVision,()->ModConfig.data.gameVision=!ModConfig.data.gameVision); bool("Allow requested controls",()->ModConfig.data.gameControls,()->ModConfig.data.gameControls=!ModConfig.data.gameControls); addRow("Stop all controls", TaskRunner::emergencyStop); }
            case "Path tasks" -> { addRow("Mine nearest tree",()->StarterModClient.ask("mine the nearest tree")); addRow("Walk three blocks",()->StarterModClient.ask("walk forward 3 blocks")); addRow("Stop", TaskRunner::emergencyStop); }
            case "Clean View" -> addRow("Show all configured HUD panels", ()->{ModConfig.data.modules.put("Clean View",false);ModConfig.save();});
            case "Marlow items","Galaxy tools" -> { addRow("Use original Marlow items",()->MarlowItems.set(true)); addRow("Use Galaxy tool overlay",()->GalaxyTools.set(true)); addRow("Minecraft resource packs",()->field_22787.method_1507(new class_429(this,field_22787.field_1690))); }
            case "Stopwatch","Pause timer","Reset timer" -> { addRow("Start / resume",()->Stopwatch.start(false)); addRow("Pause",Stopwatch::stop); addRow("Reset",()->Stopwatch.start(true)); }
            case "Freecam" -> { number("Camera speed",.1,1.5,.4); number("Sprint multiplier",1,5,3); }
            case "Fly" -> {}
            case "Reach" -> { number("Reach distance",3,6,3.5); addRow("Server rules still determine accepted hits", ()->{}); }
            case "Reduced assistance" -> { addRow("Gentler aim · hold attack · manual swings", ()->{}); addRow("No anti-cheat or ban protection", ()->{}); }
            case "Performance" -> addRow("Restore previous graphics settings", ()->{if(ModConfig.data.performanceMode)PerformanceToggle.toggle();});
            default -> {
                if (Arrays.asList(Modules.HUD).contains(feature)) hud();
                else { addRow("Run requested action",toggle); addRow("Stop current action", TaskRunner::emergencyStop); }
            }
        }
    }

    private void hud(){boolOption(feature+" panel",true); boolOption("HUD side",false);} 
    private void number(String name,double min,double max,double d){slider(name,min,max,()->Modules.option(name,d),v->{Modules.setOption(name,v); if(name.equals("Mic threshold"))ModConfig.data.micThreshold=(float)v;});}
    private void boolOption(String name,boolean d){bool(name,()->Modules.option(name,d?1:0)>0,()->Modules.setOption(name,Modules.option(name,d?1:0)>0?0:1));}
    private void bool(String name,BooleanSupplier state,Runnable action){add(name,layout.x()+16,row,panelW-32,30,()->{action.run();ModConfig.save();}).toggle=state::getAsBoolean; row+=37;}
    private void addRow(String text,Runnable action){add(text,layout.x()+16,row,panelW-32,30,action); row+=37;}
    private void slider(String name,double min,double max,DoubleSupplier get,DoubleConsumer set){method_37063(new Slider(layout.x()+16,row,panelW-32,name,min,max,get,set)); row+=37;}
    private ThatAiScreen.Control add(String text,int left,int top,int width,int height,Runnable action){return method_37063(new ThatAiScreen.Control(left,top,width,height,()->text,action));}
    @Override public void method_25393(){motion.tick();}
    @Override public void method_25420(class_332 context,int mx,int my,float delta){if(ModConfig.data.menuBlur&&field_22787.field_1687!=null)method_57734(context);}
    @Override public void method_25394(class_332 context,int mx,int my,float delta){context.method_25294(0,0,field_22789,field_22790,0x88000000);StarField.draw(context,field_22789,field_22790,field_22787.field_1687==null); context.method_51448().pushMatrix(); context.method_51448().scale(layout.scale(),layout.scale()); Ui.surface(context,layout.x()-49,layout.y(),40,panelH,16); Ui.surface(context,layout.x(),layout.y(),panelW,panelH,16); Ui.center(context,feature,layout.x()+panelW/2,layout.y()+24,Ui.WHITE); Ui.text(context,"ThatAI · "+(feature.equals("UI style")?"Appearance & motion":"Feature settings"),layout.x()+18,layout.y()+54,Ui.MUTED); if(feature.equals("Teleport"))Ui.text(context,"Right-click a block · 64-block range",layout.x()+26,layout.y()+94,Ui.MUTED); if(feature.equals("Fly"))Ui.text(context,"Jump to rise · sneak to descend",layout.x()+26,layout.y()+94,Ui.MUTED); if(feature.equals("Auto breach"))Ui.text(context,"Uses a Breach-enchanted mace in your hotbar.",layout.x()+26,layout.y()+132,Ui.MUTED); super.method_25394(context,(int)(mx/layout.scale()),(int)(my/layout.scale()),delta); motion.draw(context,layout.x(),layout.y(),panelW,panelH); context.method_51448().popMatrix();}
    // Mouse input is mapped into the scaled panel coordinates.
    private class_11909 scaled(class_11909 c){return new class_11909(c.comp_4798()/layout.scale(),c.comp_4799()/layout.scale(),c.comp_4800());} @Override public boolean method_25402(class_11909 c,boolean doubled){return super.method_25402(scaled(c),doubled);} @Override public boolean method_25406(class_11909 c){return super.method_25406(scaled(c));} @Override public boolean method_25403(class_11909 c,double dx,double dy){return super.method_25403(scaled(c),dx/layout.scale(),dy/layout.scale());}
    @Override public boolean method_25404(class_11908 input){if(HotkeyManager.capturing(feature)&&HotkeyManager.keyPressed(input.comp_4795())){method_25426();return true;}return super.method_25404(input);}
    @Override public void method_25419(){ModConfig.save(); motion.close(ScreenClose::closeAll);} @Override public boolean method_25421(){return false;}

    @Environment(EnvType.CLIENT)
    static final class Slider extends ThatAiScreen.Control {
        final String name; final double min,max; final DoubleSupplier get; final DoubleConsumer set;
        Slider(int x,int y,int w,String n,double a,double b,DoubleSupplier g,DoubleConsumer s){super(x,y,w,30,()->n,()->{}); name=n;min=a;max=b;get=g;set=s;}
        @Override protected void method_48579(class_332 context,int mx,int my,float delta){Ui.text(context,name,method_46426()+10,method_46427()+10,Ui.WHITE);int t=(int)(method_25368()*.57),l=(int)(method_25368()*.28);Ui.rounded(context,method_46426()+t,method_46427()+14,l,2,1,Ui.MUTED);Ui.rounded(context,method_46426()+t+(int)(Math.max(0,Math.min(1,(get.getAsDouble()-min)/(max-min)))*l)-3,method_46427()+11,7,8,4,Ui.ACCENT);String text=String.format(Locale.ROOT,max<=1?"%.3f":max>=10?"%.0f":"%.1f",get.getAsDouble());Ui.text(context,text,method_46426()+method_25368()-45,method_46427()+10,Ui.MUTED);}
        private void change(double mx){int x=(int)(method_25368()*.57),w=(int)(method_25368()*.28);set.accept(min+(max-min)*Math.max(0,Math.min(1,(mx-method_46426()-x)/w)));ModConfig.save();}
        @Override public void method_25348(class_11909 c,boolean d){change(c.comp_4798());} @Override protected void method_25349(class_11909 c,double dx,double dy){change(c.comp_4798());}
        // Left and right arrow keys step the value by a twentieth of its range.
        @Override public boolean method_25404(class_11908 input){if(input.comp_4795()==GLFW.GLFW_KEY_LEFT||input.comp_4795()==GLFW.GLFW_KEY_RIGHT){set.accept(Math.max(min,Math.min(max,get.getAsDouble()+(input.comp_4795()==GLFW.GLFW_KEY_RIGHT?1:-1)*(max-min)/20)));ModConfig.save();return true;}return super.method_25404(input);}
    }
}
