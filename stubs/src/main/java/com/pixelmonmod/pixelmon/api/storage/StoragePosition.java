// Stand-in for Pixelmon's com.pixelmonmod.pixelmon.api.storage.StoragePosition: a slot (box -1 is the party).
package com.pixelmonmod.pixelmon.api.storage;

public class StoragePosition {
    public final int box;
    public final int order;

    public StoragePosition(int box, int order) {
        this.box = box;
        this.order = order;
    }

    @Override public boolean equals(Object o) { return o instanceof StoragePosition p && p.box == box && p.order == order; }
    @Override public int hashCode() { return 31 * box + order; }
    @Override public String toString() { return "(" + box + "," + order + ")"; }
}
