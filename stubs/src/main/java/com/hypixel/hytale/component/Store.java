/*
 * Stand-in for the host (the Hytale server), not the host itself: the entities of one world and
 * their components.
 */
package com.hypixel.hytale.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class Store<ECS> {
    private final ECS externalData;
    private final Map<Ref<ECS>, Map<ComponentType<ECS, ?>, Component<ECS>>> entities = new ConcurrentHashMap<>();

    public Store(ECS externalData) {
        this.externalData = externalData;
    }

    public ECS getExternalData() {
        return this.externalData;
    }

    public Ref<ECS> addEntity() {
        Ref<ECS> ref = new Ref<>();
        this.entities.put(ref, new ConcurrentHashMap<>());
        return ref;
    }

    /**
     * The entity's ref turns invalid.
     */
    public void removeEntity(Ref<ECS> ref) {
        this.entities.remove(ref);
        ref.invalidate();
    }

    public void addComponent(Ref<ECS> ref, ComponentType<ECS, ?> type, Component<ECS> component) {
        Map<ComponentType<ECS, ?>, Component<ECS>> components = this.entities.get(ref);
        if (components == null) {
            throw new IllegalStateException("The entity is not in this store");
        }
        components.put(type, component);
        component.added(this, ref);
    }

    @SuppressWarnings("unchecked")
    public <T extends Component<ECS>> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        Map<ComponentType<ECS, ?>, Component<ECS>> components = this.entities.get(ref);
        return components == null ? null : (T) components.get(type);
    }

    /**
     * The first entity whose component of the given type passes the test, or null.
     */
    public <T extends Component<ECS>> Ref<ECS> findRef(ComponentType<ECS, T> type, Predicate<T> test) {
        for (Ref<ECS> ref : this.entities.keySet()) {
            T component = this.getComponent(ref, type);
            if (component != null && test.test(component)) {
                return ref;
            }
        }
        return null;
    }
}
