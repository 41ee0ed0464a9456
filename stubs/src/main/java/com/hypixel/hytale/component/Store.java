// Engine stand-in: a world's entities, their components, and event dispatch.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.*;
import java.util.*;
import java.util.function.BiConsumer;

public class Store<ECS> {
    private final ComponentRegistry<ECS> registry;
    private final ECS externalData;
    private final List<Ref<ECS>> entities = new ArrayList<>();

    public Store(ComponentRegistry<ECS> registry, ECS externalData) {
        this.registry = registry;
        this.externalData = externalData;
    }

    public ECS getExternalData() { return externalData; }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        return ref.valid ? (T) ref.components.get(type) : null;
    }

    public <T> void addComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) { ref.components.put(type, component); }

    /** The entity's component, added from the type's codec or supplier when absent. */
    public <T> T ensureAndGetComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        T component = getComponent(ref, type);
        if (component == null) {
            component = type.getSupplier().get();
            addComponent(ref, type, component);
        }
        return component;
    }

    public void removeComponent(Ref<ECS> ref, ComponentType<ECS, ?> type) { ref.components.remove(type); }

    public Ref<ECS> addEntity(Holder<ECS> holder, AddReason reason) {
        Ref<ECS> ref = new Ref<>(this);
        ref.components.putAll(holder.components);
        entities.add(ref);
        return ref;
    }

    public void removeEntity(Ref<ECS> ref, RemoveReason reason) { entities.remove(ref); ref.valid = false; }

    /** Hands every entity matching the query to the consumer, as one chunk. */
    public void forEachChunk(Query<ECS> query, BiConsumer<ArchetypeChunk<ECS>, CommandBuffer<ECS>> consumer) {
        List<Ref<ECS>> matching = entities.stream().filter(query::test).toList();
        if (!matching.isEmpty()) consumer.accept(new ArchetypeChunk<>(this, matching), new CommandBuffer<>(this));
    }

    /** Runs the matching event systems on the entity: grouped ones first, each group in dependency order. */
    public void invoke(Ref<ECS> ref, Object event) {
        List<EntityEventSystem<ECS, ?>> pending = new ArrayList<>();
        for (ISystem<ECS> system : registry.getSystems()) {
            if (system instanceof EntityEventSystem<ECS, ?> handler && handler.getEventType().isInstance(event)
                    && handler.getQuery().test(ref)) { pending.add(handler); }
        }
        pending.sort(Comparator.comparing(system -> system.getGroup() == null));
        ArchetypeChunk<ECS> chunk = new ArchetypeChunk<>(this, List.of(ref));
        CommandBuffer<ECS> buffer = new CommandBuffer<>(this);
        while (!pending.isEmpty()) {
            EntityEventSystem<ECS, ?> next = pending.stream()
                    .filter(system -> pending.stream().noneMatch(other -> mustPrecede(other, system)))
                    .findFirst().orElse(pending.get(0));
            pending.remove(next);
            if (ref.valid) handle(next, chunk, buffer, event);
        }
    }

    /** Runs the world event systems of the event's type, in registration order. */
    public void invoke(Object event) {
        for (ISystem<ECS> system : List.copyOf(registry.getSystems())) {
            if (system instanceof WorldEventSystem<ECS, ?> handler && handler.getEventType().isInstance(event)) {
                handle(handler, event);
            }
        }
    }

    private <E> void handle(WorldEventSystem<ECS, E> system, Object event) {
        system.handle(this, new CommandBuffer<>(this), system.getEventType().cast(event));
    }

    private static <ECS> boolean mustPrecede(ISystem<ECS> first, ISystem<ECS> second) {
        return first != second && first.getGroup() == second.getGroup()
                && first.getDependencies().stream().anyMatch(dependency -> dependency.isBefore(second));
    }

    private <E> void handle(EntityEventSystem<ECS, E> system, ArchetypeChunk<ECS> chunk, CommandBuffer<ECS> buffer,
                            Object event) {
        system.handle(0, chunk, this, buffer, system.getEventType().cast(event));
    }
}
