/*
 * Turns local files into size-limited drafts, keeps image previews as registered textures keyed by
 * caller ids, and downloads attachments for previews or for saving to disk. Either local or a
 * remote fetch started by preview feeds install, and release undoes what install and preview left
 * behind. The textures, pending and failures maps change only in direct calls and in tasks passed
 * to execute, never on the pool threads that download.
 */
package com.dalvadex.startermod;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.lwjgl.PointerBuffer;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

@Environment(EnvType.CLIENT)
public final class SharedFiles {
    @Environment(EnvType.CLIENT)
    public record Draft(String name, String mime, byte[] bytes) {
    }

    @Environment(EnvType.CLIENT)
    private record Preview(class_2960 texture, int width, int height) {
    }

    /**
     * Insertion order lets install evict the oldest preview first.
     */
    private static final Map<String, Preview> textures = new LinkedHashMap<>();
    /**
     * Ids with a download in flight, so preview starts one fetch per id rather than one per frame.
     */
    private static final Set<String> pending = new HashSet<>();
    /**
     * Ids whose preview failed; preview shows this text and does not retry until release clears
     * the entry.
     */
    private static final Map<String, String> failures = new HashMap<>();

    public static Draft read(Path path) throws Exception {
        // The 20 MB check uses the size reported by the file system and runs before any bytes are
        // read.
        if (Files.size(path) > 20L * 1024 * 1024) {
            throw new Exception("Choose a file under 20 MB.");
        }
        byte[] data;
        try (InputStream input = Files.newInputStream(path)) {
            // Reading one byte past 20 MB lets the next check catch a file that grew after the
            // size check.
            data = input.readNBytes(20 * 1024 * 1024 + 1);
        }
        if (data.length == 0 || data.length > 20 * 1024 * 1024) {
            throw new Exception("Empty or oversized file.");
        }
        String name = path.getFileName().toString();
        String mime = "application/octet-stream";
        String lower = name.toLowerCase(Locale.ROOT);
        // Chosen by extension only; a .png or .jpg that no reader accepts fails the whole read.
        if (lower.matches(".*\\.(png|jpe?g)$")) {
            // Images are downsampled to at most about 1024 px and re-encoded as PNG
            try (ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
                if (!readers.hasNext()) {
                    throw new Exception("Image unavailable.");
                }
                ImageReader reader = readers.next();
                try {
                    reader.setInput(input);
                    int width = reader.getWidth(0);
                    int height = reader.getHeight(0);
                    // Caps the image at 16 million pixels using the header size, before any pixels
                    // are decoded.
                    if (width < 1 || height < 1 || (long) width * height > 16_000_000L) {
                        throw new Exception("Image dimensions are too large.");
                    }
                    ImageReadParam param = reader.getDefaultReadParam();
                    // The step is the longest side divided by 1024, rounded up: a 3000x2000 image
                    // gets step 3 and decodes to 1000x667, while anything up to 1024 keeps step 1.
                    int scale = Math.max(1, (int) Math.ceil(Math.max(width, height) / 1024.0));
                    param.setSourceSubsampling(scale, scale, 0, 0);
                    BufferedImage image = reader.read(0, param);
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", output);
                    data = output.toByteArray();
                    mime = "image/png";
                    // Drops the old extension case-insensitively, so photo.JPG becomes photo.png.
                    name = name.replaceFirst("(?i)\\.(png|jpe?g)$", "") + ".png";
                } finally {
                    reader.dispose();
                }
            }
        }
        // Applied after re-encoding, so an image may start above 1 MB but any other file must
        // already fit.
        if (data.length > 1024 * 1024) {
            throw new Exception("Shared files must be under 1 MB.");
        }
        // Backslashes, slashes and control characters become underscores, and the name is then cut
        // to 120 characters.
        name = name.replaceAll("[\\\\/\\p{Cntrl}]", "_");
        return new Draft(name.substring(0, Math.min(120, name.length())), mime, data);
    }

    public static void local(String id, Draft draft) {
        if (draft.mime().startsWith("image/")) {
            install(id, draft.bytes());
        }
    }

    private static void install(String id, byte[] bytes) {
        try {
            try (ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
                if (!readers.hasNext()) {
                    throw new Exception("Image unavailable");
                }
                ImageReader reader = readers.next();
                try {
                    reader.setInput(input);
                    // Header dimensions are checked before the full decode below, so an oversized
                    // image is rejected without decoding its pixels.
                    if (reader.getWidth(0) > 2048 || reader.getHeight(0) > 2048) {
                        throw new Exception("Image too large");
                    }
                } finally {
                    reader.dispose();
                }
            }
            class_1011 image = class_1011.method_49277(bytes);
            if (image.method_4307() > 2048 || image.method_4323() > 2048) {
                image.close();
                throw new Exception("Image too large.");
            }
            class_310 minecraft = class_310.method_1551();
            // Each install gets a fresh random texture name under shared/, with the dashes of the
            // UUID removed.
            class_2960 location = class_2960.method_60655("startermod", "shared/" + UUID.randomUUID().toString().replace("-", ""));
            minecraft.method_1531().method_4616(location, new class_1043(() -> "ThatAI shared image", image));
            textures.put(id, new Preview(location, image.method_4307(), image.method_4323()));
            // Keep only the most recent previews loaded
            while (textures.size() > 12) {
                // With 13 entries the first inserted id is released, which also unregisters its
                // texture.
                release(textures.keySet().iterator().next());
            }
        } catch (Exception e) {
            // Any failure, including a decode error, leaves a fixed message rather than the
            // exception text.
            failures.put(id, "Preview unavailable");
        }
    }

    public static void release(String id) {
        // Does nothing for an id with no entry, so calling it twice has no further effect.
        Preview preview = textures.remove(id);
        if (preview != null) {
            class_310.method_1551().method_1531().method_4615(preview.texture());
        }
        // Clearing pending and failures lets a later preview with loadRemote fetch the id again.
        pending.remove(id);
        failures.remove(id);
    }

    public static void preview(class_332 g, String id, int x, int y, int w, int h, boolean loadRemote) {
        Preview preview = textures.get(id);
        if (preview == null) {
            Ui.center(g, failures.getOrDefault(id, "Loading image…"), x + w / 2, y + h / 2, Ui.MUTED);
            // A fetch starts only when asked for, not already running and not already failed.
            if (loadRemote && !pending.contains(id) && !failures.containsKey(id)) {
                pending.add(id);
                CompletableFuture.runAsync(() -> {
                    try {
                        JsonObject attachment = q0061.attachmentGet(id);
                        byte[] bytes = Base64.getDecoder().decode(attachment.get("data").getAsString());
                        // Same 1 MB cap as read; a larger payload falls to the failure branch.
                        if (bytes.length > 1024 * 1024) {
                            throw new Exception();
                        }
                        class_310.method_1551().execute(() -> {
                            pending.remove(id);
                            install(id, bytes);
                        });
                    } catch (Exception e) {
                        class_310.method_1551().execute(() -> {
                            pending.remove(id);
                            failures.put(id, "Preview unavailable");
                        });
                    }
                });
            }
            return;
        }
        // Fits the image inside the box while keeping its aspect ratio, enlarging small images
        // too. An 800x400 preview in a 490x182 box uses scale min(0.6125, 0.455) = 0.455, so it is
        // drawn 364x182 and centred 63 px in from the left.
        float scale = Math.min((float) w / preview.width(), (float) h / preview.height());
        int drawW = Math.round(preview.width() * scale);
        int drawH = Math.round(preview.height() * scale);
        g.method_25293(class_10799.field_56883, preview.texture(), x + (w - drawW) / 2, y + (h - drawH) / 2, 0.0F, 0.0F, drawW, drawH, preview.width(), preview.height(), preview.width(), preview.height(), Ui.WHITE);
    }

    public static void save(String id) {
        CompletableFuture.runAsync(() -> {
            try {
                JsonObject attachment = q0061.attachmentGet(id);
                byte[] bytes = Base64.getDecoder().decode(attachment.get("data").getAsString());
                if (bytes.length > 1024 * 1024) {
                    throw new Exception("File too large.");
                }
                // The stored name is cleaned as in read before it is offered as the default file
                // name.
                String safe = attachment.get("name").getAsString().replaceAll("[\\\\/\\p{Cntrl}]", "_");
                String target = TinyFileDialogs.tinyfd_saveFileDialog("Save shared file", safe, (PointerBuffer) null, null);
                // A null target means the dialog was cancelled; nothing is written and no notice
                // is shown.
                if (target != null) {
                    Files.write(Path.of(target), bytes);
                    class_310.method_1551().execute(() -> NotificationCenter.success("File saved"));
                }
            } catch (Exception | LinkageError e) {
                class_310.method_1551().execute(() -> NotificationCenter.notice("Not saved", "Could not save file"));
            }
        });
    }
}
