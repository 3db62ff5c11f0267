// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack: a stack of transforms (JOML matrices).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose(new Matrix4f())); }

    /**
     * Holds only the position matrix; Minecraft's Pose also carries a normal matrix.
     */
    public record Pose(Matrix4f pose) {}

    public void pushPose() { stack.push(new Pose(new Matrix4f(last().pose()))); }

    public void popPose() {
        if (stack.size() == 1) throw new IllegalStateException("PoseStack popped past its base");
        stack.pop();
    }

    public Pose last() { return stack.peek(); }

    public void translate(double x, double y, double z) { last().pose().translate((float) x, (float) y, (float) z); }
}
