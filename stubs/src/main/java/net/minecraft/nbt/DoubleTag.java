// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag (NBT type 6).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record DoubleTag(double value) implements Tag {
    public byte getId() { return TAG_DOUBLE; }
    public void write(DataOutput out) throws IOException { out.writeDouble(value); }
    public DoubleTag copy() { return this; }
}
