// Stand-in for Minecraft's NativeImage (class_1011): a PNG read into memory.
package net.minecraft;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

public class class_1011 implements AutoCloseable {
    private final BufferedImage image;

    private class_1011(BufferedImage image) {
        this.image = image;
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) throw new IOException("Not an image");
        return new class_1011(image);
    }

    /**
     * Frees nothing here; NativeImage's close frees its native memory.
     */
    @Override
    public void close() {
    }
}
