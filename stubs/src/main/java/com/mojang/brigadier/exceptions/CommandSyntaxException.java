// Stand-in for Brigadier's CommandSyntaxException: a command that does not parse, with a readable message.
package com.mojang.brigadier.exceptions;

/**
 * Takes a plain message, unlike Brigadier, which takes an exception type.
 */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
