// Stand-in for Minecraft's ServerWorld (class_3218): only its savingDisabled flag.
package net.minecraft;

public class class_3218 {
    public boolean field_13957;
}
