// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag (NBT type 11; also holds UUIDs as 4 ints).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public record IntArrayTag(int[] value) implements Tag {
    public byte getId() { return TAG_INT_ARRAY; }

    public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (int v : value) out.writeInt(v);
    }

    public IntArrayTag copy() { return new IntArrayTag(value.clone()); }

    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(value, t.value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }
    /**
     * This gives [1, 2], whereas Minecraft prints the SNBT form [I;1,2].
     */
    @Override public String toString() { return Arrays.toString(value); }
}
