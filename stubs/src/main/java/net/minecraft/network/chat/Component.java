// Stand-in for Minecraft's net.minecraft.network.chat.Component: chat text; getString() gives the plain text.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** No language is loaded, so the text is the key itself, as vanilla shows a missing translation. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }

    String getString();

    MutableComponent copy();

    default FormattedCharSequence getVisualOrderText() {
        String text = getString();
        return () -> text;
    }
}
