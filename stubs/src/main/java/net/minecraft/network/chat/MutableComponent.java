// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: own text plus appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    // Colours and formats do not change the plain text, which is all this stand-in keeps.
    public MutableComponent withStyle(ChatFormatting format) {
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return this;
    }

    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text);
        for (Component s : siblings) c.siblings.add(s.copy());
        return c;
    }

    /**
     * toString gives the plain text here, while the real MutableComponent prints a debug form of
     * its contents, siblings and style.
     */
    @Override public String toString() { return getString(); }
}
