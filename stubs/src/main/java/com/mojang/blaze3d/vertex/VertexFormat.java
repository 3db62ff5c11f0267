// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexFormat: the layout of a vertex, by name.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    VertexFormat(String name) { this.name = name; }

    public enum Mode { DEBUG_LINES, QUADS }

    @Override public String toString() { return name; }
}
