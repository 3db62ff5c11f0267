// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf: a netty byte buffer with Minecraft's
// wire forms (var ints and longs, length-prefixed UTF-8 strings, booleans, NBT) and the registries.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public class RegistryFriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf source;
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        this.source = source;
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() { return registryAccess; }
    public int readableBytes() { return source.readableBytes(); }

    public void writeBoolean(boolean v) { source.writeBoolean(v); }
    public boolean readBoolean() { return source.readBoolean(); }

    /** Seven bits per byte, low bits first; the high bit marks that another byte follows. */
    public void writeVarInt(int v) {
        while ((v & ~0x7F) != 0) { source.writeByte(v & 0x7F | 0x80); v >>>= 7; }
        source.writeByte(v);
    }

    public int readVarInt() {
        int v = 0;
        for (int i = 0; i < 5; i++) {
            byte b = source.readByte();
            v |= (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public void writeVarLong(long v) {
        while ((v & ~0x7FL) != 0) { source.writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; }
        source.writeByte((int) v);
    }

    public long readVarLong() {
        long v = 0;
        for (int i = 0; i < 10; i++) {
            byte b = source.readByte();
            v |= (long) (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarLong too big");
    }

    /** The UTF-8 byte length as a var int, then the bytes; at most 32767 characters. */
    public void writeUtf(String s) {
        // Too-long strings throw IllegalStateException here, where Minecraft throws netty's
        // EncoderException; Minecraft's extra check on the encoded byte length is not made.
        if (s.length() > MAX_STRING_LENGTH) throw new IllegalStateException("String too big (" + s.length() + " > " + MAX_STRING_LENGTH + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
    }

    public String readUtf() {
        int len = readVarInt();
        // Bad lengths throw IllegalStateException in this stub, where Minecraft throws netty's
        // DecoderException.
        if (len < 0 || len > MAX_STRING_LENGTH * 3) throw new IllegalStateException("Bad string length " + len);
        if (len > source.readableBytes()) throw new IllegalStateException("String length " + len + " exceeds the " + source.readableBytes() + " readable bytes");
        String s = source.toString(source.readerIndex(), len, StandardCharsets.UTF_8);
        source.skipBytes(len);
        if (s.length() > MAX_STRING_LENGTH) throw new IllegalStateException("String too long (" + s.length() + " > " + MAX_STRING_LENGTH + ")");
        return s;
    }

    /** The tag in the NBT binary format. */
    public void writeNbt(CompoundTag tag) {
        // This writes the named root form with an empty name, unlike Minecraft's network NBT,
        // which omits the root name.
        try { NbtIo.write(tag, new ByteBufOutputStream(source)); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /**
     * A lone end tag throws here, where Minecraft reads it as null, and there is no limit on the
     * total size read.
     */
    public CompoundTag readNbt() {
        try { return NbtIo.read(new ByteBufInputStream(source)); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
