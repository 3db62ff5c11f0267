// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferUploader: "draws" a mesh by recording it, so what the
// renderers draw can be observed.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferUploader {
    /** Harness hook: every mesh drawn, in order, and the number of vertices drawn; reset them freely. */
    public static final List<MeshData> DRAWN = new ArrayList<>();
    public static int verticesDrawn;

    public static void drawWithShader(MeshData mesh) {
        DRAWN.add(mesh);
        verticesDrawn += mesh.positions().size();
    }
}
