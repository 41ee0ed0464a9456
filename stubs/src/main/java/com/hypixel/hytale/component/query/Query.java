// Engine stand-in: matches entities holding every listed component type.
package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.*;
import java.util.List;

public class Query<ECS> {
    private final List<ComponentType<ECS, ?>> types;

    private Query(List<ComponentType<ECS, ?>> types) { this.types = types; }

    @SafeVarargs
    public static <ECS> Query<ECS> and(ComponentType<ECS, ?>... types) { return new Query<>(List.of(types)); }

    public boolean test(Ref<ECS> ref) {
        return types.stream().allMatch(type -> ref.getStore().getComponent(ref, type) != null);
    }
}
