/*
 * Screen for choosing which block IDs Block ESP highlights. The search field filters the block
 * registry, and the matches are paged into a fixed two-column grid of buttons whose text and
 * enabled state refresh updates. Clicking a cell adds or removes that ID in the config, saves it
 * and resets BlockEsp, so the scan restarts with the new set. Clear empties the set the same way.
 * Closing goes back to the parent screen.
 */
package com.dalvadex.startermod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2248;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class BlockPickerScreen extends class_437 {
    /**
     * Each cell's label supplier reads labels by slot, so refresh can change the text without
     * rebuilding the widgets.
     */
    private final class_437 parent; private String query=""; private int page,x,y,w,h,perPage; private List<class_2248> matches=List.of(); private final List<ThatAiScreen.Control> cells=new ArrayList<>(); private ThatAiScreen.Control previous,next; private String[] labels;
    public BlockPickerScreen(class_437 parent){super(Ui.ui("Choose ESP blocks"));this.parent=parent;} private ThatAiScreen.Control button(String s,int px,int py,int pw,Runnable r){return method_37063(new ThatAiScreen.Control(px,py,pw,27,()->s,r));}
    /**
     * Cells are cleared because init can run again, for example on a resize, while query survives.
     * perPage is the number of 34-pixel rows that fit in h-155, times two, with a minimum of 2.
     * When h is 540 that gives 11 rows, or 22 cells.
     */
    @Override protected void method_25426(){w=Math.min(720,field_22789-24);h=Math.min(540,field_22790-24);x=(field_22789-w)/2;y=(field_22790-h)/2;button("Back",x+16,y+14,65,()->field_22787.method_1507(parent));button("Clear",x+w-85,y+14,65,()->{ModConfig.data.espBlocks.clear();ModConfig.save();BlockEsp.reset();refresh();});ThatAiScreen.Input input=method_37063(new ThatAiScreen.Input(x+18,y+53,w-36,24,"Search block name or ID…"));input.method_1852(query);input.method_1880(80);cells.clear();perPage=Math.max(2,(h-155)/34*2);labels=new String[perPage];Arrays.fill(labels,"");for(int i=0;i<perPage;i++){int index=i;ThatAiScreen.Control c=method_37063(new ThatAiScreen.Control(x+18+i%2*(w-28)/2,y+92+i/2*34,(w-44)/2,27,()->labels[index],()->select(index)));cells.add(c);}previous=button("Previous",x+18,y+h-44,95,()->{page--;refresh();});next=button("Next",x+w-113,y+h-44,95,()->{page++;refresh();});input.method_1863(s->{query=s;page=0;filter();});filter();}
    /**
     * A block matches when the lowercased query is a substring of its ID or of its lowercased
     * display name. Matches are sorted by ID, and blocks whose default state passes method_26215
     * are left out.
     */
    private void filter(){var q=query.toLowerCase(Locale.ROOT);matches=class_7923.field_41175.method_10220().filter(b->!b.method_9564().method_26215()).filter(b->class_7923.field_41175.method_10221(b).toString().contains(q)||b.method_9518().getString().toLowerCase(Locale.ROOT).contains(q)).sorted(Comparator.comparing(b->class_7923.field_41175.method_10221(b).toString())).toList();refresh();}
    /**
     * remove returns false when the ID was absent, so a click adds an absent ID and removes a
     * present one.
     */
    private void select(int slot){int n=page*perPage+slot;if(n>=matches.size())return;var id=class_7923.field_41175.method_10221(matches.get(n)).toString();if(!ModConfig.data.espBlocks.remove(id))ModConfig.data.espBlocks.add(id);ModConfig.save();BlockEsp.reset();refresh();}
    /**
     * page is clamped to the last page: 45 matches at 22 per page allow pages 0 to 2. Cells past
     * the end of matches are hidden and disabled.
     */
    private void refresh(){page=Math.max(0,Math.min(page,Math.max(0,(matches.size()-1)/perPage)));for(int i=0;i<cells.size();i++){var c=cells.get(i);int n=page*perPage+i;c.field_22764=c.field_22763=n<matches.size();if(c.field_22764){var b=matches.get(n);var id=class_7923.field_41175.method_10221(b).toString();labels[i]=(ModConfig.data.espBlocks.contains(id)?"✓ ":"+ ")+b.method_9518().getString();c.selected=()->ModConfig.data.espBlocks.contains(id);}}previous.field_22763=page>0;next.field_22763=(page+1)*perPage<matches.size();}
    /**
     * The page count is rounded up and shown as at least 1 when there are no matches.
     */
    @Override public void method_25394(class_332 g,int mx,int my,float d){g.method_25294(0,0,field_22789,field_22790,0xb0080808);Ui.surface(g,x,y,w,h,16);Ui.center(g,"Choose blocks · "+ModConfig.data.espBlocks.size()+" selected",x+w/2,y+22,Ui.WHITE);super.method_25394(g,mx,my,d);Ui.center(g,"Page "+(page+1)+" / "+Math.max(1,(matches.size()+perPage-1)/perPage),x+w/2,y+h-33,Ui.MUTED);}
    @Override public void method_25419(){field_22787.method_1507(parent);}
}
