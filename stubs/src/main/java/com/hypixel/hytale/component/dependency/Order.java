// Engine stand-in: the side of a dependency.
package com.hypixel.hytale.component.dependency;

public enum Order {
    BEFORE
}
