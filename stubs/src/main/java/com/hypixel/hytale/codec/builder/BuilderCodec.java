// Engine stand-in: an object codec built field by field.
package com.hypixel.hytale.codec.builder;

import com.hypixel.hytale.codec.*;
import java.util.*;
import java.util.function.*;
import org.bson.*;

public class BuilderCodec<T> implements Codec<T> {
    private final Supplier<T> constructor;
    private final List<Field<T, ?>> fields;

    private BuilderCodec(Supplier<T> constructor, List<Field<T, ?>> fields) {
        this.constructor = constructor;
        this.fields = List.copyOf(fields);
    }

    public static <T> Builder<T> builder(Class<T> type, Supplier<T> constructor) {
        return new Builder<>(constructor);
    }

    public BsonDocument encode(T value) {
        BsonDocument document = new BsonDocument();
        for (Field<T, ?> field : fields) { field.write(value, document); }
        return document;
    }

    /** A new object, its fields set from the document's entries; absent entries keep the defaults. */
    public T decode(BsonValue value) {
        T object = constructor.get();
        BsonDocument document = value.asDocument();
        for (Field<T, ?> field : fields) { field.read(document, object); }
        return object;
    }

    private record Field<T, F>(KeyedCodec<F> key, BiConsumer<T, F> setter, Function<T, F> getter) {
        void write(T object, BsonDocument document) {
            F value = getter.apply(object);
            if (value != null) document.put(key.getKey(), key.getCodec().encode(value));
        }

        void read(BsonDocument document, T object) {
            BsonValue value = document.get(key.getKey());
            if (value != null && !value.isNull()) setter.accept(object, key.getCodec().decode(value));
        }
    }

    public static class Builder<T> {
        private final Supplier<T> constructor;
        private final List<Field<T, ?>> fields = new ArrayList<>();

        private Builder(Supplier<T> constructor) { this.constructor = constructor; }

        public <F> FieldBuilder<T, F> append(KeyedCodec<F> key, BiConsumer<T, F> setter, Function<T, F> getter) {
            return new FieldBuilder<>(this, new Field<>(key, setter, getter));
        }

        public <F> Builder<T> addField(KeyedCodec<F> key, BiConsumer<T, F> setter, Function<T, F> getter) {
            fields.add(new Field<>(key, setter, getter));
            return this;
        }

        public BuilderCodec<T> build() { return new BuilderCodec<>(constructor, fields); }
    }

    public static class FieldBuilder<T, F> {
        private final Builder<T> owner;
        private final Field<T, F> field;

        private FieldBuilder(Builder<T> owner, Field<T, F> field) { this.owner = owner; this.field = field; }
        public Builder<T> add() { owner.fields.add(field); return owner; }
    }
}
