// Engine stand-in: a component type, with id and codec when persisted.
package com.hypixel.hytale.component;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import java.util.function.Supplier;

public class ComponentType<ECS, T> {
    private final String id;
    private final BuilderCodec<T> codec;
    private final Supplier<T> supplier;

    public ComponentType(String id, BuilderCodec<T> codec, Supplier<T> supplier) {
        this.id = id;
        this.codec = codec;
        this.supplier = supplier;
    }

    public String getId() { return id; }
    public BuilderCodec<T> getCodec() { return codec; }
    public Supplier<T> getSupplier() { return supplier; }
}
