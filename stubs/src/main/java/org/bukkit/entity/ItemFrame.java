// Stand-in for the Paper API: org.bukkit.entity.ItemFrame, an item frame.
package org.bukkit.entity;

public interface ItemFrame extends Hanging {
}
