// Engine stand-in: the key/value data an event binding sends back.
package com.hypixel.hytale.server.core.ui.builder;

import org.bson.*;

public class EventData {
    private final BsonDocument values = new BsonDocument();

    public static EventData of(String key, String value) { return new EventData().append(key, value); }
    public EventData append(String key, String value) { values.put(key, new BsonString(value)); return this; }
    public BsonDocument toDocument() { return values; }
}
