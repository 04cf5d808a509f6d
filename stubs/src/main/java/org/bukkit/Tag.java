// Stand-in for the Paper API: org.bukkit.Tag, the game's named groups of materials (the ones the plugin names).
package org.bukkit;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;

public final class Tag<T> {

    /**
     * Membership here is fixed once, at class load, by matching Material constant names; on a real
     * server each tag's members come from the game's tag data, which data packs can change.
     */
    public static final Tag<Material> DOORS = byName(n -> n.endsWith("_DOOR"));
    public static final Tag<Material> TRAPDOORS = byName(n -> n.endsWith("_TRAPDOOR"));
    public static final Tag<Material> FENCE_GATES = byName(n -> n.endsWith("_FENCE_GATE"));
    public static final Tag<Material> BUTTONS = byName(n -> n.endsWith("_BUTTON"));
    public static final Tag<Material> PRESSURE_PLATES = byName(n -> n.endsWith("_PRESSURE_PLATE"));
    public static final Tag<Material> ANVIL = byName(n -> n.endsWith("ANVIL"));
    public static final Tag<Material> BEDS = byName(n -> n.endsWith("_BED"));
    /** Standing, wall, hanging and wall hanging signs. */
    public static final Tag<Material> ALL_SIGNS = byName(n -> n.endsWith("_SIGN"));
    public static final Tag<Material> CAULDRONS = byName(n -> n.endsWith("CAULDRON"));
    public static final Tag<Material> FLOWER_POTS = byName(n -> n.equals("FLOWER_POT") || n.startsWith("POTTED_"));
    public static final Tag<Material> CANDLE_CAKES = byName(n -> n.endsWith("CANDLE_CAKE"));
    public static final Tag<Material> CAMPFIRES = byName(n -> n.endsWith("CAMPFIRE"));
    public static final Tag<Material> ITEMS_AXES = byName(n -> n.endsWith("_AXE"));
    public static final Tag<Material> ITEMS_HOES = byName(n -> n.endsWith("_HOE"));
    public static final Tag<Material> ITEMS_SHOVELS = byName(n -> n.endsWith("_SHOVEL"));

    private final Set<T> values;

    private Tag(Set<T> values) {
        this.values = Collections.unmodifiableSet(values);
    }

    /** The materials whose constant name matches (the game's naming is regular for these groups). */
    private static Tag<Material> byName(Predicate<String> test) {
        Set<Material> set = EnumSet.noneOf(Material.class);
        for (Material material : Material.values()) {
            if (test.test(material.name())) {
                set.add(material);
            }
        }
        return new Tag<>(set);
    }

    public boolean isTagged(T item) {
        return values.contains(item);
    }
}
