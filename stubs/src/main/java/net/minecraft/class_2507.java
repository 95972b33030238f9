// Stand-in for Minecraft's NbtIo (class_2507): reads gzipped NBT such as level.dat through adventure-nbt.
package net.minecraft;

import net.kyori.adventure.nbt.BinaryTagIO;

import java.io.IOException;
import java.io.InputStream;

public final class class_2507 {
    private class_2507() {
    }

    public static class_2487 method_10629(InputStream stream) throws IOException {
        return new class_2487(BinaryTagIO.unlimitedReader().read(stream, BinaryTagIO.Compression.GZIP));
    }
}
