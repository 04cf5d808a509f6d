// Stand-in for the Paper server's player actions: the console lines that fire events (chat, move, break, ...).
package standin.events;

import io.papermc.paper.event.player.AsyncChatEvent;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Team;
import standin.Server;
import standin.StandInPlayer;

public final class EventLines {

    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private EventLines() {
    }

    /** The join event of a player who has just joined; its join message (if left) goes to everyone. */
    public static void join(Player player) {
        PlayerJoinEvent event = fire(new PlayerJoinEvent(player,
                Component.text(player.getName() + " joined the game", NamedTextColor.YELLOW)));
        if (event.joinMessage() != null) {
            Bukkit.getServer().sendMessage(event.joinMessage());
        }
    }

    /** The quit event of a player who leaves; its quit message (if left) goes to everyone. */
    public static void quit(Player player) {
        PlayerQuitEvent event = fire(new PlayerQuitEvent(player,
                Component.text(player.getName() + " left the game", NamedTextColor.YELLOW)));
        if (event.quitMessage() != null) {
            Bukkit.getServer().sendMessage(event.quitMessage());
        }
    }

    /** `NAME verb args...` for chat, move, break, place, click, step, hit and use. */
    public static void handle(Player player, String verb, String[] args) {
        try {
            switch (verb) {
                case "chat" -> chat(player, String.join(" ", args));
                case "move" -> move(player, args);
                case "break" -> breakBlock(player, args);
                case "place" -> place(player, args);
                case "click" -> click(player, args);
                case "step" -> step(player, args);
                case "hit", "use" -> entity(player, verb, args);
                default -> throw new IllegalArgumentException("unknown action " + verb);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // Printed like the console's other bad lines.
            Server.logger("Server").warning("Bad line '" + player.getName() + " " + verb + " " + String.join(" ", args)
                    + "': " + e.getMessage());
        }
    }

    /** Prints each team of the main scoreboard. */
    public static void teams() {
        for (Team team : Bukkit.getScoreboardManager().getMainScoreboard().getTeams()) {
            Server.print("[team] " + team.getName() + " entries=" + team.getEntries()
                    + " prefix=" + PLAIN.serialize(team.prefix()) + " suffix=" + PLAIN.serialize(team.suffix()));
        }
    }

    /** The chat event, then each viewer's rendered line (unless cancelled). */
    private static void chat(Player player, String text) {
        Set<Audience> viewers = new LinkedHashSet<>(Bukkit.getOnlinePlayers());
        viewers.add(Bukkit.getConsoleSender());
        Component message = Component.text(text);
        AsyncChatEvent event = fire(new AsyncChatEvent(player, viewers, message));
        if (event.isCancelled()) {
            Server.print("[event] chat cancelled");
            return;
        }
        for (Audience viewer : event.viewers()) {
            viewer.sendMessage(event.renderer().render(player, Component.text(player.getName()), event.message(),
                    viewer));
        }
    }

    /** `move x y z [world]`: the move event; a cancelled move keeps the player where she is. */
    private static void move(Player player, String[] args) {
        Location from = player.getLocation();
        World world = args.length > 3 ? world(args[3]) : from.getWorld();
        Location to = new Location(world, Double.parseDouble(args[0]), Double.parseDouble(args[1]),
                Double.parseDouble(args[2]), from.getYaw(), from.getPitch());
        PlayerMoveEvent event = fire(new PlayerMoveEvent(player, from, to));
        if (!event.isCancelled()) {
            ((StandInPlayer) player).moveTo(to);
        }
        result(player, "move", to.getBlock(), event);
    }

    /** `break x y z`: an allowed break leaves air. */
    private static void breakBlock(Player player, String[] args) {
        Block block = block(player, args);
        BlockBreakEvent event = fire(new BlockBreakEvent(block, player));
        if (!event.isCancelled()) {
            block.setType(Material.AIR);
        }
        result(player, "break", block, event);
    }

    /** `place x y z MATERIAL`: as on a real server the block is set first and put back if the event is cancelled. */
    private static void place(Player player, String[] args) {
        Block block = block(player, args);
        Material type = material(args[3]);
        if (!type.isBlock()) {
            throw new IllegalArgumentException(type + " is not a block");
        }
        Material before = block.getType();
        block.setType(type);
        BlockPlaceEvent event = fire(new BlockPlaceEvent(block, player));
        if (event.isCancelled()) {
            block.setType(before);
        }
        result(player, "place", block, event);
    }

    /**
     * `click x y z [ITEM] [sneak]`: a right click on the block. Unless that is cancelled, using the item follows as
     * on a real server: a bucket is emptied onto the block's top or filled from a liquid, an armor stand or boat is
     * placed on top (EntityPlaceEvent), an item frame hung there (HangingPlaceEvent).
     */
    private static void click(Player player, String[] args) {
        Block block = block(player, args);
        boolean sneak = Arrays.asList(args).subList(3, args.length).contains("sneak");
        Material itemType = args.length > 3 && !args[3].equals("sneak") ? material(args[3]) : null;
        ItemStack item = itemType == null ? null : new ItemStack(itemType);
        boolean wasSneaking = player.isSneaking();
        player.setSneaking(sneak);
        try {
            PlayerInteractEvent event = fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, item, block));
            Cancellable follow = event.isCancelled() || itemType == null ? null : useItem(player, itemType, block);
            result(player, "click", block, follow != null && follow.isCancelled() ? follow : event);
        } finally {
            player.setSneaking(wasSneaking);
        }
    }

    /** The event of using the item on the block after the click, or null when the item does nothing there. */
    private static Cancellable useItem(Player player, Material itemType, Block block) {
        Block above = block.getWorld().getBlockAt(block.getX(), block.getY() + 1, block.getZ());
        Location top = above.getLocation().add(0.5, 0, 0.5);
        switch (itemType) {
            case WATER_BUCKET, LAVA_BUCKET -> {
                PlayerBucketEmptyEvent event = fire(new PlayerBucketEmptyEvent(player, above));
                if (!event.isCancelled()) {
                    above.setType(itemType == Material.WATER_BUCKET ? Material.WATER : Material.LAVA);
                }
                return event;
            }
            case BUCKET -> {
                if (!block.isLiquid()) {
                    return null;
                }
                PlayerBucketFillEvent event = fire(new PlayerBucketFillEvent(player, block));
                if (!event.isCancelled()) {
                    block.setType(Material.AIR);
                }
                return event;
            }
            case ARMOR_STAND -> {
                return fire(new EntityPlaceEvent(StandInEntity.spawn("ARMOR_STAND", top), player));
            }
            case OAK_BOAT -> {
                return fire(new EntityPlaceEvent(StandInEntity.spawn("BOAT", top), player));
            }
            case OAK_CHEST_BOAT -> {
                return fire(new EntityPlaceEvent(StandInEntity.spawn("CHEST_BOAT", top), player));
            }
            case ITEM_FRAME -> {
                return fire(new HangingPlaceEvent((Hanging) StandInEntity.spawn("ITEM_FRAME", top), player));
            }
            default -> {
                return null;
            }
        }
    }

    /** `step x y z`: a physical interaction (pressure plate, tripwire, farmland). */
    private static void step(Player player, String[] args) {
        Block block = block(player, args);
        result(player, "step", block, fire(new PlayerInteractEvent(player, Action.PHYSICAL, null, block)));
    }

    /**
     * `hit KIND x y z` / `use KIND x y z` on a new entity of that kind in the middle of the block. A hit breaks an
     * item frame (HangingBreakByEntityEvent), destroys a minecart or boat (VehicleDestroyEvent) and hurts
     * anything else, a horse too (EntityDamageByEntityEvent). A right click on an armor stand is an interaction at a
     * point of it (PlayerInteractAtEntityEvent), on anything else PlayerInteractEntityEvent.
     */
    private static void entity(Player player, String verb, String[] args) {
        String kind = args[0].toUpperCase(Locale.ROOT);
        Block block = block(player, Arrays.copyOfRange(args, 1, args.length));
        Entity entity = StandInEntity.spawn(kind, block.getLocation().add(0.5, 0, 0.5));
        Cancellable event;
        if (verb.equals("use")) {
            event = fire(kind.equals("ARMOR_STAND") ? new PlayerInteractAtEntityEvent(player, entity)
                    : new PlayerInteractEntityEvent(player, entity));
        } else if (entity instanceof Hanging hanging) {
            event = fire(new HangingBreakByEntityEvent(hanging, player));
        } else if (entity instanceof Vehicle vehicle && !(entity instanceof LivingEntity)) {
            event = fire(new VehicleDestroyEvent(vehicle, player));
        } else {
            event = fire(new EntityDamageByEntityEvent(player, entity));
        }
        result(player, verb + " " + kind, block, event);
    }

    private static <E extends Event> E fire(E event) {
        EventBus.call(event);
        return event;
    }

    /** One line telling whether the action went through: `[event] break world 3 65 3 allowed`. */
    private static void result(Player player, String action, Block block, Cancellable event) {
        Server.print("[event] " + action + " " + block.getWorld().getName() + " " + block.getX() + " " + block.getY()
                + " " + block.getZ() + (event.isCancelled() ? " cancelled" : " allowed"));
    }

    private static Block block(Player player, String[] args) {
        return player.getWorld().getBlockAt(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                Integer.parseInt(args[2]));
    }

    private static World world(String name) {
        World world = Bukkit.getWorld(name);
        if (world == null) {
            throw new IllegalArgumentException("unknown world " + name);
        }
        return world;
    }

    private static Material material(String name) {
        return Material.valueOf(name.toUpperCase(Locale.ROOT));
    }
}
