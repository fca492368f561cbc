package com.dalvadex.startermod;

import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_642;
import net.minecraft.class_7919;

/** Friend profile and invitation management. */
@Environment(EnvType.CLIENT)
public final class FriendScreen extends class_437 {
    private final class_437 parent;
    private final String name, uuid, presence;
    private String result = "";
    private boolean busy;
    private boolean confirmRemove;
    private int x, y, w;

    public FriendScreen(class_437 parent, String name, String uuid, String presence) {
        super(Ui.ui(name)); this.parent = parent; this.name = name; this.uuid = uuid; this.presence = presence;
    }
    @Override protected void method_25426() {
        w = Math.min(340, field_22789 - 24);
        x = (field_22789 - w) / 2;
        y = Math.max(8, (field_22790 - 248) / 2);
        method_37063(new ThatAiScreen.Control(x + w - 34, y + 12, 22, 22, () -> "×", this::method_25419));
        method_37063(new ThatAiScreen.Control(x + 20, y + 88, w - 40, 28, () -> "Voice call", () -> VoiceCalls.call(name, this)));
        ThatAiScreen.Control invite = method_37063(new ThatAiScreen.Control(x + 20, y + 124, w - 40, 28, () -> "Invite to server", () -> {
            class_642 server = field_22787.method_1558();
            if (server != null) {
                JsonObject request=new JsonObject(); request.addProperty("action","invite");request.addProperty("username",name);request.addProperty("server",server.field_3761);post(request,"Server invitation sent");
            }
        }));
        invite.field_22763 = field_22787.method_1558() != null;
        invite.method_47400(class_7919.method_47407(Ui.ui("Sends this server address to " +name)));
        method_37063(new ThatAiScreen.Control(x + 20, y + 160, w - 40, 28, () -> confirmRemove ? "Confirm remove friend" : "Remove friend", () -> {
            if(!confirmRemove){confirmRemove=true;return;}
            JsonObject request=new JsonObject(); request.addProperty("action","remove");request.addProperty("username",name);post(request,"Friend removed");
        }));
    }
    private void post(JsonObject request,String success){
        if(busy)return;busy=true;result="Sending…";CompletableFuture.runAsync(()->{
            try{q0061.socialPost(request);field_22787.execute(()->{busy=false;result=success;NotificationCenter.success(success);NotificationCenter.refreshSoon();if(request.get("action").getAsString().equals("remove"))field_22787.method_1507(new FriendsScreen(null));});}
            catch(Exception e){field_22787.execute(()->{busy=false;result=e.getMessage();});}
        });
    }
    @Override public void method_25394(class_332 context,int mx,int my,float delta){context.method_25294(0,0,field_22789,field_22790,0xAA000000);Ui.surface(context,x,y,w,235,18);SkinHead.draw(context,name,uuid,x+22,y+23,32);Ui.title(context,Ui.trim(name,w-100),x+68,y+25);Ui.text(context,presence,x+68,y+47,Ui.MUTED);super.method_25394(context,mx,my,delta);Ui.text(context,Ui.trim(result,w-40),x+20,y+209,Ui.MUTED);}    @Override public boolean method_25421(){return false;}
    @Override public void method_25419(){field_22787.method_1507(parent);}
}
