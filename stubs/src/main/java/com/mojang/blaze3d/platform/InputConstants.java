// Stand-in for Mojang's com.mojang.blaze3d.platform.InputConstants: kinds of input keys.
package com.mojang.blaze3d.platform;

public class InputConstants {
    /**
     * Minecraft also has SCANCODE and MOUSE.
     */
    public enum Type { KEYSYM }
}
