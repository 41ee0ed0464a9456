// Engine stand-in: an array of values, each through the element codec, as a BSON array.
package com.hypixel.hytale.codec.codecs.array;

import com.hypixel.hytale.codec.Codec;

import java.util.function.IntFunction;

import org.bson.*;

public class ArrayCodec<T> implements Codec<T[]> {
    private final Codec<T> element;
    private final IntFunction<T[]> newArray;

    public ArrayCodec(Codec<T> element, IntFunction<T[]> newArray) {
        this.element = element;
        this.newArray = newArray;
    }

    public BsonValue encode(T[] value) {
        BsonArray array = new BsonArray();
        for (T item : value) { array.add(element.encode(item)); }
        return array;
    }

    public T[] decode(BsonValue value) {
        return value.asArray().getValues().stream().map(element::decode).toArray(newArray);
    }
}
