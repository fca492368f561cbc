/*
 * Client-side friends and messaging screen: a paged friend or request list on the left and the
 * open conversation on the right, all built from one JSON snapshot held in data. Data arrives
 * through the public snapshot and connectionError methods, and refresh only asks
 * NotificationCenter for a new fetch. Every state change re-runs method_25426, which rebuilds all
 * controls from the current fields, so drafts and focus are saved beforehand. Rendering reads data
 * each frame, stacks message bubbles upward from the newest, and records click regions that the
 * mouse handlers test afterwards. Outgoing actions go through post, which allows one request at a
 * time and applies its result on the client thread.
 */
package com.dalvadex.startermod;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class FriendsScreen extends class_437 {
    private final class_437 parent;
    private final MenuMotion motion = new MenuMotion();
    private ScreenLayout layout;
    /**
     * selected holds the username of the open conversation, empty for none. nameDraft and
     * messageDraft keep typed text across rebuilds, because each rebuild replaces the input
     * widgets.
     */
    private int x,y,w,h; private JsonObject data; private String selected="", status="", nameDraft="", messageDraft="";
    /**
     * The two hit lists are refilled on every render and read by the mouse handler. messageLayouts
     * caches wrapped text per message and width. rowsKey is the last friend, request and selection
     * signature that triggered a rebuild.
     */
    private long refreshAt; private boolean busy;private boolean posting;private boolean showRequests;private boolean onlineOnly;private final List<ActionHit> actionHits=new ArrayList<>();private final List<MessageHit> messageHits=new ArrayList<>();private final Map<String,MessageLayout> messageLayouts=new HashMap<>();private static final DateTimeFormatter CLOCK=DateTimeFormatter.ofPattern("HH:mm");private int scroll,maxScroll,friendPage,requestPage;private String rowsKey="";
    /**
     * Colour of the presence dot; any value other than online, away or busy, including offline,
     * gets the grey.
     */
    private static int statusColor(String presence){return switch(presence){case "online"->0xFF62CB99;case "away"->0xFFE4B964;case "busy"->0xFFEB7D8B;default->0xFF777C88;};}
    /**
     * Exact, case-sensitive match on username; with no match it returns an empty object, so
     * callers fall through to their string defaults such as "offline" or an empty uuid.
     */
    private JsonObject selectedFriend(){for(JsonElement e:array(data,"friends")){JsonObject f=e.getAsJsonObject();if(selected.equals(string(f,"username","")))return f;}return new JsonObject();}
    /**
     * Yields an empty array for a null object, a missing key or a non-array value, so callers can
     * iterate without checks, including before the first snapshot.
     */
    private static JsonArray array(JsonObject object,String key){return object!=null&&object.has(key)&&object.get(key).isJsonArray()?object.getAsJsonArray(key):new JsonArray();}
    /**
     * Returns the fallback for a null object, a missing key or an explicit JSON null; otherwise
     * the value is read with getAsString, so a JSON boolean true reads as "true".
     */
    private static String string(JsonObject object,String key,String fallback){return object!=null&&object.has(key)&&!object.get(key).isJsonNull()?object.get(key).getAsString():fallback;}
    /**
     * readIds remembers message ids already reported as read so each is sent once; readRetry is a
     * time in milliseconds before which no read report is attempted.
     */
    private ThatAiScreen.Input nameInput,messageInput; private long readRetry; private final Set<String> readIds=new HashSet<>();
    public FriendsScreen(class_437 parent){this(parent,"");}
    /**
     * The username argument preselects a conversation. viewing ignores case, unlike
     * selectedFriend.
     */
    public FriendsScreen(class_437 parent,String username){super(Ui.ui("Friends"));this.parent=parent;this.selected=username;}public boolean viewing(String username){return selected.equalsIgnoreCase(username);}
    @Override protected void method_25426(){
        boolean composing=messageInput!=null&&messageInput.method_25370();
        // preserve must run before the old inputs are dropped, or their text would be lost. All
        // coordinates below are in layout space, which render and the mouse handlers scale by
        // layout.scale().
        preserve();method_37067();layout=ScreenLayout.workspaceOf(field_22789,field_22790);x=layout.x();y=layout.y();w=layout.w();h=layout.h();
        // The tab strip sits in a 40-wide column left of the panel. My status opens the form with
        // the profile's presence, "online" if missing, and its status text.
        for(ThatAiScreen.Control button:MenuTabs.controls(x-49,y,h,6,page->ThatAiScreen.openPage(parent,page),ScreenClose::closeAll))method_37063(button);method_37063(new ThatAiScreen.Control(x+w-36,y+14,22,22,()->"\u00d7",this::method_25419));method_37063(new ThatAiScreen.Control(x+w-197,y+15,70,25,()->"My status",()->{JsonObject p=data!=null&&data.has("profile")?data.getAsJsonObject("profile"):new JsonObject();field_22787.method_1507(new FriendFormScreen(this,false,string(p,"presence","online"),string(p,"status","")));}));method_37063(new ThatAiScreen.Control(x+w-121,y+15,76,25,()->"Call settings",()->VoiceCalls.open(this)));
        // Both toggles flip a flag and rebuild at once, so the left column swaps between requests
        // and friends.
        method_37063(new ThatAiScreen.Control(x+28,y+82,165,27,()->showRequests?"Requests":"Conversations",()->{showRequests=!showRequests;method_25426();}));method_37063(new ThatAiScreen.Control(x+199,y+82,33,27,()->"+",()->field_22787.method_1507(new FriendFormScreen(this,true,"online",""))));
        // The filter is hidden in request mode. Changing it returns to page 0, since the old page
        // may no longer exist.
        method_37063(new ThatAiScreen.Control(x+28,y+116,204,23,()->onlineOnly?"Online friends":"All friends",()->{onlineOnly=!onlineOnly;friendPage=0;method_25426();})).field_22764=!showRequests;
        // Incoming requests come first, so index i below the incoming count marks a request that
        // can be accepted or declined; the rest are outgoing and shown as disabled rows. The page
        // is clamped to the last page: with 13 requests, (13-1)/6 gives page 2; with none, (0-1)/6
        // truncates to 0. Next advances only while (page+1)*6 is below the count it captured at
        // build time.
        int ry=y+148;if(showRequests){JsonArray requests=new JsonArray();for(JsonElement e:array(data,"incoming"))requests.add(e);for(JsonElement e:array(data,"outgoing"))requests.add(e);requestPage=Math.min(requestPage,Math.max(0,(requests.size()-1)/6));for(int i=requestPage*6;i<Math.min(requests.size(),requestPage*6+6);i++){JsonObject req=requests.get(i).getAsJsonObject();String id=string(req,"id","");String peer=string(req,"minecraft_username","Player");if(i<array(data,"incoming").size()){method_37063(new ThatAiScreen.Control(x+28,ry,137,31,()->"Accept "+peer,()->respond(id,"accept")));method_37063(new ThatAiScreen.Control(x+171,ry,61,31,()->"Decline",()->respond(id,"decline")));}else{method_37063(new ThatAiScreen.Control(x+28,ry,204,31,()->"Sent · "+peer,()->{})).field_22763=false;}ry+=37;}method_37063(new ThatAiScreen.Control(x+28,y+h-65,97,24,()->"Previous",()->{requestPage=Math.max(0,requestPage-1);method_25426();}));method_37063(new ThatAiScreen.Control(x+135,y+h-65,97,24,()->"Next",()->{if((requestPage+1)*6<requests.size()){requestPage++;method_25426();}}));}else{
        // Friends sort online first, because false orders before true on the negated flag, then by
        // lower-cased name; the online filter compares against the string "true". Five rows per
        // page, clamped as for requests. Clicking a row empties data's messages so the previous
        // chat does not show under the new name, resets scroll and draft, and clears rowsKey so
        // the next snapshot forces a rebuild. The row draws its own highlight, head, name, status
        // or presence, and presence dot.
        ArrayList<JsonObject>shown=new ArrayList<>();for(JsonElement e:array(data,"friends")){JsonObject f=e.getAsJsonObject();if(onlineOnly&&!string(f,"online","").equals("true"))continue;shown.add(f);}shown.sort(Comparator.comparing((JsonObject f)->!string(f,"online","").equals("true")).thenComparing(f->string(f,"username","").toLowerCase(Locale.ROOT)));final int perPage=5;friendPage=Math.min(friendPage,Math.max(0,(shown.size()-1)/perPage));for(int i=friendPage*perPage;i<Math.min(shown.size(),friendPage*perPage+perPage);i++){JsonObject f=shown.get(i);String name=string(f,"username","Player");method_37063(new ThatAiScreen.Control(x+27,ry,207,41,()->name,()->{selected=name;if(data!=null)data.add("messages",new JsonArray());scroll=0;messageDraft="";if(messageInput!=null)messageInput.method_1852("");rowsKey="";method_25426();refresh();}){@Override protected void method_48579(class_332 g,int mx,int my,float d){boolean active=name.equals(FriendsScreen.this.selected);if(active||method_25367())Ui.box(g,method_46426(),method_46427(),method_25368(),method_25364(),9,active?Ui.blend(Ui.PANEL,Ui.ACCENT,.13f):Ui.blend(Ui.PANEL,Ui.ACCENT,.055f),Ui.blend(Ui.PANEL,Ui.ACCENT,active?.24f:.1f));SkinHead.draw(g,name,string(f,"uuid",""),method_46426()+9,method_46427()+9,22);Ui.text(g,Ui.trim(name,143),method_46426()+41,method_46427()+8,active?Ui.ACCENT:Ui.WHITE);String presence=string(f,"presence","offline");String status=string(f,"status","");Ui.text(g,Ui.trim(status.isEmpty()?presence:status,137),method_46426()+41,method_46427()+25,Ui.MUTED);Ui.rounded(g,method_46426()+26,method_46427()+25,7,7,3,statusColor(presence));}});ry+=44;}
        // The lambdas keep this build's shown list, so Next checks the count as it was when the
        // controls were made.
        method_37063(new ThatAiScreen.Control(x+28,y+h-65,97,24,()->"Previous",()->{friendPage=Math.max(0,friendPage-1);method_25426();}));method_37063(new ThatAiScreen.Control(x+135,y+h-65,97,24,()->"Next",()->{if((friendPage+1)*perPage<shown.size()){friendPage++;method_25426();}}));}
        // The details and Call buttons exist in every build but are hidden while no conversation
        // is selected.
        method_37063(new ThatAiScreen.Control(x+w-126,y+76,30,25,()->"…",()->{JsonObject f=selectedFriend();field_22787.method_1507(new FriendScreen(this,selected,string(f,"uuid",""),string(f,"presence","offline")));})).field_22764=!selected.isEmpty();method_37063(new ThatAiScreen.Control(x+28,y+h-34,204,22,()->"Admin conversation",()->field_22787.method_1507(new AdminConversationScreen(this,""))));method_37063(new ThatAiScreen.Control(x+w-89,y+76,60,25,()->"Call",()->VoiceCalls.call(selected,this))).field_22764=!selected.isEmpty();
        // The attachment button feeds picked files to importFile. The new message input gets back
        // the saved draft and, if composing was true, focus. The Send label shows an ellipsis
        // while a post is running.
        method_37063(new ThatAiScreen.Control(x+272,y+h-73,29,28,()->"+",()->Attachment.choose(this::importFile,()->{}))).field_22764=!selected.isEmpty();messageInput=method_37063(new ThatAiScreen.Input(x+310,y+h-72,w-415,25,"Message "+selected));messageInput.method_1880(500);messageInput.method_1852(messageDraft);if(composing)method_25395(messageInput);messageInput.field_22764=!selected.isEmpty();var send=method_37063(new ThatAiScreen.Control(x+w-85,y+h-74,62,28,()->posting?"…":"Send",this::sendMessage));send.primary=true;send.field_22764=!selected.isEmpty();
        // Fetches only when nothing has arrived yet; later updates come through snapshot.
        if(data==null&&!busy)refresh();
    }
    /**
     * Copies the live text of any existing input into its draft field.
     */
    private void preserve(){if(nameInput!=null)nameDraft=nameInput.method_1882();if(messageInput!=null)messageDraft=messageInput.method_1882();}
    /**
     * Snapshots are dropped while a post is pending, so the reply from post is not overwritten by
     * older data. Controls are rebuilt only when the friend or request lists or the selection
     * change; message-only changes need no rebuild, since render reads data every frame.
     */
    public String selectedUser(){return selected;}public void connectionError(String message){if(!posting)status=message;}public void snapshot(JsonObject response){if(posting)return;data=response;if(status.startsWith("Notifications unavailable"))status="";NotificationCenter.receipt(array(data,"messages"),false);String key=array(data,"friends")+""+array(data,"incoming")+""+array(data,"outgoing")+selected;if(!key.equals(rowsKey)){rowsKey=key;method_25426();}}
    private void refresh(){NotificationCenter.refreshSoon();}
    /**
     * Does nothing while another post is running. socialPost runs off the client thread, and both
     * success and failure are handed back through field_22787.execute before fields are touched.
     * On success the status is the server's message, or else "Sent" for a message action and
     * "Saved" otherwise, then after runs and a refresh is asked for.
     */
    private void post(JsonObject payload,Runnable after){if(posting)return;preserve();posting=true;status="Sending…";CompletableFuture.runAsync(()->{try{JsonObject response=q0061.socialPost(payload);field_22787.execute(()->{posting=false;status=string(response,"message",payload.has("action")&&payload.get("action").getAsString().equals("message")?"Sent":"Saved");NotificationCenter.success(status);after.run();refresh();});}catch(Exception ex){field_22787.execute(()->{posting=false;status=ex.getMessage()==null?"Could not reach ThatAI. Retry.":ex.getMessage();});}});}
    public void method_29638(List<Path> files){importFile(files);}
    /**
     * Only the first file is read. The username is copied into target before the async read, so
     * switching conversation meanwhile still shares to the original friend.
     */
    private void importFile(List<Path> files){if(files.isEmpty()||selected.isEmpty())return;String target=selected;status="Preparing file…";CompletableFuture.runAsync(()->{try{SharedFiles.Draft draft=SharedFiles.read(files.getFirst());field_22787.execute(()->{status="";field_22787.method_1507(new SharePage(this,target,draft));});}catch(Exception ex){field_22787.execute(()->status=ex.getMessage());}});}
    /**
     * Blank input only sets a hint. The draft is cleared first, and the field itself is cleared
     * only after the post succeeds.
     */
    private void requestFriend(){String user=nameInput.method_1882().trim();if(user.isEmpty()){status="Enter your friend’s Minecraft username.";return;}JsonObject payload=new JsonObject();payload.addProperty("action","request");payload.addProperty("username",user);nameDraft="";post(payload,()->nameInput.method_1852(""));}
    private void respond(String request,String decision){JsonObject payload=new JsonObject();payload.addProperty("action","respond");payload.addProperty("request",request);payload.addProperty("decision",decision);post(payload,()->{});}
    /**
     * Blank text or no selected friend sends nothing. The field is cleared only after success, so
     * a failed send keeps the text in the box.
     */
    private void sendMessage(){if(messageInput==null)return;String text=messageInput.method_1882().trim();if(text.isEmpty()||selected.isEmpty())return;JsonObject payload=new JsonObject();payload.addProperty("action","message");payload.addProperty("username",selected);payload.addProperty("message",text);messageDraft="";post(payload,()->messageInput.method_1852(""));}
    @Override public void method_25393(){motion.tick();}
    /**
     * Background blur is drawn only when the config enables it and field_22787.field_1687 is
     * present.
     */
    @Override public void method_25420(class_332 context,int mouseX,int mouseY,float delta){if(ModConfig.data.menuBlur&&field_22787.field_1687!=null)method_57734(context);}
    /**
     * Bubbles are laid out newest first from the bottom: cursor starts at mb+scroll and moves up
     * past each message. For example, with mb at 400 and scroll 0, a one-line text bubble (1*13+30
     * = 43) spans 357 to 400, and the next one ends at 347. Drawing is clipped to the mt to mb
     * band.
     */
    @Override public void method_25394(class_332 g,int rawMouseX,int rawMouseY,float d){g.method_25294(0,0,field_22789,field_22790,0x88000000);StarField.draw(g,field_22789,field_22790,field_22787.field_1687==null);g.method_51448().pushMatrix();g.method_51448().scale(layout.scale(),layout.scale());Ui.surface(g,x-49,y,40,h,16);Ui.surface(g,x,y,w,h,16);Ui.title(g,"Friends",x+20,y+18);Ui.text(g,Ui.trim(field_22787.method_1548().method_1676()+" · "+array(data,"friends").size()+" friends",w-60),x+21,y+42,Ui.MUTED);int lx=x+16,mx=x+252,ry=y+65,mw=w-268;Ui.box(g,lx,ry,224,h-103,13,Ui.blend(Ui.PANEL,Ui.ACCENT,.025f),Ui.blend(Ui.PANEL,Ui.ACCENT,.12f));Ui.box(g,mx,ry,mw,h-103,13,Ui.blend(Ui.PANEL,Ui.ACCENT,.025f),Ui.blend(Ui.PANEL,Ui.ACCENT,.12f));if(array(data,"friends").isEmpty()&&!showRequests){Ui.center(g,"Your people, right here",lx+112,y+208,Ui.WHITE);Ui.center(g,"Add a friend with +",lx+112,y+227,Ui.MUTED);}if(showRequests&&array(data,"incoming").isEmpty()&&array(data,"outgoing").isEmpty())Ui.center(g,"No pending requests",lx+112,y+208,Ui.MUTED);JsonObject selection=selectedFriend();if(!selected.isEmpty())SkinHead.draw(g,selected,string(selection,"uuid",""),mx+16,ry+13,26);int header=mx+(selected.isEmpty()?16:54);Ui.text(g,Ui.trim(selected.isEmpty()?"Messages":selected,mw-140),header,ry+14,Ui.WHITE);String presence=string(selection,"presence","offline"),customStatus=string(selection,"status","");Ui.text(g,Ui.trim(selected.isEmpty()?"Friends & voice":presence+(customStatus.isEmpty()?"":" · "+customStatus),mw-140),header,ry+32,Ui.MUTED);g.method_25294(mx+14,ry+49,mx+mw-14,ry+50,Ui.blend(Ui.PANEL,Ui.ACCENT,.12f));messageHits.clear();actionHits.clear();int mt=ry+55,mb=y+h-88;g.method_44379(mx+10,mt,mx+mw-10,mb);JsonArray messages=array(data,"messages");int cursor=mb+scroll;JsonArray visible=new JsonArray();for(int i=messages.size()-1;i>=0;i--){JsonObject item=messages.get(i).getAsJsonObject();boolean mine=string(item,"mine","").equals("true");String body=string(item,"body","");
                // The cache key includes width and body, so a resize or edited text re-wraps. The
                // cache is emptied once it holds over 100 entries. Text bubbles are the widest
                // wrapped line plus 24, kept between 124 and mw-44; card kinds use min(mw-36,
                // 280). A body starting with the 12-character "Join me on: " and no payload
                // becomes an invite card for the rest of the body. Click regions are clipped to
                // the visible band, and action buttons register only when fully inside it, so a
                // half-hidden button cannot be clicked.
                String cacheKey=string(item,"id","")+":"+mw+":"+body;MessageLayout cached=messageLayouts.get(cacheKey);if(cached==null){List<class_5481> lines=Ui.lines(body,Math.max(70,mw-90));int bw=Math.max(124,Math.min(mw-44,lines.stream().mapToInt(line->{StringBuilder plain=new StringBuilder();line.accept((index,style,codePoint)->{plain.appendCodePoint(codePoint);return true;});return Ui.width(plain.toString());}).max().orElse(60)+24));String time="";try{time=Instant.ofEpochMilli(item.get("createdAt").getAsLong()).atZone(ZoneId.systemDefault()).format(CLOCK);}catch(Exception ignored){}cached=new MessageLayout(lines,bw,time);if(messageLayouts.size()>100)messageLayouts.clear();messageLayouts.put(cacheKey,cached);}List<class_5481> lines=cached.lines();JsonObject payload=item.has("payload")&&item.get("payload").isJsonObject()?item.getAsJsonObject("payload"):new JsonObject();/* plain-text invites without a payload are shown as invite cards */if(payload.size()==0&&body.startsWith("Join me on: ")){payload.addProperty("kind","invite");payload.addProperty("server",body.substring(12).trim());}String kind=string(payload,"kind",""),serverAddress=string(payload,"server",""),fileId=string(payload,"id",""); boolean image=string(payload,"mime","").startsWith("image/");int bodyHeight=kind.equals("invite")?98:kind.equals("attachment")?(image?181:100):lines.size()*13+30,bwRaw=kind.isEmpty()?cached.width():Math.min(mw-36,280),bxRaw=mine?mx+mw-16-bwRaw:mx+16,top=cursor-bodyHeight;if(top<mb&&cursor>mt){messageHits.add(new MessageHit(bxRaw,Math.max(top,mt),bwRaw,Math.min(cursor,mb)-Math.max(top,mt),body));Ui.box(g,bxRaw,top,bwRaw,bodyHeight,11,mine?Ui.blend(0xff171b24,Ui.ACCENT,.13f):0xff202126,mine?Ui.blend(0xff333943,Ui.ACCENT,.22f):0xff2d2e34);if(kind.equals("invite")){Ui.text(g,"Server invitation",bxRaw+12,top+11,Ui.WHITE);Ui.text(g,Ui.trim(serverAddress,bwRaw-24),bxRaw+12,top+31,Ui.MUTED);boolean expired=payload.has("expiresAt")&&payload.get("expiresAt").getAsLong()<System.currentTimeMillis();Ui.box(g,bxRaw+12,top+49,bwRaw-24,25,7,Ui.blend(Ui.PANEL,Ui.ACCENT,.18f),Ui.blend(Ui.PANEL,Ui.ACCENT,.32f));Ui.center(g,expired?"Expired":"Join server",bxRaw+bwRaw/2,top+56,expired?Ui.MUTED:Ui.ACCENT);if(!expired&&top+49>=mt&&top+74<=mb)actionHits.add(new ActionHit(bxRaw+12,top+49,bwRaw-24,25,()->field_22787.method_1507(new ServerInviteScreen(this,serverAddress))));}else if(kind.equals("attachment")){if(image)SharedFiles.preview(g,fileId,bxRaw+10,top+8,bwRaw-20,103,true);Ui.text(g,Ui.trim(string(payload,"name",body),bwRaw-24),bxRaw+12,top+(image?118:12),Ui.WHITE);Ui.text(g,string(payload,"size","0")+" bytes",bxRaw+12,top+(image?135:32),Ui.MUTED);int buttonY=top+(image?151:50);Ui.box(g,bxRaw+12,buttonY,bwRaw-24,22,7,Ui.blend(Ui.PANEL,Ui.ACCENT,.18f),Ui.blend(Ui.PANEL,Ui.ACCENT,.32f));Ui.center(g,"Download",bxRaw+bwRaw/2,buttonY+5,Ui.ACCENT);if(buttonY>=mt&&buttonY+22<=mb)actionHits.add(new ActionHit(bxRaw+12,buttonY,bwRaw-24,22,()->SharedFiles.save(fileId)));}else for(int line=0;line<lines.size();line++)Ui.text(g,lines.get(line),bxRaw+12,top+9+line*13,Ui.WHITE);
                // Receipts prefer Read, then Delivered, then Sent, and appear only on own
                // messages. Only fully visible messages count as seen. maxScroll is content height
                // minus viewport height: content spanning 500 px in a 300 px band allows 200 px of
                // scroll. Scroll is then clamped, since the content may have shrunk.
                String time=cached.time(),receipt=mine?(item.has("readAt")&&!item.get("readAt").isJsonNull()?"Read":(item.has("deliveredAt")&&!item.get("deliveredAt").isJsonNull()?"Delivered":"Sent")):"";if(!kind.equals("attachment"))Ui.text(g,time+(receipt.isEmpty()?"":" · "+receipt),bxRaw+12,cursor-16,Ui.MUTED);if(top>=mt&&cursor<=mb)visible.add(item);}cursor=top-10;}maxScroll=Math.max(0,(mb+scroll)-cursor-(mb-mt));scroll=Math.min(scroll,maxScroll);g.method_44380();readVisible(visible);if(selected.isEmpty()){Ui.rounded(g,mx+mw/2-22,ry+85,44,44,14,Ui.blend(Ui.PANEL,Ui.ACCENT,.08f));MenuTabs.drawIcon(g,4,mx+mw/2-7,ry+100,Ui.ACCENT);Ui.center(g,"Your conversations",mx+mw/2,ry+145,Ui.WHITE);Ui.center(g,"Choose a friend to start",mx+mw/2,ry+166,Ui.MUTED);}else{ Ui.box(g,x+270,y+h-77,w-372,34,8,Ui.PANEL,Ui.blend(Ui.PANEL,Ui.ACCENT,.14f));}
        // The base class draws controls with mouse coordinates divided by the layout scale, to
        // match the scaled matrix they are drawn under.
        super.method_25394(g,Math.round(rawMouseX/layout.scale()),Math.round(rawMouseY/layout.scale()),d);Ui.text(g,Ui.trim(status.isEmpty()?"Enter to send · right-click a message to copy":status,w-280),x+268,y+h-22,Ui.MUTED);motion.draw(g,x,y,w,h);g.method_51448().popMatrix();}
    /**
     * Turns screen coordinates into layout coordinates, the space where controls and hit regions
     * were recorded.
     */
    private class_11909 scaled(class_11909 event){return new class_11909(event.comp_4798()/layout.scale(),event.comp_4799()/layout.scale(),event.comp_4800());}
    /**
     * Each id is sent once, since readIds.add returns false for repeats. If the receipt call
     * reports failure, those ids are forgotten and reporting pauses for 10 seconds, after which
     * the still-visible messages are sent again.
     */
    private void readVisible(JsonArray messages){if(System.currentTimeMillis()<readRetry)return;JsonArray unread=new JsonArray();for(JsonElement e:messages){JsonObject m=e.getAsJsonObject();if(string(m,"mine","").equals("true"))continue;String id=string(m,"id","");if(!id.isEmpty()&&readIds.add(id))unread.add(m);}if(!unread.isEmpty())NotificationCenter.receipt(unread,true).thenAccept(ok->{if(!ok)field_22787.execute(()->{for(JsonElement e:unread)readIds.remove(string(e.getAsJsonObject(),"id",""));readRetry=System.currentTimeMillis()+10000L;});});}
    /**
     * Each unit of wheel movement shifts 28 px, kept within 0 and the maxScroll from the last
     * render; a larger scroll pushes newer bubbles down and shows older ones.
     */
    @Override public boolean method_25401(double mouseX,double mouseY,double amountX,double amountY){array(data,"messages").size();scroll=Math.max(0,Math.min(maxScroll,scroll+(int)(amountY*28)));return true;}
    /**
     * Hit records are in layout coordinates and live for one frame; MessageLayout holds the
     * wrapped lines, bubble width and formatted time of one message.
     */
    @Environment(EnvType.CLIENT) private record MessageHit(int x,int y,int w,int h,String text){}@Environment(EnvType.CLIENT) private record ActionHit(int x,int y,int w,int h,Runnable run){}@Environment(EnvType.CLIENT) private record MessageLayout(List<class_5481> lines,int width,String time){}
    /**
     * Button 0 runs the first action region under the pointer, and button 1 copies the text of a
     * message bubble; anything else goes to the controls.
     */
    @Override public boolean method_25402(class_11909 event,boolean doubleClick){event=scaled(event);if(event.method_74245()==0)for(ActionHit action:actionHits)if(event.comp_4798()>=action.x()&&event.comp_4798()<=action.x()+action.w()&&event.comp_4799()>=action.y()&&event.comp_4799()<=action.y()+action.h()){action.run().run();return true;}if(event.method_74245()==1)for(MessageHit hit:messageHits)if(event.comp_4798()>=hit.x()&&event.comp_4798()<=hit.x()+hit.w()&&event.comp_4799()>=hit.y()&&event.comp_4799()<=hit.y()+hit.h()){field_22787.field_1774.method_1455(hit.text());NotificationCenter.success("Message copied");return true;}return super.method_25402(event,doubleClick);}
    /**
     * Release and drag events, drag deltas included, are scaled like clicks so dragging matches
     * the scaled controls.
     */
    @Override public boolean method_25406(class_11909 event){return super.method_25406(scaled(event));}@Override public boolean method_25403(class_11909 event,double deltaX,double deltaY){return super.method_25403(scaled(event),deltaX/layout.scale(),deltaY/layout.scale());}
    /**
     * Enter sends only while the message box has focus.
     */
    @Override public boolean method_25404(class_11908 input){if(messageInput!=null&&messageInput.method_25370()&&input.comp_4795()==GLFW.GLFW_KEY_ENTER){sendMessage();return true;}return super.method_25404(input);}
    @Override public boolean method_25421(){return false;}
    /**
     * Drafts are saved first, then the parent screen opens only when the close animation finishes.
     */
    @Override public void method_25419(){preserve();motion.close(()->field_22787.method_1507(parent));}
}
