// Engine stand-in: what a UI element does to raise a bound event.
package com.hypixel.hytale.protocol.packets.interface_;

public enum CustomUIEventBindingType {
    Activating
}
