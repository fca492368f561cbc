// Stand-in for Minecraft 1.21.11 (intermediary name class_1011): NativeImage: an image in memory, read from and written as PNG.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public final class class_1011 implements AutoCloseable {
    private final BufferedImage image;

    public class_1011(BufferedImage image) { this.image = image; }

    public static class_1011 method_49277(byte[] bytes) throws IOException {
        // ImageIO here also reads JPEG, GIF and BMP; the game's reader takes PNG only.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) throw new IOException("Bad PNG");
        return new class_1011(image);
    }

    public int method_4307() { return image.getWidth(); }
    public int method_4323() { return image.getHeight(); }
    public void method_4314(Path path) throws IOException { ImageIO.write(image, "png", path.toFile()); }
    @Override public void close() {}
}
