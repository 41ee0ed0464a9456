// Engine stand-in: the entities of one world, their components, and event dispatch to systems.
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

    public <T> void addComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) {
        live(ref).components.put(type, component);
    }

    /** The entity's component, first added from its type's codec or supplier when absent. */
    public <T> T ensureAndGetComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        T component = getComponent(live(ref), type);
        if (component == null) {
            if (type.getSupplier() == null) {
                throw new IllegalStateException("This component type cannot be created on demand");
            }
            component = type.getSupplier().get();
            addComponent(ref, type, component);
        }
        return component;
    }

    public void removeComponent(Ref<ECS> ref, ComponentType<ECS, ?> type) { live(ref).components.remove(type); }

    public Ref<ECS> addEntity(Holder<ECS> holder, AddReason reason) {
        Ref<ECS> ref = new Ref<>(this);
        ref.components.putAll(holder.components);
        entities.add(ref);
        return ref;
    }

    public void removeEntity(Ref<ECS> ref, RemoveReason reason) {
        entities.remove(live(ref));
        ref.valid = false;
    }

    /** Hands every entity matching the query to the consumer, as one chunk. */
    public void forEachChunk(Query<ECS> query, BiConsumer<ArchetypeChunk<ECS>, CommandBuffer<ECS>> consumer) {
        List<Ref<ECS>> matching = entities.stream().filter(query::test).toList();
        if (!matching.isEmpty()) consumer.accept(new ArchetypeChunk<>(this, matching), new CommandBuffer<>(this));
    }

    /**
     * Runs the event systems of the event's type whose query matches the entity: grouped systems first,
     * then the rest, each group in the order its dependencies ask for.
     */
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

    private static <ECS> boolean mustPrecede(ISystem<ECS> first, ISystem<ECS> second) {
        return first != second && first.getGroup() == second.getGroup()
                && first.getDependencies().stream().anyMatch(dependency -> dependency.isBefore(second));
    }

    private <E> void handle(EntityEventSystem<ECS, E> system, ArchetypeChunk<ECS> chunk, CommandBuffer<ECS> buffer,
                            Object event) {
        system.handle(0, chunk, this, buffer, system.getEventType().cast(event));
    }

    private Ref<ECS> live(Ref<ECS> ref) {
        if (!ref.valid || ref.getStore() != this) throw new IllegalStateException("The entity is not in this store");
        return ref;
    }
}
