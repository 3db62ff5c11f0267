// Stand-in for Minecraft's net.minecraft.nbt.ByteTag (NBT type 1; booleans are stored as 0/1).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record ByteTag(byte value) implements Tag {
    public byte getId() { return TAG_BYTE; }
    public void write(DataOutput out) throws IOException { out.writeByte(value); }
    public ByteTag copy() { return this; }
}
