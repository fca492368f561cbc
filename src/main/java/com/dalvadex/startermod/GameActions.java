/*
 * Runs three kinds of chat-requested actions, walking a few blocks, moving an inventory stack by
 * slot clicks, and sending a captured view to the AI, as a state machine held in static fields.
 * handle parses the text, checks the player and screen, and sets up state; tick then advances
 * whichever action is active and ends it through finish or cancel. busy() reports an action when
 * movement, from or capturing is set, so only one runs at a time. captureGeneration is bumped on
 * each capture start and each cancel so a late capture callback can tell it was superseded.
 * Results go to TaskRunner or into the active chat through reply.
 */
package com.dalvadex.startermod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1713;
import net.minecraft.class_2338;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3532;
import net.minecraft.class_408;
import net.minecraft.class_437;

/** Self-cancelling player actions started through explicit chat requests. */
@Environment(EnvType.CLIENT)
public final class GameActions {
    private static class_304 movement;
    /**
     * dx and dz form the unit walking direction on the horizontal plane; target is the requested
     * distance in blocks.
     */
    private static double startX, startY, startZ, dx, dz, target;
    private static float yaw;
    /**
     * from is -1 when no inventory move is pending; step indexes the click sequence, delay counts
     * ticks between clicks and captureDelay counts ticks until the capture.
     */
    private static int ticks, from = -1, to, step, delay, captureDelay;
    private static UUID playerId;
    private static String request, actionChat;
    private static class_437 restoreScreen;
    private static boolean capturing;
    private static int captureGeneration;

    public static boolean busy() { return movement != null || from >= 0 || capturing; }

    /** Starts a game/controller action and returns true when the request was consumed. */
    public static boolean handle(String text) {
        var client = class_310.method_1551();
        // Stop is checked before anything else, so it works even while an action is busy.
        if (LocalCommandParser.stop(text)) { cancel(); reply(text, "Stopped game controls."); return true; }
        var move = LocalCommandParser.move(text);
        var transfer = LocalCommandParser.transfer(text);
        boolean look = LocalCommandParser.look(text);
        // Returning false leaves the text for other handling; every later path returns true
        // because the request is consumed even when it is refused.
        if (move == null && transfer == null && !look) return false;
        if (busy() || StarterModClient.busy()) { reply(text, "Wait for the current action, or say stop."); return true; }
        if (client.field_1724 == null || client.field_1687 == null) { reply(text, "Join a world first."); return true; }
        if (look) {
            if (!ModConfig.data.gameVision) { reply(text, "Enable game screenshots in Settings first."); return true; }
            if (!StarterModClient.connected()) { reply(text, "Connect an AI provider before asking me to analyze your game."); return true; }
            captureGeneration++;
            capturing = true;
            // tick decrements this and calls capture when it reaches zero, on the third tick after
            // this one.
            captureDelay = 3;
            request = text;
            actionChat = ModConfig.active().id;
            // Restored after the capture only if it is a ThatAiScreen and no other screen has opened
            // meanwhile.
            restoreScreen = client.field_1755;
            // Only these two screen types are closed; any other open screen stays open during the
            // capture.
            if (client.field_1755 instanceof ThatAiScreen || client.field_1755 instanceof class_408) client.method_1507(null);
            StarterModClient.status = "Capturing this Minecraft view…";
            return true;
        }
        ModConfig.data.gameControls = true;
        if (client.field_1724.method_7325() || !client.field_1724.method_5805() || client.field_1724.method_5765()) {
            reply(text, "Player controls require a living player who is not riding or spectating."); return true;
        }
        if (move != null) {
            // Distances outside 1 to 8 blocks are refused.
            if (move.blocks() < 1 || move.blocks() > 8) { reply(text, "Choose a movement of 1–8 blocks."); return true; }
            if (client.field_1755 != null && !(client.field_1755 instanceof ThatAiScreen) && !(client.field_1755 instanceof class_408)) {
                reply(text, "Close the open menu before asking me to walk."); return true;
            }
            var p = client.field_1724;
            startX = p.method_23317(); startY = p.method_23318(); startZ = p.method_23321(); yaw = p.method_36454();
            target = move.blocks(); ticks = 0;
            playerId = p.method_5667(); request = text; actionChat = ModConfig.active().id;
            // Converts yaw to a forward vector: yaw 0 gives (dx, dz) = (0, 1) and yaw 90 gives
            // (-1, 0).
            double r = Math.toRadians(yaw); dx = -Math.sin(r); dz = Math.cos(r);
            switch (move.direction()) {
                // Rotates (dx, dz) to (dz, -dx); forward (0, 1) becomes (1, 0).
                case "left" -> { double t = dx; dx = dz; dz = -t; movement = client.field_1690.field_1913; }
                // Rotates (dx, dz) to (-dz, dx); forward (0, 1) becomes (-1, 0).
                case "right" -> { double t = dx; dx = -dz; dz = t; movement = client.field_1690.field_1849; }
                case "back", "backward", "backwards" -> { dx = -dx; dz = -dz; movement = client.field_1690.field_1881; }
                // Any other direction word walks forward.
                default -> movement = client.field_1690.field_1894;
            }
            if (client.field_1755 instanceof ThatAiScreen || client.field_1755 instanceof class_408) client.method_1507(null);
            // The key is pressed here and pressed again on each tick until cancel releases it.
            movement.method_23481(true);
            StarterModClient.status = "Walking · open any menu or say stop to cancel";
            return true;
        }
        // Both conditions named in the reply below must hold before any slot is clicked.
        if (client.field_1724.field_7512 != client.field_1724.field_7498 || !client.field_1724.field_7498.method_34255().method_7960()) {
            reply(text, "Close containers and put down the item on your cursor before moving inventory items."); return true;
        }
        try {
            // menuSlot may throw IllegalArgumentException, whose message is shown to the player by
            // the catch below.
            to = LocalCommandParser.menuSlot(transfer.to());
            int source = transfer.from();
            if (transfer.item() != null) {
                List<Integer> matches = new ArrayList<>();
                // A trailing "s" is stripped on both sides, so "arrows" becomes "arrow" and
                // matches a stack named "Arrow".
                String wanted = transfer.item().replaceFirst("s$", "");
                for (int i = 1; i <= 36; i++) {
                    var stack = client.field_1724.field_7498.method_7611(LocalCommandParser.menuSlot(i)).method_7677();
                    if (!stack.method_7960() && stack.method_7964().getString().toLowerCase(Locale.ROOT).replaceFirst("s$", "").equals(wanted))
                        matches.add(i);
                }
                // Exactly one matching stack is required; none or several is refused.
                if (matches.size() != 1) {
                    reply(text, matches.isEmpty() ? "I couldn't find that item. Try 'move slot 10 to slot 1'."
                            : "Several stacks match. Specify a source slot, such as 'move slot 10 to slot 1'.");
                    return true;
                }
                source = matches.getFirst();
            }
            int slot = LocalCommandParser.menuSlot(source);
            if (slot == to || client.field_1724.field_7498.method_7611(slot).method_7677().method_7960()) {
                reply(text, "Choose a non-empty source slot and a different destination."); return true;
            }
            // A non-negative from makes busy() true and starts the click sequence in tick.
            from = slot;
        } catch (IllegalArgumentException e) { reply(text, e.getMessage()); return true; }
        // step and delay start at zero, so the first click happens on the next tick.
        request = text; step = 0; delay = 0; playerId = client.field_1724.method_5667(); actionChat = ModConfig.active().id;
        StarterModClient.status = "Moving inventory stack…";
        return true;
    }

    public static void tick() {
        var client = class_310.method_1551();
        if (capturing) {
            // Leaving the world drops a pending capture without a reply.
            if (client.field_1724 == null || client.field_1687 == null) { capturing = false; return; }
            if (--captureDelay == 0) capture();
            return;
        }
        if (!busy()) return;
        // Any action ends if the player died or changed, or if the active chat is no longer the
        // one the request came from.
        if (client.field_1724 == null || !client.field_1724.method_5805() || !client.field_1724.method_5667().equals(playerId) || !ModConfig.active().id.equals(actionChat)) { cancel(); return; }
        if (movement != null) {
            ++ticks;
            // Projects the offset onto the walking direction, so sideways drift adds nothing;
            // three blocks straight ahead gives 3.0.
            double moved = (client.field_1724.method_23317() - startX) * dx + (client.field_1724.method_23321() - startZ) * dz;
            // A 0.12 block tolerance counts a nearly finished walk as done.
            if (moved >= target - 0.12) { finish("Finished the requested walk (about " + Math.round(moved) + " blocks)."); return; }
            // The tick limit is target * 15 + 35, so a 4 block walk is stopped after 95 ticks;
            // leaving start height by more than 0.8 or turning more than 20 from the starting yaw
            // also stops it.
            if (client.field_1755 != null
                    || Math.abs(class_3532.method_15393(client.field_1724.method_36454() - yaw)) > 20
                    || Math.abs(client.field_1724.method_23318() - startY) > 0.8 || ticks > target * 15 + 35
                    || client.field_1724.field_5976) { finish("Stopped walking: a menu, obstacle, turn, or movement limit interrupted the action."); return; }
            // Samples the block 0.7 ahead in the walking direction and 0.4 below the player's
            // position; the check on its shape stops the walk with the unsupported-ground message.
            class_2338 ahead = class_2338.method_49637(client.field_1724.method_23317() + dx * .7, client.field_1724.method_23318() - .4, client.field_1724.method_23321() + dz * .7);
            if (client.field_1687.method_8320(ahead).method_26220(client.field_1687, ahead).method_1110()) { finish("Stopped before unsupported ground."); return; }
            movement.method_23481(true);
        } else if (from >= 0) {
            if (client.field_1724.field_7512 != client.field_1724.field_7498 || client.field_1761 == null) {
                finish("Inventory action stopped because the open container changed."); return;
            }
            // After each click delay is reset to 3, so later steps run on every fourth tick.
            if (delay-- > 0) return;
            delay = 3;
            // Picks up the source stack, places it on the destination, then clicks the source
            // again if the cursor still holds a stack; the final step reports from the cursor
            // state.
            if (step == 0) { click(from); step++; }
            else if (step == 1) { click(to); step++; }
            else if (step == 2) {
                if (!client.field_1724.field_7498.method_34255().method_7960()) click(from);
                step++;
            } else finish(client.field_1724.field_7498.method_34255().method_7960()
                    ? "Inventory move finished. Occupied destinations swap stacks."
                    : "Inventory move was interrupted. Check the item on your cursor.");
        }
    }

    private static void click(int slot) {
        var client = class_310.method_1551();
        client.field_1761.method_2906(client.field_1724.field_7498.field_7763, slot, 0,
                class_1713.field_7790, client.field_1724);
    }

    /**
     * Clears all action state first, then replies with the saved request text.
     */
    private static void finish(String result) {
        String r = request; cancel(); reply(r, result);
    }

    public static void cancel() {
        if (movement != null) { movement.method_23481(false); movement = null; }
        var client = class_310.method_1551();
        // Returns a stack still held on the cursor to the emptied source slot, only for the same
        // player with their own inventory menu open.
        if (from >= 0 && client.field_1724 != null && client.field_1724.method_5667().equals(playerId)
                && client.field_1724.field_7512 == client.field_1724.field_7498
                && client.field_1761 != null && !client.field_1724.field_7498.method_34255().method_7960()
                && client.field_1724.field_7498.method_7611(from).method_7677().method_7960())
            click(from); // retrieve the held stack after a destination swap
        from = -1;
        capturing = false;
        captureDelay = 0;
        // Bumping the generation makes any capture callback still pending discard its result.
        captureGeneration++;
    }

    private static void reply(String prompt, String result) {
        // While TaskRunner is active, the result goes to it and nothing is written to the chat.
        if (TaskRunner.active) { TaskRunner.actionResult(result); return; }
        var chat = ModConfig.active();
        // The request and result are stored as a user and assistant pair in the active chat.
        ModConfig.append(chat, "user", prompt);
        ModConfig.append(chat, "assistant", result);
        if (ModConfig.data.repliesInChat) HudOverlay.push("You · " + prompt);
        StarterModClient.notify(result, false);
        AiVoice.complete(result);
    }

    private static void capture() {
        var client = class_310.method_1551();
        String prompt = request, chat = actionChat;
        int generation = captureGeneration;
        var slots = new StringBuilder("\nLive inventory slots (1–9 hotbar): ");
        for (int i = 1; i <= 36; i++) {
            var stack = client.field_1724.field_7498.method_7611(LocalCommandParser.menuSlot(i)).method_7677();
            if (!stack.method_7960()) slots.append(i).append(':').append(stack.method_7964().getString())
                    .append('x').append(stack.method_7947()).append("; ");
            // The slot summary stops once it passes 430 characters.
            if (slots.length() > 430) break;
        }
        String display = prompt.replaceFirst("^look at my game, ", "");
        // The request text is capped at 650 characters and the whole prompt at 700; a 600
        // character request leaves room for the first 100 characters of the slot summary.
        display = display.substring(0, Math.min(650, display.length()));
        int room = 700 - display.length();
        if (room > 0) display += slots.substring(0, Math.min(room, slots.length()));
        final String modelPrompt = display;
        // The callback writes the image to a temporary PNG, reads it back as an Attachment and
        // resends the same data under a .jpg name with the image's own mime type.
        class_318.method_1663(client.method_1522(), shot -> {
            try {
                Path file = Files.createTempFile("thatai-game-", ".png");
                try {
                    shot.method_4314(file); // real Minecraft rendering, not an OS capture
                    Attachment image = Attachment.read(file);
                    Attachment attachment = new Attachment("minecraft-view.jpg", image.mime(), image.data());
                    client.execute(() -> {
                        if (generation != captureGeneration) return; // a stop happened while the off-thread capture was encoding
                        capturing = false;
                        // The earlier screen is reopened only if it was a ThatAiScreen and no
                        // screen is open now.
                        if (client.field_1755 == null && restoreScreen instanceof ThatAiScreen) client.method_1507(restoreScreen);
                        // The prompt is sent only while a player exists and the chat that made the
                        // request is still active.
                        if (client.field_1724 != null && ModConfig.active().id.equals(chat)) StarterModClient.ask(modelPrompt, List.of(attachment));
                    });
                } finally {
                    // The temporary file is removed whether or not reading it succeeded.
                    Files.deleteIfExists(file);
                    shot.close();
                }
            } catch (Exception e) {
                shot.close();
                // The failure path also runs on the client thread, with the same generation check,
                // screen restore and an error reply.
                client.execute(() -> { if (generation != captureGeneration) return; capturing = false; if (client.field_1755 == null && restoreScreen instanceof ThatAiScreen) client.method_1507(restoreScreen); reply(prompt, "Could not capture the Minecraft view. Try again."); });
            }
        });
    }
}
