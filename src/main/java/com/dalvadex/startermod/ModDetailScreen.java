/*
 * Detail screen for one mod project, optionally paired with its installed copy. Controls are laid
 * out in a fixed 550×340 coordinate space that `ScreenLayout` scales to the window, so rendering
 * and mouse input divide by the same scale. The description comes from the installed copy when
 * present, otherwise from the project. A settings button tries to open the mod's own configuration
 * screen through Mod Menu and reports the outcome in the status line.
 */
package com.dalvadex.startermod;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

@Environment(EnvType.CLIENT)
public final class ModDetailScreen extends class_437 {
    private final class_437 parent;
    private final ModLibrary.Project project;
    /**
     * Null when the mod is not installed; this hides the settings button and changes the subtitle
     * and description source.
     */
    private final ModLibrary.Local local;
    private ScreenLayout layout;
    private String status = "";

    public ModDetailScreen(class_437 parent, ModLibrary.Project project, ModLibrary.Local local) {
        super(Ui.ui(project.title()));
        this.parent = parent;
        this.project = project;
        this.local = local;
    }

    @Override protected void method_25426() {
        layout = ScreenLayout.of(field_22789, field_22790);
        int x = layout.x();
        int y = layout.y();
        method_37063(new ThatAiScreen.Control(x + 16, y + 291, 110, 28, () -> "Back", () -> field_22787.method_1507(parent)));
        // Ids prefixed "local:" have no Modrinth page, so the link button is left out for them.
        if (!project.id().startsWith("local:")) method_37063(new ThatAiScreen.Control(x + 140, y + 291, 170, 28, () -> "Project & documentation", () -> StarterModClient.openUrl("https://modrinth.com/mod/" + project.id())));
        if (local != null) method_37063(new ThatAiScreen.Control(x + 326, y + 291, 205, 28, () -> "Open mod settings", () -> {
            try {
                // Mod Menu is reached by reflection, so its absence shows up as an exception
                // rather than a link error.
                Object screen = Class.forName("com.terraformersmc.modmenu.ModMenu").getMethod("getConfigScreen", String.class, class_437.class).invoke(null, local.id(), this);
                if (screen instanceof class_437 configuration) field_22787.method_1507(configuration);
                else status = "This mod does not expose a configuration screen.";
            } catch (Exception modMenuUnavailable) {
                status = "Use this mod's keybind or install Mod Menu to access its settings.";
            }
        }));
    }

    @Override public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_25294(0, 0, field_22789, field_22790, 0xAA000000);
        StarField.draw(graphics, field_22789, field_22790, field_22787.field_1687 == null);
        graphics.method_51448().pushMatrix();
        graphics.method_51448().scale(layout.scale(), layout.scale());
        int x = layout.x();
        int y = layout.y();
        Ui.surface(graphics, x, y, 550, 340, 16);
        Ui.title(graphics, Ui.trim(project.title(), 330), x + 18, y + 20);
        Ui.text(graphics, local == null ? "Modrinth project" : local.version() + " · " + (local.running() ? "Loaded" : "Installed; restart needed"), x + 18, y + 48, Ui.MUTED);
        int row = y + 78;
        for (class_5481 line : Ui.lines(local == null ? project.description() : local.description(), 510)) {
            // Stops before the status line at y + 263 so a long description never overlaps it.
            if (row > y + 226) break;
            graphics.method_51430(field_22793, line, x + 18, row, Ui.WHITE, false);
            row += 14;
        }
        Ui.text(graphics, Ui.trim(status, 510), x + 18, y + 263, Ui.MUTED);
        // Children are positioned in unscaled coordinates, so the mouse is mapped into that space;
        // at scale 0.5, a mouse x of 200 becomes 400.
        super.method_25394(graphics, (int) (mouseX / layout.scale()), (int) (mouseY / layout.scale()), partialTick);
        graphics.method_51448().popMatrix();
    }

    @Override public boolean method_25402(class_11909 event, boolean doubled) {
        // Clicks are mapped the same way as in rendering so hit tests match what is drawn.
        return super.method_25402(new class_11909(event.comp_4798() / layout.scale(), event.comp_4799() / layout.scale(), event.comp_4800()), doubled);
    }

    /**
     * Closing goes through ScreenClose.closeAll rather than back to parent.
     */
    @Override public void method_25419() { ScreenClose.closeAll(); }
    @Override public boolean method_25421() { return false; }
}
