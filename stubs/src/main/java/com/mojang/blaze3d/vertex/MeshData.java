// Stand-in for Mojang's com.mojang.blaze3d.vertex.MeshData: a built batch of vertices ready to draw.
package com.mojang.blaze3d.vertex;

import java.util.List;

import org.joml.Vector3f;
import org.joml.Vector4f;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, List<Vector3f> positions, List<Vector4f> colors) {}
