/*
 * Cancels player actions on a plot when the player is a plain member whose plot role lacks the
 * needed right. Each handler turns its event into a location and a PlotRight, and check then does
 * the plot lookup and role test. Owners, non-members, holders of the bypass permission and places
 * outside any plot are not restricted. Right clicks on blocks are sorted by classifyBlock,
 * isInteractable and changesWorld, entity clicks by checkEntity, and attackingPlayer turns
 * projectiles into their shooting player. All handlers run at LOW priority, and all but onInteract
 * skip events that are already cancelled.
 */
package com.github.torvavia.blockstead.listeners;

import com.github.torvavia.blockstead.lang.Messages;
import com.github.torvavia.blockstead.plots.Plot;
import com.github.torvavia.blockstead.plots.PlotService;
import com.github.torvavia.blockstead.roles.PlotRight;

import java.util.Optional;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.ChestBoat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Vehicle;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTakeLecternBookEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Enforces the plot role rights: blocks players holding a plot role from
 * doing things their role doesn't allow, at different levels of granularity.
 */
public class PlotProtectionListener implements Listener {

    /**
     * Items that change the world by using them on a block, without the target itself being an
     * interactable block.
     */
    private static final Set<Material> WORLD_CHANGING_ITEMS = Set.of(
            Material.BONE_MEAL, Material.FLINT_AND_STEEL, Material.FIRE_CHARGE, Material.BRUSH, Material.HONEYCOMB,
            Material.SHEARS, Material.ENDER_EYE, Material.END_CRYSTAL, Material.LEAD);

    /** Blocks with an interaction that none of the Tags list. */
    private static final Set<Material> OTHER_INTERACTABLE_BLOCKS = Set.of(
            Material.REPEATER, Material.COMPARATOR, Material.NOTE_BLOCK, Material.DAYLIGHT_DETECTOR,
            Material.REDSTONE_WIRE, Material.COMPOSTER, Material.CAKE, Material.RESPAWN_ANCHOR,
            Material.BEEHIVE, Material.BEE_NEST, Material.SWEET_BERRY_BUSH, Material.CAVE_VINES,
            Material.CAVE_VINES_PLANT, Material.DRAGON_EGG, Material.LODESTONE, Material.VAULT);

    /**
     * Finds the plot at a location, answers role rights and describes roles for the denial
     * message.
     */
    private final PlotService plots;

    public PlotProtectionListener(PlotService plots) {
        this.plots = plots;
    }

    /**
     * Breaking a block needs BUILD on the plot that holds the block.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        check(event, event.getPlayer(), event.getBlock().getLocation(), PlotRight.BUILD);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        check(event, event.getPlayer(), event.getBlock().getLocation(), PlotRight.BUILD);
    }

    /**
     * Emptying a bucket counts as building at the block the event reports.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        check(event, event.getPlayer(), event.getBlock().getLocation(), PlotRight.BUILD);
    }

    /**
     * Filling a bucket takes fluid from the world, so it needs BUILD as well.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBucketFill(PlayerBucketFillEvent event) {
        check(event, event.getPlayer(), event.getBlock().getLocation(), PlotRight.BUILD);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onTakeLecternBook(PlayerTakeLecternBookEvent event) {
        // Taking the book needs CONTAINERS, the same right classifyBlock gives a right click on a
        // lectern.
        check(event, event.getPlayer(), event.getLectern().getLocation(), PlotRight.CONTAINERS);
    }

    /**
     * Registered without ignoreCancelled, so this handler also checks interactions that are
     * already cancelled.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        // Clicks in the air have no block and are not checked here.
        if (block == null) {
            return;
        }
        Player player = event.getPlayer();
        // Stepping on pressure plates or tripwire needs DOORS; any other physical action on a
        // block, such as trampling farmland, needs BUILD.
        if (event.getAction() == Action.PHYSICAL) {
            boolean trigger = Tag.PRESSURE_PLATES.isTagged(block.getType()) || block.getType() == Material.TRIPWIRE;
            check(event, player, block.getLocation(), trigger ? PlotRight.DOORS : PlotRight.BUILD);
            return;
        }
        // Of the remaining actions, only right clicks on a block go on to the checks below.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        ItemStack item = event.getItem();
        // An air item counts as an empty hand.
        boolean holdsItem = item != null && !item.getType().isAir();
        // Sneaking with a hand full only interacts with items, not blocks.
        boolean opensBlock = !player.isSneaking() || !holdsItem;
        // The chain checks at most one right. Example: a right click on a chest with a hoe, not
        // sneaking, checks only CONTAINERS; sneaking with the same hoe skips the chest, and the
        // hoe then needs BUILD through changesWorld.
        PlotRight blockRight = classifyBlock(block);
        if (opensBlock && blockRight != null) {
            check(event, player, block.getLocation(), blockRight);
        } else if (opensBlock && isInteractable(block)) {
            check(event, player, block.getLocation(), PlotRight.BUILD);
        } else if (item != null && holdsItem && changesWorld(item.getType())) {
            check(event, player, block.getLocation(), PlotRight.BUILD);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        // Both kinds of entity click are sorted by checkEntity.
        checkEntity(event, event.getPlayer(), event.getRightClicked());
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onInteractAtEntity(PlayerInteractAtEntityEvent event) {
        checkEntity(event, event.getPlayer(), event.getRightClicked());
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onArmorStandManipulate(PlayerArmorStandManipulateEvent event) {
        // Changing an armor stand's equipment needs ENTITIES, whatever checkEntity would decide.
        check(event, event.getPlayer(), event.getRightClicked().getLocation(), PlotRight.ENTITIES);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onDamageEntity(EntityDamageByEntityEvent event) {
        // A projectile counts as its player shooter; an arrow from a skeleton gives null, so
        // nothing is checked.
        Player attacker = attackingPlayer(event.getDamager());
        Entity victim = event.getEntity();
        // Attacks on monsters and players are not restricted here.
        if (attacker != null && !(victim instanceof Monster) && !(victim instanceof Player)) {
            check(event, attacker, victim.getLocation(), PlotRight.ENTITIES);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onVehicleDestroy(VehicleDestroyEvent event) {
        // With a null attacker both instanceof tests in attackingPlayer fail, so destruction
        // without a player is not checked.
        Player attacker = attackingPlayer(event.getAttacker());
        if (attacker != null) {
            check(event, attacker, event.getVehicle().getLocation(), PlotRight.ENTITIES);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onHangingPlace(HangingPlaceEvent event) {
        // Hangings placed without a player are not checked.
        if (event.getPlayer() != null) {
            check(event, event.getPlayer(), event.getEntity().getLocation(), PlotRight.BUILD);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onEntityPlace(EntityPlaceEvent event) {
        // The player is null when no player placed the entity; such placements are not checked.
        if (event.getPlayer() != null) {
            check(event, event.getPlayer(), event.getEntity().getLocation(), PlotRight.BUILD);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onHangingBreak(HangingBreakByEntityEvent event) {
        // Removing a hanging entity needs BUILD, not ENTITIES.
        Player remover = attackingPlayer(event.getRemover());
        if (remover != null) {
            check(event, remover, event.getEntity().getLocation(), PlotRight.BUILD);
        }
    }

    /**
     * Cancels the event when a plot member without ownership lacks the given right on this plot.
     */
    private void check(Cancellable event, Player player, Location location, PlotRight right) {
        // Players with this permission are never restricted by any handler.
        if (player.hasPermission("bs.plot.bypass")) {
            return;
        }
        Optional<Plot> found = plots.getPlotAt(location);
        // Places outside any plot are not restricted.
        if (found.isEmpty()) {
            return;
        }
        Plot plot = found.get();
        // Ownership is checked first, so an owner who is also listed as a region member is never
        // restricted.
        if (plot.isOwner(player.getUniqueId()) || !plot.region().getMembers().contains(player.getUniqueId())) {
            // Owners and non members are not restricted here.
            return;
        }
        // The role decides; on denial the event is cancelled and the action bar shows the plot id
        // and the player's role description.
        if (!plots.hasRight(plot, player.getUniqueId(), right)) {
            event.setCancelled(true);
            player.sendActionBar(Messages.get(player, "protection.denied",
                    Messages.arg("id", plot.id()),
                    Messages.arg("role", plots.describeRole(plot, player.getUniqueId(), player))));
        }
    }

    /**
     * Maps the entity categories to the container and entity rights of the check above.
     */
    private void checkEntity(Cancellable event, Player player, Entity entity) {
        // Monsters and players are never restricted, matching onDamageEntity.
        if (entity instanceof Monster || entity instanceof Player) {
            return;
        }
        // Minecarts and boats with storage need CONTAINERS, because their inventory can be opened.
        if (entity instanceof StorageMinecart || entity instanceof ChestBoat) {
            check(event, player, entity.getLocation(), PlotRight.CONTAINERS);
        } else if (entity instanceof Vehicle && !(entity instanceof LivingEntity)) {
            return; // Other vehicles are not restricted here; rideable animals need ENTITIES below.
        } else {
            // Any remaining entity, including living vehicles such as horses, needs ENTITIES.
            check(event, player, entity.getLocation(), PlotRight.ENTITIES);
        }
    }

    /** The right a right click on this block is in question for, or null for uncategorized blocks. */
    private static PlotRight classifyBlock(Block block) {
        Material type = block.getType();
        // Tag checks come before the switch; pressure plates are listed here too, so a right click
        // on one needs DOORS, like stepping on it.
        if (Tag.DOORS.isTagged(type) || Tag.TRAPDOORS.isTagged(type) || Tag.FENCE_GATES.isTagged(type)
                || Tag.BUTTONS.isTagged(type) || Tag.PRESSURE_PLATES.isTagged(type)
                || type == Material.LEVER || type == Material.BELL) {
            return PlotRight.DOORS;
        }
        // Anvils and beds both count as workstations.
        if (Tag.ANVIL.isTagged(type) || Tag.BEDS.isTagged(type)) {
            return PlotRight.WORKSTATIONS;
        }
        return switch (type) {
            case CRAFTING_TABLE, FURNACE, BLAST_FURNACE, SMOKER, GRINDSTONE, STONECUTTER, LOOM,
                    CARTOGRAPHY_TABLE, SMITHING_TABLE, ENCHANTING_TABLE, BREWING_STAND,
                    ENDER_CHEST -> PlotRight.WORKSTATIONS;
            // These blocks hold items but may not be Container states, so they are listed by name.
            case LECTERN, CHISELED_BOOKSHELF, DECORATED_POT, JUKEBOX -> PlotRight.CONTAINERS;
            // Reads the block state without taking a snapshot; a remaining block whose state is a
            // Container, such as a chest, barrel or hopper, needs CONTAINERS, and anything else
            // gives null, so onInteract goes on to isInteractable.
            default -> block.getState(false) instanceof Container ? PlotRight.CONTAINERS : null;
        };
    }

    /** Whether a right click on this block may change the world and is therefore in question. */
    private static boolean isInteractable(Block block) {
        Material type = block.getType();
        // Signs, cauldrons, flower pots, candle cakes and campfires all change when right clicked,
        // so onInteract asks BUILD for them.
        return OTHER_INTERACTABLE_BLOCKS.contains(type)
                || Tag.ALL_SIGNS.isTagged(type)
                || Tag.CAULDRONS.isTagged(type)
                || Tag.FLOWER_POTS.isTagged(type)
                || Tag.CANDLE_CAKES.isTagged(type)
                || Tag.CAMPFIRES.isTagged(type);
    }

    /** Whether using this item to interact with a block may change that block or world. */
    private static boolean changesWorld(Material item) {
        // Spawn eggs are matched by the suffix of the material name, so any material named like
        // COW_SPAWN_EGG counts without listing each one.
        return WORLD_CHANGING_ITEMS.contains(item)
                || Tag.ITEMS_HOES.isTagged(item)
                || Tag.ITEMS_AXES.isTagged(item)
                || Tag.ITEMS_SHOVELS.isTagged(item)
                || item.name().endsWith("_SPAWN_EGG");
    }

    /**
     * The player behind a melee hit or projectile, or null when neither is the case.
     */
    private static Player attackingPlayer(Entity damager) {
        // A direct hit by a player returns that player.
        if (damager instanceof Player player) {
            return player;
        }
        // Only projectiles with a player shooter count; an arrow fired by a dispenser has a block
        // as its shooter and gives null.
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Player shooter) {
            return shooter;
        }
        return null;
    }
}
