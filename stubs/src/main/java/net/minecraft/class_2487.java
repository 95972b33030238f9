// Stand-in for Minecraft's NbtCompound (class_2487), over adventure-nbt's CompoundBinaryTag.
package net.minecraft;

import net.kyori.adventure.nbt.CompoundBinaryTag;

public class class_2487 {
    private final CompoundBinaryTag tag;

    public class_2487(CompoundBinaryTag tag) {
        this.tag = tag;
    }

    public boolean method_10545(String key) {
        return tag.get(key) != null;
    }

    public long method_10537(String key) {
        return tag.getLong(key);
    }

    public String method_10558(String key) {
        return tag.getString(key);
    }

    public class_2487 method_10562(String key) {
        return new class_2487(tag.getCompound(key));
    }

    public byte method_10571(String key) {
        return tag.getByte(key);
    }

    public boolean method_10577(String key) {
        return tag.getBoolean(key);
    }
}
