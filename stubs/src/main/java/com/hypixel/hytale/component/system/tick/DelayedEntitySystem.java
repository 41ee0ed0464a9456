// Engine stand-in: a delayed system run once per matching entity.
package com.hypixel.hytale.component.system.tick;

import com.hypixel.hytale.component.*;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.DelayedSystem;

public abstract class DelayedEntitySystem<ECS> extends DelayedSystem<ECS> {
    protected DelayedEntitySystem(float intervalSec) { super(intervalSec); }

    public abstract Query<ECS> getQuery();

    public abstract void tick(float dt, int index, ArchetypeChunk<ECS> archetypeChunk, Store<ECS> store,
                              CommandBuffer<ECS> commandBuffer);

    @Override
    public final void delayedTick(float dt, int systemIndex, Store<ECS> store) {
        store.forEachChunk(getQuery(), (chunk, buffer) -> {
            for (int index = 0; index < chunk.size(); index++) {
                tick(dt, index, chunk, store, buffer);
            }
        });
    }
}
