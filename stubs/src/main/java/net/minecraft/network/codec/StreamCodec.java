// Stand-in for Minecraft's net.minecraft.network.codec.StreamCodec: writes a value to a buffer and reads it back.
package net.minecraft.network.codec;

import java.util.Objects;
import java.util.function.Function;

public interface StreamCodec<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    default <O> StreamCodec<B, O> apply(CodecOperation<B, V, O> operation) { return operation.apply(this); }

    /** Turns one codec into another, e.g. ByteBufCodecs.list(). */
    interface CodecOperation<B, S, T> {
        StreamCodec<B, T> apply(StreamCodec<B, S> codec);
    }

    interface Function4<T1, T2, T3, T4, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    /** Writes nothing and reads back the given value; encoding any other value is an error. */
    static <B, V> StreamCodec<B, V> unit(V value) {
        return new StreamCodec<>() {
            @Override public V decode(B buf) { return value; }
            @Override public void encode(B buf, V v) {
                if (!Objects.equals(v, value)) throw new IllegalStateException("Can't encode '" + v + "', expected '" + value + "'");
            }
        };
    }

    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, Function<T1, C> make) {
        return new StreamCodec<>() {
            @Override public C decode(B buf) { return make.apply(c1.decode(buf)); }
            @Override public void encode(B buf, C v) { c1.encode(buf, g1.apply(v)); }
        };
    }

    /**
     * Only one-, two- and four-field composite overloads exist here; the real interface also has
     * three-field and larger ones.
     */
    static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2, java.util.function.BiFunction<T1, T2, C> make) {
        return new StreamCodec<>() {
            @Override public C decode(B buf) { T1 a = c1.decode(buf); return make.apply(a, c2.decode(buf)); }
            @Override public void encode(B buf, C v) { c1.encode(buf, g1.apply(v)); c2.encode(buf, g2.apply(v)); }
        };
    }

    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3,
            StreamCodec<? super B, T4> c4, Function<C, T4> g4, Function4<T1, T2, T3, T4, C> make) {
        return new StreamCodec<>() {
            @Override public C decode(B buf) {
                T1 a = c1.decode(buf); T2 b = c2.decode(buf); T3 c = c3.decode(buf);
                return make.apply(a, b, c, c4.decode(buf));
            }
            @Override public void encode(B buf, C v) {
                c1.encode(buf, g1.apply(v)); c2.encode(buf, g2.apply(v)); c3.encode(buf, g3.apply(v)); c4.encode(buf, g4.apply(v));
            }
        };
    }
}
