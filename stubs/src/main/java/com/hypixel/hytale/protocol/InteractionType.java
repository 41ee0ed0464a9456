// Engine stand-in: the kind of interaction a player starts on a block.
package com.hypixel.hytale.protocol;

public enum InteractionType {
    Use
}
