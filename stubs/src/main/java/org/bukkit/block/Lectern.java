// Stand-in for the Paper API: org.bukkit.block.Lectern, the state of a lectern block.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class Lectern extends BlockState {

    public Lectern(Block block) {
        super(block, Material.LECTERN);
    }

    public Location getLocation() {
        return getBlock().getLocation();
    }
}
