// Engine stand-in: the registered component types and systems.
package com.hypixel.hytale.component;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.system.ISystem;
import java.util.*;
import java.util.function.Supplier;
import org.bson.BsonDocument;

public class ComponentRegistry<ECS> {
    private final List<ComponentType<ECS, ?>> persisted = new ArrayList<>();
    private final List<ISystem<ECS>> systems = new ArrayList<>();

    /** A component type saved with its entity under {@code id}. */
    public <T> ComponentType<ECS, T> registerComponent(Class<T> type, String id, BuilderCodec<T> codec) {
        ComponentType<ECS, T> componentType = new ComponentType<>(id, codec, () -> codec.decode(new BsonDocument()));
        persisted.add(componentType);
        return componentType;
    }

    public <T> ComponentType<ECS, T> registerComponent(Class<T> type, Supplier<T> supplier) {
        return new ComponentType<>(null, null, supplier);
    }

    public void registerSystem(ISystem<ECS> system) { systems.add(system); }
    public Holder<ECS> newHolder() { return new Holder<>(); }
    public List<ISystem<ECS>> getSystems() { return systems; }

    public BsonDocument save(Store<ECS> store, Ref<ECS> ref) {
        BsonDocument document = new BsonDocument();
        for (ComponentType<ECS, ?> type : persisted) { save(document, store, ref, type); }
        return document;
    }

    private static <ECS, T> void save(BsonDocument document, Store<ECS> store, Ref<ECS> ref, ComponentType<ECS, T> type) {
        T component = store.getComponent(ref, type);
        if (component != null) document.put(type.getId(), type.getCodec().encode(component));
    }

    public void load(BsonDocument document, Holder<ECS> holder) {
        for (ComponentType<ECS, ?> type : persisted) {
            if (document.containsKey(type.getId())) restore(document, holder, type);
        }
    }

    private static <ECS, T> void restore(BsonDocument document, Holder<ECS> holder, ComponentType<ECS, T> type) {
        holder.addComponent(type, type.getCodec().decode(document.get(type.getId())));
    }

    /** Forgets what a previous start registered. */
    public void clear() { persisted.clear(); systems.clear(); }
}
