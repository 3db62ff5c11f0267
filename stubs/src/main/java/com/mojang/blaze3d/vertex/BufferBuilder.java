// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferBuilder: collects vertices (position through the
// pose matrix, and colour) for one draw.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class BufferBuilder {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<Vector3f> positions = new ArrayList<>();
    private final List<Vector4f> colors = new ArrayList<>();
    private boolean built;

    BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    public BufferBuilder addVertex(Matrix4f pose, float x, float y, float z) {
        if (built) throw new IllegalStateException("Not building");
        positions.add(pose.transformPosition(new Vector3f(x, y, z)));
        // A vertex left uncoloured stays white here, whereas Minecraft's builder throws when an
        // element of the format is missing.
        colors.add(new Vector4f(1, 1, 1, 1));
        return this;
    }

    /** Colours the vertex added last. */
    public BufferBuilder setColor(float r, float g, float b, float a) {
        colors.set(colors.size() - 1, new Vector4f(r, g, b, a));
        return this;
    }

    /** The finished mesh; throws when no vertex was added, as an empty buffer cannot be drawn. */
    public MeshData buildOrThrow() {
        if (built) throw new IllegalStateException("Not building");
        built = true;
        if (positions.isEmpty()) throw new IllegalStateException("BufferBuilder was empty");
        return new MeshData(mode, format, List.copyOf(positions), List.copyOf(colors));
    }
}
