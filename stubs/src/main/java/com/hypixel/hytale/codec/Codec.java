// Engine stand-in: converts values to and from BSON values.
package com.hypixel.hytale.codec;

import java.util.function.Function;
import org.bson.*;

public interface Codec<T> {
    Codec<String> STRING = of(BsonString::new, v -> v.asString().getValue());
    Codec<Integer> INTEGER = of(BsonInt32::new, v -> v.asNumber().intValue());
    Codec<Long> LONG = of(BsonInt64::new, v -> v.asNumber().longValue());
    // Via the float's decimal text: 0.1f is stored as 0.1.
    Codec<Float> FLOAT = of(f -> new BsonDouble(Double.parseDouble(Float.toString(f))),
            v -> (float) v.asNumber().doubleValue());
    Codec<Boolean> BOOLEAN = of(BsonBoolean::valueOf, v -> v.asBoolean().getValue());

    BsonValue encode(T value);

    T decode(BsonValue value);

    private static <T> Codec<T> of(Function<T, BsonValue> encoder, Function<BsonValue, T> decoder) {
        return new Codec<>() {
            public BsonValue encode(T value) { return encoder.apply(value); }
            public T decode(BsonValue value) { return decoder.apply(value); }
        };
    }
}
