// Stand-in for Minecraft's net.minecraft.nbt.StringTag (NBT type 8, modified UTF-8).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String value) implements Tag {
    public byte getId() { return TAG_STRING; }
    public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    public StringTag copy() { return this; }
}
