// Stand-in for Minecraft's net.minecraft.nbt.ListTag: an NBT list whose elements all share one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public byte getId() { return TAG_LIST; }

    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    public ListTag copy() {
        ListTag c = new ListTag();
        c.type = type;
        for (Tag t : list) c.list.add(t.copy());
        return c;
    }

    byte getElementType() { return type; }

    public boolean add(Tag tag) {
        if (!list.isEmpty() && tag.getId() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        type = tag.getId();
        return list.add(tag);
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag t ? t : new CompoundTag();
    }

    public int size() { return list.size(); }

    public boolean isEmpty() { return list.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof ListTag l && list.equals(l.list); }
    @Override public int hashCode() { return list.hashCode(); }
    /**
     * This gives Java list text built from the element records, whereas Minecraft prints SNBT such
     * as [1,2].
     */
    @Override public String toString() { return list.toString(); }
}
