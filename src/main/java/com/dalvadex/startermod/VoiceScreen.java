/*
 * Builds a client-side voice call panel. The left column shows the caller's head, name, status or
 * duration and a mic level bar, plus call buttons chosen by VoiceCalls.state. The right column
 * holds device pickers, sliders and toggles that edit ModConfig.data directly. Drawing and mouse
 * input both work in coordinates divided by layout.scale(), so controls line up with what is
 * painted. The control set is rebuilt whenever the call state changes.
 */
package com.dalvadex.startermod;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class VoiceScreen extends class_437 {
    private final class_437 parent;
    /**
     * Panel origin and size in scaled units, with x shifted 24 left of the layout origin; every
     * control and drawn box is offset from these.
     */
    private int x, y, w, h;
    private ScreenLayout layout;
    /**
     * Call state seen at the last build, compared each tick to detect when a different button set
     * is needed.
     */
    private String lastState = "";
    /**
     * Single-entry fallbacks, so the device cycling buttons still have something to pick if the
     * device lookup throws.
     */
    private List<String> inputs = List.of("System default");
    private List<String> outputs = List.of("System default");

    public VoiceScreen(class_437 parent) {
        super(Ui.ui("Voice"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Clearing first lets a rebuild after a state change replace the controls instead of
        // stacking duplicates.
        method_37067();
        layout = ScreenLayout.of(field_22789, field_22790);
        x = layout.x() - 24; y = layout.y(); w = layout.w(); h = layout.h();
        lastState = VoiceCalls.state;
        ModConfig.Data s = ModConfig.data;
        method_37063(new ThatAiScreen.Control(x + w - 36, y + 14, 22, 22, () -> "×", this::method_25419));

        // Only one button group is added: incoming wins over active, and active wins over merely
        // in a call; with none of these, only the settings controls appear.
        if (VoiceCalls.state.equals("incoming")) {
            method_37063(new ThatAiScreen.Control(x + 20, y + 198, 96, 30, () -> "Accept", VoiceCalls::accept)).primary = true;
            method_37063(new ThatAiScreen.Control(x + 124, y + 198, 96, 30, () -> "Decline", VoiceCalls::hangup));
        } else if (VoiceCalls.active()) {
            method_37063(new ThatAiScreen.Control(x + 20, y + 198, 96, 30, () -> VoiceCalls.muted ? "Unmute" : "Mute", VoiceCalls::mute));
            method_37063(new ThatAiScreen.Control(x + 124, y + 198, 96, 30, () -> VoiceCalls.deafened ? "Undeafen" : "Deafen", VoiceCalls::deafen));
            method_37063(new ThatAiScreen.Control(x + 20, y + 237, 200, 28, () -> "End call", VoiceCalls::hangup));
        } else if (VoiceCalls.inCall()) {
            method_37063(new ThatAiScreen.Control(x + 20, y + 198, 200, 30, () -> "Cancel call", VoiceCalls::hangup));
        }

        method_37063(new ThatAiScreen.Control(x + 20, y + 287, 200, 27, () -> s.incomingCalls ? "Incoming calls: On" : "Incoming calls: Off", () -> { s.incomingCalls = !s.incomingCalls; ModConfig.save(); }));
        // If devices() throws, neither list changes; if only speakers() throws, the new input list
        // is kept.
        try { inputs = AudioDevices.devices(); outputs = AudioDevices.speakers(); } catch (Exception ignored) {}
        // Cycles to the next device. indexOf gives -1 for a name not in the list, so (-1 + 1) %
        // size picks the first entry; from the last of three, (2 + 1) % 3 wraps to 0.
        method_37063(new ThatAiScreen.Control(x + 249, y + 64, 281, 28, () -> Ui.trim("Mic · " + s.callMicrophone, 255), () -> VoiceCalls.changeMic(inputs.get((inputs.indexOf(s.callMicrophone) + 1) % inputs.size()))));
        method_37063(new ThatAiScreen.Control(x + 249, y + 101, 281, 28, () -> Ui.trim("Output · " + s.callSpeaker, 255), () -> VoiceCalls.changeSpeaker(outputs.get((outputs.indexOf(s.callSpeaker) + 1) % outputs.size()))));
        // Slider changes go straight into the config object without a save here; they are
        // persisted by the save in the close handler.
        method_37063(new FeatureScreen.Slider(x + 239, y + 140, 291, "Mic gain", 0.0, 2.0, () -> s.callInputGain, v -> s.callInputGain = (float) v));
        method_37063(new FeatureScreen.Slider(x + 239, y + 173, 291, "Call volume", 0.0, 1.0, () -> s.callOutputVolume, v -> s.callOutputVolume = (float) v));
        method_37063(new FeatureScreen.Slider(x + 239, y + 206, 291, "Noise gate", 0.0, 0.05, () -> s.callNoiseGate, v -> s.callNoiseGate = (float) v));
        method_37063(new FeatureScreen.Slider(x + 239, y + 239, 291, "Ring volume", 0.0, 1.0, () -> s.callRingVolume, v -> s.callRingVolume = (float) v));
        method_37063(new ThatAiScreen.Control(x + 249, y + 282, 281, 29, () -> s.callPushToTalk ? "Push-to-talk · hold Right Alt" : "Open microphone", () -> { s.callPushToTalk = !s.callPushToTalk; ModConfig.save(); }));
    }

    @Override
    public void method_25393() { if (!lastState.equals(VoiceCalls.state)) method_25426(); }
    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) { }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Dims the whole window in unscaled pixels, before the scale is pushed.
        g.method_25294(0, 0, field_22789, field_22790, 0xAA000000);
        g.method_51448().pushMatrix();
        g.method_51448().scale(layout.scale(), layout.scale());
        Ui.surface(g, x, y, w, h, 18);
        Ui.title(g, "Voice", x + 20, y + 20);
        Ui.text(g, "Audio settings", x + 250, y + 27, Ui.MUTED);
        Ui.box(g, x + 12, y + 55, 219, 269, 14, Ui.blend(Ui.PANEL, Ui.ACCENT, 0.035f), Ui.blend(Ui.PANEL, Ui.ACCENT, 0.12f));
        Ui.box(g, x + 241, y + 55, 297, 269, 14, Ui.blend(Ui.PANEL, Ui.ACCENT, 0.020f), Ui.blend(Ui.PANEL, Ui.ACCENT, 0.10f));
        Ui.rounded(g, x + 85, y + 70, 70, 70, 22, Ui.blend(Ui.PANEL, Ui.ACCENT, 0.12f));
        SkinHead.draw(g, VoiceCalls.name.isEmpty() ? field_22787.method_1548().method_1676() : VoiceCalls.name,
                VoiceCalls.name.isEmpty() ? field_22787.method_1548().method_44717().toString() : VoiceCalls.avatarId(), x + 94, y + 79, 52);
        Ui.center(g, Ui.trim(VoiceCalls.name.isEmpty() ? "Ready to talk" : VoiceCalls.name, 200), x + 120, y + 151, Ui.WHITE);
        Ui.center(g, VoiceCalls.active() ? VoiceCalls.duration() : Ui.trim(VoiceCalls.status, 200), x + 120, y + 172, Ui.MUTED);
        Ui.rounded(g, x + 28, y + 188, 184, 3, 1, Ui.blend(Ui.PANEL, Ui.ACCENT, 0.13f));
        // Level bar: inputLevel times 5, capped at 1, so 0.1 fills 92 of 184 px and anything from
        // 0.2 up fills it; green while transmitting.
        Ui.rounded(g, x + 28, y + 188, Math.round(184.0f * Math.min(1.0f, VoiceCalls.inputLevel * 5.0f)), 3, 1, VoiceCalls.transmitting() ? 0xFF62CB99 : Ui.MUTED);
        // Mouse position is divided by the scale so hover checks match widgets placed in scaled
        // space.
        super.method_25394(g, Math.round(mouseX / layout.scale()), Math.round(mouseY / layout.scale()), delta);
        g.method_51448().popMatrix();
    }

    // Maps a mouse event into the scaled coordinate space used for drawing
    private class_11909 scaled(class_11909 e) { return new class_11909(e.comp_4798() / layout.scale(), e.comp_4799() / layout.scale(), e.comp_4800()); }
    @Override
    public boolean method_25402(class_11909 e, boolean doubled) { return super.method_25402(scaled(e), doubled); }
    @Override
    public boolean method_25406(class_11909 e) { return super.method_25406(scaled(e)); }
    /**
     * Drag deltas are scaled too, so sliders track the pointer in drawn units.
     */
    @Override
    public boolean method_25403(class_11909 e, double dx, double dy) { return super.method_25403(scaled(e), dx / layout.scale(), dy / layout.scale()); }
    @Override
    public boolean method_25421() { return false; }
    /**
     * Also reached from the × button; saving here keeps slider edits before the parent screen
     * returns.
     */
    @Override
    public void method_25419() { ModConfig.save(); field_22787.method_1507(parent); }
}
