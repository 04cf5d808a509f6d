// Stand-in for the Paper API: org.bukkit.entity.minecart.StorageMinecart, a minecart with a chest.
package org.bukkit.entity.minecart;

import org.bukkit.entity.Minecart;

public interface StorageMinecart extends Minecart {
}
