// Stand-in for Minecraft's net.minecraft.client.KeyMapping (with NeoForge's conflict-context constructor):
// a named key binding that counts presses until they are consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final String name;
    private int clickCount;

    /**
     * Ignores all but the name, unlike Minecraft's KeyMapping, which keeps its key and category.
     */
    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
    }

    /** Harness hook: the key is pressed once. */
    public void click() { clickCount++; }

    /** True once per press not yet consumed. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    @Override public String toString() { return name; }
}
