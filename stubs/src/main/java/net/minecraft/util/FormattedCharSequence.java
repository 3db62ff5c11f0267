// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: a line of text laid out for drawing; here it just holds the plain text.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /**
     * Minecraft's has accept(FormattedCharSink) instead of getString.
     */
    String getString();
}
