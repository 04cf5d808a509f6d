// Stand-in for the Paper API: org.bukkit.event.player.PlayerBucketFillEvent, a bucket filled from a liquid.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerBucketFillEvent extends PlayerBucketEvent {

    public PlayerBucketFillEvent(Player player, Block block) {
        super(player, block);
    }
}
