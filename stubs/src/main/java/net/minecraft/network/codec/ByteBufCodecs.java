// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs: the basic wire codecs.
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<RegistryFriendlyByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override public String decode(RegistryFriendlyByteBuf buf) { return buf.readUtf(); }
        @Override public void encode(RegistryFriendlyByteBuf buf, String v) { buf.writeUtf(v); }
    };
    StreamCodec<RegistryFriendlyByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override public Integer decode(RegistryFriendlyByteBuf buf) { return buf.readVarInt(); }
        @Override public void encode(RegistryFriendlyByteBuf buf, Integer v) { buf.writeVarInt(v); }
    };
    StreamCodec<RegistryFriendlyByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        @Override public Long decode(RegistryFriendlyByteBuf buf) { return buf.readVarLong(); }
        @Override public void encode(RegistryFriendlyByteBuf buf, Long v) { buf.writeVarLong(v); }
    };
    StreamCodec<RegistryFriendlyByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override public Boolean decode(RegistryFriendlyByteBuf buf) { return buf.readBoolean(); }
        @Override public void encode(RegistryFriendlyByteBuf buf, Boolean v) { buf.writeBoolean(v); }
    };
    /** The tag in the NBT binary format, straight on the buffer. */
    StreamCodec<RegistryFriendlyByteBuf, CompoundTag> COMPOUND_TAG = new StreamCodec<>() {
        @Override public CompoundTag decode(RegistryFriendlyByteBuf buf) { return buf.readNbt(); }
        @Override public void encode(RegistryFriendlyByteBuf buf, CompoundTag v) { buf.writeNbt(v); }
    };

    /** A var-int count, then each element with the element codec. */
    static <B extends RegistryFriendlyByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> new StreamCodec<>() {
            @Override public List<V> decode(B buf) {
                int n = buf.readVarInt();
                // A negative count fails with IllegalStateException here, while the real codecs
                // report bad element counts with DecoderException.
                if (n < 0) throw new IllegalStateException("Bad list size " + n);
                List<V> out = new ArrayList<>(n);
                for (int i = 0; i < n; i++) out.add(element.decode(buf));
                return out;
            }
            @Override public void encode(B buf, List<V> list) {
                buf.writeVarInt(list.size());
                for (V v : list) element.encode(buf, v);
            }
        };
    }
}
