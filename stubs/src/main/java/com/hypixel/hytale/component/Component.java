// Engine stand-in: marker of every ECS component.
package com.hypixel.hytale.component;

public interface Component<ECS> {
}
