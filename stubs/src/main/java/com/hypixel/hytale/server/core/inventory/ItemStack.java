// Engine stand-in: an immutable item stack with codec-encoded metadata.
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.codec.KeyedCodec;
import org.bson.*;

public class ItemStack {
    private final String itemId;
    private final int quantity;
    private final BsonDocument metadata;

    public ItemStack(String itemId, int quantity) { this(itemId, quantity, new BsonDocument()); }

    private ItemStack(String itemId, int quantity, BsonDocument metadata) {
        this.itemId = itemId;
        this.quantity = quantity;
        this.metadata = metadata;
    }

    public boolean isEmpty() { return quantity <= 0; }

    /** A copy whose metadata holds the value (none for null) under the key. */
    public <T> ItemStack withMetadata(KeyedCodec<T> key, T value) {
        BsonDocument copy = metadata.clone();
        if (value == null) {
            copy.remove(key.getKey());
        } else {
            copy.put(key.getKey(), key.getCodec().encode(value));
        }
        return new ItemStack(itemId, quantity, copy);
    }

    public <T> T getFromMetadataOrNull(KeyedCodec<T> key) {
        BsonValue value = metadata.get(key.getKey());
        return value == null ? null : key.getCodec().decode(value);
    }
}
