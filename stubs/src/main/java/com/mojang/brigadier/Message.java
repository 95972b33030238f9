// Stand-in for Brigadier's Message: a text that reads as a string.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
