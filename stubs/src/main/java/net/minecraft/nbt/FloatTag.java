// Stand-in for Minecraft's net.minecraft.nbt.FloatTag (NBT type 5).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record FloatTag(float value) implements Tag {
    public byte getId() { return TAG_FLOAT; }
    public void write(DataOutput out) throws IOException { out.writeFloat(value); }
    public FloatTag copy() { return this; }
}
