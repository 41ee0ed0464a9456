// Engine stand-in: damage about to be dealt; systems may change or cancel it.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.system.CancellableEcsEvent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class Damage extends CancellableEcsEvent {
    private final Source source;
    private float amount;

    public Damage(Source source, float amount) { this.source = source; this.amount = amount; }
    public Source getSource() { return source; }
    public float getAmount() { return amount; }
    public void setAmount(float amount) { this.amount = amount; }

    public interface Source {
    }

    public static class EntitySource implements Source {
        private final Ref<EntityStore> ref;

        public EntitySource(Ref<EntityStore> ref) { this.ref = ref; }
        public Ref<EntityStore> getRef() { return ref; }
    }
}
