/*
 * Turns files chosen by the user into base64 attachments and then into a request content array.
 * read checks size and extension, shrinks large PNG and JPEG images, and validates text. choose
 * opens the native picker off the client thread and hands the paths back on it. openAiParts puts
 * the prompt first, then one part per attachment chosen by mime type. The record's data field is
 * always base64 text, which bytes() and openAiParts rely on.
 */
package com.dalvadex.startermod;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

@Environment(EnvType.CLIENT)
public record Attachment(String name, String mime, String data) {
    /**
     * Estimates the decoded size as four base64 characters per three bytes, ignoring padding, so
     * it can overcount by up to two. For example, "AAAAAA==" gives 6 although it decodes to 4
     * bytes.
     */
    public int bytes() {
        return data.length() * 3 / 4;
    }

    public static Attachment read(Path path) throws Exception {
        long fileSize = Files.size(path);
        // 20_971_520 is 20 × 1024 × 1024. The upfront size check rejects empty and oversized files
        // before any bytes are read.
        if (fileSize == 0 || fileSize > 20_971_520) {
            throw new Exception("Choose a non-empty file under 20 MB (images are resized to fit).");
        }
        byte[] bytes;
        try (InputStream input = Files.newInputStream(path)) {
            // Reads one byte past the limit, so a file that grew after Files.size is still caught
            // by the next check instead of being silently truncated.
            bytes = input.readNBytes(20_971_521);
        }
        if (bytes.length > 20_971_520) throw new Exception("This file is larger than 20 MB.");

        String name = path.getFileName().toString();
        String lowerName = name.toLowerCase(Locale.ROOT);
        // The type comes from the extension alone. Any unknown extension falls to text/plain and
        // is then held to the text rules below.
        String mime = lowerName.endsWith(".png") ? "image/png"
            : lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg") ? "image/jpeg"
            : lowerName.endsWith(".webp") ? "image/webp"
            : lowerName.endsWith(".pdf") ? "application/pdf"
            : "text/plain";

        // Large images are subsampled and re-encoded as JPEG on a white background.
        if (mime.equals("image/png") || mime.equals("image/jpeg")) {
            try (ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
                if (!readers.hasNext()) throw new Exception("This image could not be decoded.");
                ImageReader reader = readers.next();
                try {
                    reader.setInput(stream);
                    int width = reader.getWidth(0);
                    int height = reader.getHeight(0);
                    // Dimensions come from the header before decoding, so an image over 100
                    // million pixels is refused without allocating it.
                    if (width <= 0 || height <= 0 || (long) width * height > 100_000_000L) {
                        throw new Exception("Image dimensions are too large.");
                    }
                    if (bytes.length > 2_097_152 || width > 2048 || height > 2048) {
                        ImageReadParam parameters = reader.getDefaultReadParam();
                        // Takes every Nth pixel in both directions so the longer side lands near
                        // 1600 or below. For example, 5000×3000 gives ceil(3.125) = 4, which
                        // decodes to 1250×750.
                        int subsampling = Math.max(1, (int) Math.ceil(Math.max(width, height) / 1600.0));
                        parameters.setSourceSubsampling(subsampling, subsampling, 0, 0);
                        BufferedImage source = reader.read(0, parameters);
                        // TYPE_INT_RGB has no alpha, so the white fill painted first is what shows
                        // through transparent PNG areas once the JPEG is written.
                        BufferedImage flattened = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
                        Graphics2D graphics = flattened.createGraphics();
                        graphics.setColor(Color.WHITE);
                        graphics.fillRect(0, 0, flattened.getWidth(), flattened.getHeight());
                        graphics.drawImage(source, 0, 0, null);
                        graphics.dispose();
                        ByteArrayOutputStream compact = new ByteArrayOutputStream();
                        ImageIO.write(flattened, "jpg", compact);
                        bytes = compact.toByteArray();
                        mime = "image/jpeg";
                        // Strips a trailing .png, .jpg or .jpeg in any case before appending .jpg,
                        // so "Map.PNG" becomes "Map.jpg".
                        name = name.replaceFirst("(?i)\\.(png|jpe?g)$", "") + ".jpg";
                    }
                } finally {
                    reader.dispose();
                }
            }
        }
        // Applies to every type after any recompression: PDFs, WebP, a JPEG still above 2 MB after
        // shrinking, and text, which is then narrowed further below.
        if (bytes.length > 2_097_152) throw new Exception("PDFs and WebP files must be under 2 MB.");

        if (mime.equals("text/plain")) {
            if (!lowerName.matches(".*\\.(txt|md|csv|json|log|java|py|js|ts|html|css|yaml|yml|xml)$")) {
                throw new Exception("Choose PNG, JPEG, WebP, PDF or a text/code file.");
            }
            if (bytes.length > 64_000) throw new Exception("Text files must be under 64 KB.");
            // A decoder from newDecoder reports malformed bytes, so non-UTF-8 input throws here.
            // The NUL check then rejects binary data that happens to decode.
            String text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
            if (text.indexOf('\0') >= 0) throw new Exception("This is not a UTF-8 text file.");
        }
        // The name is cut to 120 characters only at the end, after the extension has already
        // decided the type.
        return new Attachment(name.substring(0, Math.min(120, name.length())), mime,
            Base64.getEncoder().encodeToString(bytes));
    }

    /**
     * If the window reports method_4498, the cursor is released through method_4500 and an option
     * is set false before the dialog. The finally block restores both only if that state has not
     * already come back.
     */
    public static void choose(Consumer<List<Path>> onPicked, Runnable onClosed) {
        class_310 client = class_310.method_1551();
        boolean releaseMouse = client.method_22683().method_4498();
        if (releaseMouse) {
            client.method_22683().method_4500();
            client.field_1690.method_42447().method_41748(false);
        }

        // The native dialog blocks, so it is opened off the client thread.
        CompletableFuture.runAsync(() -> {
            try {
                try (MemoryStack stack = MemoryStack.stackPush()) {
                    // Room for exactly the eight patterns in the loop below; adding a pattern
                    // needs a larger allocation.
                    PointerBuffer filters = stack.mallocPointer(8);
                    for (String pattern : new String[]{"*.png", "*.jpg", "*.jpeg", "*.webp", "*.pdf",
                        "*.txt", "*.md", "*.*"}) {
                        filters.put(stack.UTF8(pattern));
                    }
                    filters.flip();
                    // The final true allows multiple selection. tinyfd returns the chosen paths
                    // joined by '|', which the split below separates.
                    String selected = TinyFileDialogs.tinyfd_openFileDialog(
                        "Attach images, PDFs or text", null, filters, "Supported files", true);
                    if (selected != null) {
                        List<Path> paths = Arrays.stream(selected.split("\\|"))
                            .map(Path::of).toList();
                        // The callback is posted back to the client thread, so onPicked never runs
                        // on the dialog thread.
                        client.execute(() -> onPicked.accept(paths));
                    }
                }
            } catch (Exception | LinkageError exception) {
                StarterModClient.notify("File picker unavailable. Drag files into the chat window instead.", true);
            } finally {
                // Runs on success, cancel and failure alike, so onClosed is always called exactly
                // once per choose.
                client.execute(() -> {
                    if (releaseMouse && !client.method_22683().method_4498()) {
                        client.method_22683().method_4500();
                        client.field_1690.method_42447().method_41748(true);
                    }
                    onClosed.run();
                });
            }
        });
    }

    /**
     * Text attachments are decoded and inlined under an "Attached file:" header. Images become
     * input_image data URLs, and every other type, which here means PDF, becomes an input_file
     * carrying its filename.
     */
    public static JsonArray openAiParts(String prompt, List<Attachment> attachments) {
        JsonArray content = new JsonArray();
        JsonObject text = new JsonObject();
        text.addProperty("type", "input_text");
        text.addProperty("text", prompt);
        content.add(text);
        for (Attachment attachment : attachments) {
            JsonObject part = new JsonObject();
            if (attachment.mime.equals("text/plain")) {
                part.addProperty("type", "input_text");
                part.addProperty("text", "Attached file: " + attachment.name + "\n"
                    + new String(Base64.getDecoder().decode(attachment.data), StandardCharsets.UTF_8));
            } else if (attachment.mime.startsWith("image/")) {
                part.addProperty("type", "input_image");
                part.addProperty("image_url", "data:" + attachment.mime + ";base64," + attachment.data);
            } else {
                part.addProperty("type", "input_file");
                part.addProperty("filename", attachment.name);
                part.addProperty("file_data", "data:" + attachment.mime + ";base64," + attachment.data);
            }
            content.add(part);
        }
        return content;
    }
}
