// Engine stand-in: a plugin config in a JSON file of its data folder.
package com.hypixel.hytale.server.core.util;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import java.io.*;
import java.nio.file.*;
import java.util.concurrent.CompletableFuture;
import org.bson.BsonDocument;
import org.bson.json.*;

public class Config<T> {
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();

    private final Path file;
    private final BuilderCodec<T> codec;
    private T value;

    public Config(Path file, BuilderCodec<T> codec) { this.file = file; this.codec = codec; }
    public T get() { return value; }

    /** Reads the file, or writes the defaults when it is absent. */
    public void load() {
        if (Files.exists(file)) { value = codec.decode(read(file)); } else {
            value = codec.decode(new BsonDocument());
            save();
        }
    }

    public CompletableFuture<Void> save() {
        write(file, codec.encode(value));
        return CompletableFuture.completedFuture(null);
    }

    public static BsonDocument read(Path file) {
        try {
            return BsonDocument.parse(Files.readString(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void write(Path file, BsonDocument document) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, document.toJson(JSON) + System.lineSeparator());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
