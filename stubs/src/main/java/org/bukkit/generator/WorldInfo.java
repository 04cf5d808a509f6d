// Stand-in for the Bukkit API: org.bukkit.generator.WorldInfo, a world's name and height range.
package org.bukkit.generator;

public interface WorldInfo {

    String getName();

    /** The lowest block y. */
    int getMinHeight();

    /** One above the highest block y. */
    int getMaxHeight();
}
