// Engine stand-in: assets looked up by key, then by index.
package com.hypixel.hytale.assetstore.map;

import java.util.*;

public class IndexedLookupTableAssetMap<K, T> {
    private final List<K> keys;
    private final List<T> assets;

    public IndexedLookupTableAssetMap(Map<K, T> assets) {
        this.keys = new ArrayList<>(assets.keySet());
        this.assets = new ArrayList<>(assets.values());
    }

    /** The asset's index, or {@link Integer#MIN_VALUE} for an unknown key. */
    public int getIndex(K key) { int index = keys.indexOf(key); return index < 0 ? Integer.MIN_VALUE : index; }
    public T getAsset(int index) { return index >= 0 && index < assets.size() ? assets.get(index) : null; }
}
