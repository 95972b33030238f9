// Stand-in for Minecraft's ClientWorld (class_638): set while the client is in a world.
package net.minecraft;

public class class_638 {
}
