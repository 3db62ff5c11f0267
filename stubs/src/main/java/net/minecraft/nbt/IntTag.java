// Stand-in for Minecraft's net.minecraft.nbt.IntTag (NBT type 3).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements Tag {
    public byte getId() { return TAG_INT; }
    public void write(DataOutput out) throws IOException { out.writeInt(value); }
    public IntTag copy() { return this; }
}
