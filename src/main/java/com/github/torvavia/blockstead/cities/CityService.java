/*
 * Manages cities, which are WorldGuard regions whose id starts with city_, across all loaded
 * worlds. It finds cities by name or location, decides which city a plot belongs to, and changes
 * their shape, spawn, builders, price and text flags for command senders. Each change is made on
 * the live region and then written out with saveRegions, which logs storage errors instead of
 * returning them. Plot membership is never stored: plotsIn and countPlots work it out each time
 * through cityOf, which picks the city sharing the most blocks with the plot. Command-facing
 * methods tell the sender why before returning false.
 */
package com.github.torvavia.blockstead.cities;

import com.github.torvavia.blockstead.Blockstead;
import com.github.torvavia.blockstead.config.PluginConfig;
import com.github.torvavia.blockstead.lang.Messages;
import com.github.torvavia.blockstead.plots.CreatePlot;
import com.github.torvavia.blockstead.plots.Plot;
import com.github.torvavia.blockstead.util.BlocksteadFlags;
import com.github.torvavia.blockstead.util.Landing;
import com.github.torvavia.blockstead.util.PlayerLookup;
import com.github.torvavia.blockstead.util.Selections;
import com.github.torvavia.blockstead.util.WorldGuardUtils;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.managers.storage.StorageException;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CityService {

    /**
     * A valid name is 1 to 32 ASCII letters, digits, underscores or hyphens. The region id uses
     * the lowercased name, so names that differ only in case map to the same city.
     */
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_-]{1,32}");

    private final PluginConfig config;
    private final Logger log;

    public CityService(PluginConfig config, Logger log) {
        this.config = config;
        this.log = log;
    }

    /**
     * Gathers the cities of every loaded world and sorts them by display name, ignoring case. The
     * per-world overload below keeps the region manager's order.
     */
    public List<City> getCities() {
        List<City> cities = new ArrayList<>();
        for (World world : Bukkit.getWorlds()) {
            cities.addAll(getCities(world));
        }
        cities.sort(Comparator.comparing(City::name, String.CASE_INSENSITIVE_ORDER));
        return cities;
    }

    /**
     * A world without a region manager contributes an empty list.
     */
    public List<City> getCities(World world) {
        List<City> cities = new ArrayList<>();
        RegionManager manager = WorldGuardUtils.getRegionManager(world);
        if (manager != null) {
            for (ProtectedRegion region : manager.getRegions().values()) {
                if (region.getId().startsWith(City.PREFIX)) {
                    cities.add(new City(world, region));
                }
            }
        }
        return cities;
    }

    /**
     * Lowercases the name to match the id built in create, so Harbor and harbor find the same
     * city. The first world that holds that id wins.
     */
    public Optional<City> findCity(String name) {
        String id = City.PREFIX + name.toLowerCase();
        for (World world : Bukkit.getWorlds()) {
            RegionManager manager = WorldGuardUtils.getRegionManager(world);
            ProtectedRegion region = manager == null ? null : manager.getRegion(id);
            if (region != null) {
                return Optional.of(new City(world, region));
            }
        }
        return Optional.empty();
    }

    /**
     * Only the first city_ id in the order getRegionsAtLocation lists them is returned.
     */
    public Optional<City> cityAt(Location location) {
        RegionManager manager = WorldGuardUtils.getRegionManager(location.getWorld());
        if (manager == null) {
            return Optional.empty();
        }
        for (String id : WorldGuardUtils.getRegionsAtLocation(location)) {
            if (id.startsWith(City.PREFIX)) {
                return Optional.of(new City(location.getWorld(), manager.getRegion(id)));
            }
        }
        return Optional.empty();
    }

    /**
     * Asks WorldGuard which of the world's city regions intersect the plot region, then keeps the
     * City wrappers whose region is among them.
     */
    public List<City> citiesTouching(Plot plot) {
        List<City> candidates = getCities(plot.world());
        List<ProtectedRegion> touching = plot.region().getIntersectingRegions(
                candidates.stream().map(City::region).toList());
        return candidates.stream().filter(city -> touching.contains(city.region())).toList();
    }

    // When a plot extends beyond the city limits, the city holding the greater part
    // of the plot wins.
    public Optional<City> cityOf(Plot plot) {
        List<City> touching = citiesTouching(plot);
        if (touching.size() <= 1) {
            return touching.stream().findFirst();
        }
        // On a tie, Stream.max keeps the earlier city in the list.
        return touching.stream().max(Comparator.comparingLong(city -> sharedBlocks(plot.region(), city.region())));
    }

    /**
     * Prefers the spawn stored in the TELE_LOC flag. Without one, Landing.find searches the region
     * for a spot that is not on a plot, then for any spot, and the result is empty only when both
     * searches fail.
     */
    public Optional<Location> getTeleportLocation(City city) {
        com.sk89q.worldedit.util.Location spawn = city.region().getFlag(Flags.TELE_LOC);
        if (spawn != null) {
            return Optional.of(new Location(city.world(),
                    spawn.getX(), spawn.getY(), spawn.getZ(), spawn.getYaw(), spawn.getPitch()));
        }
        Optional<Location> outsidePlots = Landing.find(city.world(), city.region(), location -> !isOnPlot(location));
        return outsidePlots.isPresent() ? outsidePlots : Landing.find(city.world(), city.region(), location -> true);
    }

    public boolean hasSpawn(City city) {
        return city.region().getFlag(Flags.TELE_LOC) != null;
    }

    /** The plots from the given list that belong to the given city. */
    public List<Plot> plotsIn(City city, List<Plot> plots) {
        // The world filter skips the geometric cityOf test for plots in other worlds. A plot
        // counts only when cityOf picks this city's id, so a plot straddling two cities belongs to
        // just one of them.
        return plots.stream()
                .filter(plot -> plot.world().equals(city.world()))
                .filter(plot -> cityOf(plot).map(found -> found.id().equals(city.id())).orElse(false))
                .toList();
    }

    public boolean create(Player player, String name, Selections.Heights heights) {
        // Checks run in order: name syntax, duplicate name, the player's selection and heights,
        // then overlap. Each failing check has already messaged the player.
        if (!NAME.matcher(name).matches()) {
            Messages.send(player, "city.invalid-name", Messages.arg("name", name));
            return false;
        }
        if (findCity(name).isPresent()) {
            Messages.send(player, "city.exists", Messages.arg("city", name));
            return false;
        }
        Selections.Shape shape = Selections.read(player);
        if (shape == null || !shape.checkHeights(player, heights)) {
            return false;
        }
        RegionManager manager = WorldGuardUtils.getRegionManager(shape.world());
        if (manager == null) {
            Messages.send(player, "plot.no-regions");
            return false;
        }
        // The id is lowercased, while the NAME flag set below keeps the name as typed for display.
        ProtectedRegion region = shape.toRegion(City.PREFIX + name.toLowerCase(), heights);
        if (overlapsOtherCity(player, region, shape.world())) {
            return false;
        }
        // The config's default flags are copied into a new map, so the region gets its own map.
        region.setFlags(new HashMap<>(config.getDefaultCityFlags()));
        if (BlocksteadFlags.NAME != null) {
            region.setFlag(BlocksteadFlags.NAME, name);
        }
        region.setPriority(config.getCityPriority());
        manager.addRegion(region);
        saveRegions(shape.world());

        City city = new City(shape.world(), region);
        // countPlots runs after addRegion, so the new city is already among the candidates that
        // cityOf compares.
        Messages.send(player, "city.created",
                Messages.arg("city", name), Messages.arg("plots", countPlots(city)));
        Messages.send(player, "city.created-spawn-hint", Messages.arg("command", "/city setspawn " + name));
        log.info("City " + name + " in world " + shape.world().getName() + " created by " + player.getName());
        return true;
    }

    public boolean redefine(Player player, City city, Selections.Heights heights) {
        Selections.Shape shape = Selections.read(player);
        if (shape == null || !shape.checkHeights(player, heights)) {
            return false;
        }
        if (!shape.world().equals(city.world())) {
            Messages.send(player, "city.other-world",
                    Messages.arg("city", city.name()), Messages.arg("world", city.world().getName()));
            return false;
        }
        RegionManager manager = WorldGuardUtils.getRegionManager(city.world());
        if (manager == null) {
            Messages.send(player, "plot.no-regions");
            return false;
        }
        // Builds a new region under the same id. overlapsOtherCity skips that id, so the old shape
        // does not count as an overlap.
        ProtectedRegion region = shape.toRegion(city.id(), heights);
        if (overlapsOtherCity(player, region, city.world())) {
            return false;
        }
        // copyFrom carries the old region's flags, owners, members and priority over to the new
        // shape.
        region.copyFrom(city.region());

        com.sk89q.worldedit.util.Location spawn = region.getFlag(Flags.TELE_LOC);
        // A spawn outside the new shape is cleared and the player is told.
        if (spawn != null && !region.contains(spawn.toVector().toBlockPoint())) {
            region.setFlag(Flags.TELE_LOC, null);
            Messages.send(player, "city.spawn-removed-outside", Messages.arg("city", city.name()));
        }
        // addRegion with an id that already exists replaces the old region in the manager.
        manager.addRegion(region);
        saveRegions(city.world());

        Messages.send(player, "city.redefined", Messages.arg("city", city.name()),
                Messages.arg("plots", countPlots(new City(city.world(), region))));
        log.info("City " + city.name() + " in world " + city.world().getName()
                + " redefined by " + player.getName());
        return true;
    }

    public boolean remove(CommandSender sender, City city) {
        RegionManager manager = WorldGuardUtils.getRegionManager(city.world());
        if (manager == null) {
            Messages.send(sender, "plot.no-regions");
            return false;
        }
        // Only the city region is removed here; plot regions inside it are not touched by this
        // method.
        manager.removeRegion(city.id());
        saveRegions(city.world());
        Messages.send(sender, "city.removed", Messages.arg("city", city.name()));
        log.info(sender.getName() + " deleted city "
                + city.name() + " in " + city.world().getName());
        return true;
    }

    public boolean setSpawn(Player player, City city) {
        Location location = player.getLocation();
        // The spawn must be in the city's world and inside its region, tested at the player's
        // block position.
        if (!location.getWorld().equals(city.world())
                || !city.region().contains(BukkitAdapter.asBlockVector(location))) {
            Messages.send(player, "city.spawn-outside", Messages.arg("city", city.name()));
            return false;
        }
        // The full location is stored, including yaw and pitch, which getTeleportLocation restores
        // later.
        city.region().setFlag(Flags.TELE_LOC, BukkitAdapter.adapt(location));
        saveRegions(city.world());
        Messages.send(player, "city.spawn-set", Messages.arg("city", city.name()));
        log.info(player.getName() + " set the spawn of city " + city.name() + " to "
                + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
        return true;
    }

    public boolean clearSpawn(CommandSender sender, City city) {
        city.region().setFlag(Flags.TELE_LOC, null);
        saveRegions(city.world());
        Messages.send(sender, "city.spawn-cleared", Messages.arg("city", city.name()));
        log.info(sender.getName() + " removed the spawn of city " + city.name());
        return true;
    }

    public boolean trust(CommandSender sender, City city, OfflinePlayer target) {
        UUID uuid = target.getUniqueId();
        // The name comes from the UUID and is used in messages and the log. An existing member
        // makes the call return false without changes.
        String name = PlayerLookup.nameOf(uuid);
        if (city.region().getMembers().contains(uuid)) {
            Messages.send(sender, "city.trust-already", Messages.arg("name", name), Messages.arg("city", city.name()));
            return false;
        }
        city.region().getMembers().addPlayer(uuid);
        saveRegions(city.world());
        Messages.send(sender, "city.trust-done", Messages.arg("name", name), Messages.arg("city", city.name()));
        Player online = target.getPlayer();
        // The target is told only when online and not the sender, so trusting yourself sends one
        // message.
        if (online != null && online != sender) {
            Messages.send(online, "city.trust-received", Messages.arg("city", city.name()));
        }
        log.info(sender.getName() + ": " + name + " may build in city " + city.name());
        return true;
    }

    public boolean untrust(CommandSender sender, City city, OfflinePlayer target) {
        UUID uuid = target.getUniqueId();
        String name = PlayerLookup.nameOf(uuid);
        // Removing a UUID that is not a member is reported and returns false.
        if (!city.region().getMembers().contains(uuid)) {
            Messages.send(sender, "city.untrust-none", Messages.arg("name", name), Messages.arg("city", city.name()));
            return false;
        }
        city.region().getMembers().removePlayer(uuid);
        saveRegions(city.world());
        Messages.send(sender, "city.untrust-done", Messages.arg("name", name), Messages.arg("city", city.name()));
        log.info(sender.getName() + ": " + name + " may no longer build in city " + city.name());
        return true;
    }

    public boolean setPrice(CommandSender sender, City city, Integer price) {
        // A null PRICE flag stops here with an error message before the region is touched.
        if (!flagAvailable(sender, BlocksteadFlags.PRICE)) {
            return false;
        }
        // A null price clears the flag, so City.price() returns empty again.
        city.region().setFlag(BlocksteadFlags.PRICE, price);
        saveRegions(city.world());
        Messages.send(sender, price == null ? "city.price-cleared" : "city.price-set",
                Messages.arg("city", city.name()),
                Messages.arg("price", price == null ? "" : Blockstead.getEconomy().format(price)));
        log.info(sender.getName() + ": price of city " + city.name()
                + " -> " + (price == null ? "default" : price));
        return true;
    }

    // A null text restores the default, an empty text switches the flag off.
    public boolean setText(CommandSender sender, City city, Flag<String> flag, String text) {
        // A null flag is refused before the region is changed.
        if (!flagAvailable(sender, flag)) {
            return false;
        }
        city.region().setFlag(flag, text);
        saveRegions(city.world());
        String key = text == null ? "city.text-default" : text.isEmpty() ? "city.text-off" : "city.text-set";
        Messages.send(sender, key, Messages.arg("city", city.name()));
        log.info(sender.getName() + ": " + flag.getName() + " of city " + city.name()
                + " -> " + (text == null ? "default" : text.isEmpty() ? "off" : text));
        return true;
    }

    /**
     * Tells the sender which other cities in the same world the region would
     * overlap, and returns whether there are any.
     */
    private boolean overlapsOtherCity(CommandSender sender, ProtectedRegion region, World world) {
        // The region's own id is excluded so that redefine does not count the city's current shape
        // as an overlap.
        List<ProtectedRegion> others = getCities(world).stream()
                .map(City::region)
                .filter(other -> !other.getId().equals(region.getId()))
                .toList();
        List<ProtectedRegion> overlapping = region.getIntersectingRegions(others);
        if (overlapping.isEmpty()) {
            return false;
        }
        // Names are sorted and joined with ", ". For example, cities named Oak and Elm give "Elm,
        // Oak".
        String names = overlapping.stream()
                .map(other -> new City(world, other).name())
                .sorted()
                .reduce((a, b) -> a + ", " + b)
                .orElse("");
        Messages.send(sender, "city.overlap", Messages.arg("cities", names));
        return true;
    }

    /**
     * Builds a Plot for every region with the plot prefix in the city's world and counts those
     * that plotsIn assigns to this city. It gives 0 when the world has no region manager.
     */
    private int countPlots(City city) {
        RegionManager manager = WorldGuardUtils.getRegionManager(city.world());
        if (manager == null) {
            return 0;
        }
        List<Plot> plots = new ArrayList<>();
        for (ProtectedRegion region : manager.getRegions().values()) {
            if (region.getId().startsWith(CreatePlot.PLOT_PREFIX)) {
                plots.add(new Plot(city.world(), region));
            }
        }
        return plotsIn(city, plots).size();
    }

    /**
     * Tests each x/z column of the overlapping bounding boxes at the lowest shared height, then
     * multiplies the hits by the shared height. Example: a spans x 0..9, z 0..9, y 0..19 and b
     * spans x 5..14, z 0..9, y 10..30. Then y is 10 and height is 19 - 10 + 1 = 10. Columns x 5..9
     * by z 0..9 give 50 hits, so the result is 500.
     */
    private static long sharedBlocks(ProtectedRegion a, ProtectedRegion b) {
        BlockVector3 aMin = a.getMinimumPoint();
        BlockVector3 aMax = a.getMaximumPoint();
        BlockVector3 bMin = b.getMinimumPoint();
        BlockVector3 bMax = b.getMaximumPoint();
        int y = Math.max(aMin.y(), bMin.y());
        int height = Math.min(aMax.y(), bMax.y()) - y + 1;
        // Regions with no common height share nothing. Boxes that do not meet in x or z leave the
        // loops empty, which also gives 0.
        if (height <= 0) {
            return 0;
        }
        long count = 0;
        for (int x = Math.max(aMin.x(), bMin.x()); x <= Math.min(aMax.x(), bMax.x()); x++) {
            for (int z = Math.max(aMin.z(), bMin.z()); z <= Math.min(aMax.z(), bMax.z()); z++) {
                if (a.contains(x, y, z) && b.contains(x, y, z)) {
                    count++;
                }
            }
        }
        return count * height;
    }

    /**
     * A location counts as on a plot when any region there has the plot id prefix.
     */
    private static boolean isOnPlot(Location location) {
        return WorldGuardUtils.getRegionsAtLocation(location).stream()
                .anyMatch(id -> id.startsWith(CreatePlot.PLOT_PREFIX));
    }

    /** Tells the sender when the flag is not available. */
    private static boolean flagAvailable(CommandSender sender, Flag<?> flag) {
        if (flag == null) {
            Messages.send(sender, "error.flag-unavailable");
            return false;
        }
        return true;
    }

    /**
     * Save failures are only logged, so callers still report success to the sender.
     */
    private void saveRegions(World world) {
        RegionManager manager = WorldGuardUtils.getRegionManager(world);
        if (manager == null) {
            return;
        }
        try {
            manager.saveChanges();
        } catch (StorageException ex) {
            log.severe("Could not save WorldGuard regions in " + world.getName() + ": " + ex.getMessage());
        }
    }
}
