// Stand-in for Mojang's com.mojang.blaze3d.systems.RenderSystem: GL state switches; nothing is drawn, so they
// do nothing.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
    public static void setShader(Supplier<ShaderInstance> shader) { }
    public static void enableBlend() { }
    public static void disableBlend() { }
    public static void enableDepthTest() { }
    public static void disableDepthTest() { }
    public static void enableCull() { }
    public static void disableCull() { }
}
