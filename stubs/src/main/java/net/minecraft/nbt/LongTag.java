// Stand-in for Minecraft's net.minecraft.nbt.LongTag (NBT type 4).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements Tag {
    public byte getId() { return TAG_LONG; }
    public void write(DataOutput out) throws IOException { out.writeLong(value); }
    public LongTag copy() { return this; }
}
