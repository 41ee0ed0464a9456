// Engine stand-in: systems that run together, before ungrouped ones.
package com.hypixel.hytale.component;

public class SystemGroup<ECS> {
}
