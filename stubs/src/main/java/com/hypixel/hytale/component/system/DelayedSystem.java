// Engine stand-in: a system run once per interval of game time.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.Store;

public abstract class DelayedSystem<ECS> implements ISystem<ECS> {
    private final float intervalSec;

    protected DelayedSystem(float intervalSec) { this.intervalSec = intervalSec; }
    public float getIntervalSec() { return intervalSec; }

    public abstract void delayedTick(float dt, int systemIndex, Store<ECS> store);
}
