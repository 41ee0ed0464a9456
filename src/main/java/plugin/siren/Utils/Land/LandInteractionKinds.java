/*
 * Decides whether a root interaction, given by asset id, ends up opening a container. It walks the
 * interaction graph breadth-first from the root's interaction ids. Ids that name other roots are
 * expanded as further roots, and every String field of each interaction is read reflectively as a
 * possible child id. A node counts as a container when its class or a superclass has "container"
 * or "bench" in its simple name. Definite answers are cached per root id, while undetermined
 * results return null and are worked out again on the next call.
 */
package plugin.siren.Utils.Land;

import com.hypixel.hytale.assetstore.map.IndexedLookupTableAssetMap;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.RootInteraction;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

public final class LandInteractionKinds {
    /**
     * Shared across threads and holds only TRUE or FALSE. An id whose answer came back null is
     * never stored, so it is resolved again each time, and nothing here removes entries.
     */
    private static final Map<String, Boolean> CONTAINER_BY_ROOT_ID = new ConcurrentHashMap<>();
    /**
     * Caps the number of queue polls in one resolve, so a very wide or looping graph ends with
     * null instead of running on.
     */
    private static final int MAX_VISITS = 256;

    private LandInteractionKinds() {}

    @Nullable
    public static Boolean opensContainer(@Nullable String rootInteractionId) {
        // Null or blank ids are answered FALSE at once and never reach the cache.
        if (rootInteractionId == null || rootInteractionId.isBlank()) {
            return Boolean.FALSE;
        }
        Boolean cached = CONTAINER_BY_ROOT_ID.get(rootInteractionId);
        if (cached != null) {
            return cached;
        }
        Boolean resolved = resolve(rootInteractionId);
        if (resolved != null) {
            CONTAINER_BY_ROOT_ID.put(rootInteractionId, resolved);
        }
        return resolved;
    }

    // Walks the interaction graph below the root; null means the answer could not be determined.
    @Nullable
    private static Boolean resolve(String rootInteractionId) {
        try {
            IndexedLookupTableAssetMap<String, RootInteraction> rootMap = RootInteraction.getAssetMap();
            int rootIndex = rootMap.getIndex(rootInteractionId);
            // Integer.MIN_VALUE is treated as the not-found index, so an unknown root gives null
            // rather than FALSE.
            if (rootIndex == Integer.MIN_VALUE) {
                return null;
            }
            RootInteraction root = rootMap.getAsset(rootIndex);
            if (root == null) {
                return null;
            }
            IndexedLookupTableAssetMap<String, Interaction> interactionMap = Interaction.getAssetMap();
            Set<String> visited = new HashSet<>();
            Deque<String> pending = new ArrayDeque<>();
            // The queue starts with the root's direct interaction ids, and null entries are
            // dropped.
            for (String childId : root.getInteractionIds()) {
                if (childId != null) {
                    pending.add(childId);
                }
            }
            int visits = 0;
            while (!pending.isEmpty()) {
                // The count rises before the visited check, so repeated ids also use up the
                // budget. The 257th poll gives up with null.
                if (++visits > MAX_VISITS) {
                    return null;
                }
                String id = pending.poll();
                if (!visited.add(id)) {
                    continue;
                }
                int index = interactionMap.getIndex(id);
                // An id found in the interaction map is examined; otherwise it is tried as a
                // nested root whose ids join the queue. Ids in neither map, such as ordinary text
                // gathered from fields, are simply skipped.
                if (index != Integer.MIN_VALUE) {
                    Interaction interaction = interactionMap.getAsset(index);
                    if (interaction == null) {
                        return null;
                    }
                    // The first container found ends the walk with TRUE, whatever is still
                    // pending.
                    if (isContainerType(interaction.getClass())) {
                        return Boolean.TRUE;
                    }
                    collectChildIds(interaction, pending);
                } else {
                    int nestedRoot = rootMap.getIndex(id);
                    if (nestedRoot != Integer.MIN_VALUE) {
                        RootInteraction nested = rootMap.getAsset(nestedRoot);
                        if (nested == null) {
                            return null;
                        }
                        for (String childId : nested.getInteractionIds()) {
                            if (childId != null) {
                                pending.add(childId);
                            }
                        }
                    }
                }
            }
            // The queue drained within the budget without meeting a container.
            return Boolean.FALSE;
        } catch (RuntimeException unresolvable) {
            return null;
        }
    }

    private static final String[] CONTAINER_NAME_FRAGMENTS = {"container", "bench"};

    // Matches the class or any superclass by a fragment of its simple name.
    private static boolean isContainerType(Class<?> type) {
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            String name = current.getSimpleName();
            if (name == null) {
                continue;
            }
            String lower = name.toLowerCase(Locale.ROOT);
            for (String fragment : CONTAINER_NAME_FRAGMENTS) {
                if (lower.contains(fragment)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Every non-static String or String[] field is treated as a possible child interaction id.
    private static void collectChildIds(Interaction interaction, Deque<String> pending) {
        for (Class<?> type = interaction.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Class<?> fieldType = field.getType();
                if ((fieldType == String.class || fieldType == String[].class)
                        && !Modifier.isStatic(field.getModifiers())) {
                    Object value;
                    try {
                        field.setAccessible(true);
                        value = field.get(interaction);
                    } catch (ReflectiveOperationException | RuntimeException inaccessible) {
                        throw new IllegalStateException(inaccessible);
                    }
                    if (value instanceof String single) {
                        addCandidate(single, pending);
                    } else if (value instanceof String[] many) {
                        for (String entry : many) {
                            addCandidate(entry, pending);
                        }
                    }
                }
            }
        }
    }

    /**
     * Null and blank strings never enter the queue, so every polled id is a non-empty string.
     */
    private static void addCandidate(@Nullable String candidate, Deque<String> pending) {
        if (candidate != null && !candidate.isBlank()) {
            pending.add(candidate);
        }
    }
}
