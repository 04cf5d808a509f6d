/*
 * Implements plot operations on WorldGuard regions whose IDs start with CreatePlot.PLOT_PREFIX:
 * lookup, effective price, buying, assigning, trusting, releasing, snapshot reset and removal.
 * Ownership and membership live in each region's owner and member sets, and every change is
 * persisted through saveRegions. Paid purchases are also stored in the plot_claims table, so
 * release and remove can refund the payer later. Roles, homes, snapshots and money are delegated
 * to their services. Each command-style method reports to the sender through Messages, logs the
 * action and returns false when it refuses, but a database failure surfaces as a thrown
 * DataException.
 */
package com.github.torvavia.blockstead.plots;

import com.github.torvavia.blockstead.cities.City;
import com.github.torvavia.blockstead.cities.CityService;
import com.github.torvavia.blockstead.config.PluginConfig;
import com.github.torvavia.blockstead.economy.EconomyService;
import com.github.torvavia.blockstead.economy.Transaction;
import com.github.torvavia.blockstead.lang.Messages;
import com.github.torvavia.blockstead.roles.PlotRight;
import com.github.torvavia.blockstead.roles.PlotRole;
import com.github.torvavia.blockstead.roles.RoleService;
import com.github.torvavia.blockstead.storage.DataException;
import com.github.torvavia.blockstead.storage.Database;
import com.github.torvavia.blockstead.util.BlocksteadFlags;
import com.github.torvavia.blockstead.util.Landing;
import com.github.torvavia.blockstead.util.PlayerLookup;
import com.github.torvavia.blockstead.util.WorldGuardUtils;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.managers.storage.StorageException;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Everything you can do with a plot: finding plots, sale price, assignment,
 * purchase against Vault, releasing, resetting.
 */
public class PlotService {

    /**
     * Collaborators handed in through the constructor and never replaced, so the same service
     * instances serve every call.
     */
    private final Database database;
    private final EconomyService economy;
    private final HomeService homes;
    private final RoleService roles;
    private final SnapshotService snapshots;
    private final CityService cities;
    private final PluginConfig config;
    private final Logger log;

    /** Where an effective amount comes from. */
    public enum PriceSource { PLOT, CITY, DEFAULT }

    /** A price and where it comes from. */
    public record Price(long amount, PriceSource source) {}

    public PlotService(Database database, EconomyService economy, HomeService homes, RoleService roles,
                       SnapshotService snapshots, CityService cities, PluginConfig config, Logger log) {
        this.database = database;
        this.economy = economy;
        this.homes = homes;
        this.roles = roles;
        this.snapshots = snapshots;
        this.cities = cities;
        this.config = config;
        this.log = log;
    }

    // ------------------------------------------------------------- lookup

    /** Looks up a plot by ID, if a region of that name exists in that world. */
    public Optional<Plot> getPlot(World world, String id) {
        // Lowercasing happens before both the prefix check and the region lookup, so mixed-case
        // input still finds the region.
        id = id.toLowerCase();
        RegionManager manager = WorldGuardUtils.getRegionManager(world);
        // A world without a region manager, or a name outside the plot prefix, yields empty even
        // if a region of that name exists.
        if (manager == null || !id.startsWith(CreatePlot.PLOT_PREFIX)) {
            return Optional.empty();
        }
        return Optional.ofNullable(manager.getRegion(id)).map(region -> new Plot(world, region));
    }

    /** The plot region under a location, if there is one. */
    public Optional<Plot> getPlotAt(Location location) {
        RegionManager manager = WorldGuardUtils.getRegionManager(location.getWorld());
        if (manager == null) {
            return Optional.empty();
        }
        // Only the first region at the location that carries the plot prefix is used; any other
        // prefixed region overlapping it is ignored.
        for (String id : WorldGuardUtils.getRegionsAtLocation(location)) {
            if (id.startsWith(CreatePlot.PLOT_PREFIX)) {
                return Optional.of(new Plot(location.getWorld(), manager.getRegion(id)));
            }
        }
        return Optional.empty();
    }

    /** All plots of a world, in order of their number. */
    public List<Plot> getPlots(World world) {
        List<Plot> plots = new ArrayList<>();
        RegionManager manager = WorldGuardUtils.getRegionManager(world);
        if (manager != null) {
            // Every region of the world is scanned, so the cost grows with the total region count,
            // not with the number of plots.
            for (ProtectedRegion region : manager.getRegions().values()) {
                if (region.getId().startsWith(CreatePlot.PLOT_PREFIX)) {
                    plots.add(new Plot(world, region));
                }
            }
        }
        // Sorting by the parsed number gives numeric order: a plot numbered 12 comes before one
        // numbered 110, which plain string order would reverse.
        plots.sort(Comparator.comparingInt(PlotService::plotNumber));
        return plots;
    }

    /** All plots of all worlds on which a player is an owner. */
    public List<Plot> getOwnedPlots(UUID player) {
        List<Plot> result = new ArrayList<>();
        // Only loaded worlds are scanned, and each world's regions are fully walked through
        // getPlots.
        for (World world : Bukkit.getWorlds()) {
            for (Plot plot : getPlots(world)) {
                if (plot.isOwner(player)) {
                    result.add(plot);
                }
            }
        }
        return result;
    }

    /** Whether the player has a given right on the plot. Owners may do everything. */
    public boolean hasRight(Plot plot, UUID player, PlotRight right) {
        // Owners skip the role lookup entirely, whatever roles are configured.
        if (plot.isOwner(player)) {
            return true;
        }
        // Both conditions must hold: a leftover role record without region membership grants
        // nothing, and membership without a role only grants what memberHasRight returns.
        return plot.region().getMembers().contains(player) && roles.memberHasRight(plot, player, right);
    }

    // ------------------------------------------------------------- price

    /** Which price applies to a plot: plot, city or the config default. */
    public Price priceOf(Plot plot) {
        // PRICE is null when the custom flag could not be registered; then any plot-level price is
        // ignored and the lookup falls through to city and default.
        Integer own = BlocksteadFlags.PRICE == null ? null : plot.region().getFlag(BlocksteadFlags.PRICE);
        if (own != null) {
            return new Price(own, PriceSource.PLOT);
        }
        // A plot outside any city, or in a city without a set price, both give an empty
        // OptionalLong here. Example: no plot flag and a city price of 500 gives Price(500, CITY).
        OptionalLong cityPrice = cities.cityOf(plot).map(City::price).orElse(OptionalLong.empty());
        if (cityPrice.isPresent()) {
            return new Price(cityPrice.getAsLong(), PriceSource.CITY);
        }
        // The config default is the last resort and is always returned when neither plot nor city
        // supplies an amount.
        return new Price(config.getPlotPrice(), PriceSource.DEFAULT);
    }

    // ------------------------------------------------------------- roles

    /** The role name a player holds on a plot, for display. null if none. */
    public Component describeRole(Plot plot, UUID player, CommandSender viewer) {
        // Owners are checked first, so a player listed as both owner and member is described as
        // owner.
        if (plot.isOwner(player)) {
            return PlotRole.ownerName(viewer);
        }
        if (plot.region().getMembers().contains(player)) {
            return roles.describeMember(plot, player, viewer);
        }
        // Callers must handle null for players who are neither owner nor member.
        return null;
    }

    // ------------------------------------------------------------- claiming

    /**
     * Buys a free plot: charges the player, registers the purchase, then
     * transfers WorldGuard ownership.
     */
    public boolean claim(Player player, Plot plot) {
        // The free check comes before any money moves, so a taken plot never costs anything.
        if (!plot.isFree()) {
            Messages.send(player, "claim.taken", Messages.arg("id", plot.id()));
            return false;
        }
        long price = priceOf(plot).amount();
        // A price of zero or below skips the economy entirely and writes no plot_claims row, so a
        // later release of that plot refunds nothing.
        if (price > 0) {
            if (!economy.isAvailable()) {
                Messages.send(player, "claim.economy-unavailable");
                log.warning("/plot claim by " + player.getName() + " refused: no economy plugin available through Vault");
                return false;
            }
            // The balance check produces a friendly message with the current balance; the withdraw
            // result is still checked below because it can fail independently.
            if (!economy.has(player, price)) {
                Messages.send(player, "claim.not-enough", Messages.arg("id", plot.id()),
                        Messages.arg("price", economy.format(price)),
                        Messages.arg("balance", economy.format(economy.getBalance(player))));
                return false;
            }
            // From here on money has left the player, so every failure path must either give it
            // back or leave a record that can be refunded.
            Transaction payment = economy.withdraw(player, price);
            if (!payment.success()) {
                Messages.send(player, "claim.payment-failed", Messages.arg("error", payment.error()));
                log.warning("Payment for " + plot.id() + " by " + player.getName() + " failed: " + payment.error());
                return false;
            }
            // Record the purchase before the ownership is transferred; if
            // recording fails, the payment is given back.
            try {
                saveClaim(plot, player.getUniqueId(), price);
            } catch (DataException e) {
                // The payment is returned before rethrowing, so a database error leaves the
                // player's balance unchanged and the plot still free.
                economy.deposit(player, price);
                throw e;
            }
        }
        // Ownership is only granted after payment and record succeeded; the earlier returns leave
        // the region untouched.
        plot.region().getOwners().addPlayer(player.getUniqueId());
        // A save failure is only logged inside saveRegions, so the claim still reports success
        // with the in-memory change applied.
        saveRegions(plot.world());
        if (price > 0) {
            Messages.send(player, "claim.success-paid", Messages.arg("id", plot.id()),
                    Messages.arg("price", economy.format(price)),
                    Messages.arg("balance", economy.format(economy.getBalance(player))));
        } else {
            Messages.send(player, "claim.success-free", Messages.arg("id", plot.id()));
        }
        log.info(player.getName() + " bought " + plot.id() + " in " + plot.world().getName() + " for " + price);
        return true;
    }

    /** Records the payer and price of a purchase so that it can be refunded later. */
    private void saveClaim(Plot plot, UUID payer, long price) {
        // INSERT OR REPLACE is SQLite syntax that replaces a row conflicting on a unique key
        // instead of failing, so a stale record does not block a new purchase.
        try (PreparedStatement statement = database.getConnection().prepareStatement(
                "INSERT OR REPLACE INTO plot_claims (world, plot_id, payer, price, claimed_at) VALUES (?, ?, ?, ?, ?)")) {
            statement.setString(1, plot.world().getName());
            statement.setString(2, plot.id());
            statement.setString(3, payer.toString());
            statement.setLong(4, price);
            // The claim time is stored in epoch milliseconds.
            statement.setLong(5, System.currentTimeMillis());
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new DataException("Could not save purchase", e);
        }
    }

    /** Ends the purchase of a plot and pays the price back to whoever paid it, if anyone did. */
    private void refundClaim(Plot plot) {
        try {
            // payer stays null when no row matches, which is the signal that no purchase was
            // recorded.
            UUID payer = null;
            long price = 0;
            try (PreparedStatement select = database.getConnection().prepareStatement(
                    "SELECT payer, price FROM plot_claims WHERE world = ? AND plot_id = ?")) {
                select.setString(1, plot.world().getName());
                select.setString(2, plot.id());
                try (ResultSet result = select.executeQuery()) {
                    // Only the first matching row is read; price comes from the stored value, not
                    // from the plot's current price, so a later price change does not alter the
                    // refund.
                    if (result.next()) {
                        payer = UUID.fromString(result.getString(1));
                        price = result.getLong(2);
                    }
                }
            }
            // Plots that were assigned or claimed for free have no row and end here without any
            // message.
            if (payer == null) {
                // No recorded purchase: nothing to refund.
                return;
            }
            // The record is deleted before the money is paid back, so a failed deposit cannot be
            // retried from the table; it survives only in the severe log entry below.
            try (PreparedStatement delete = database.getConnection().prepareStatement(
                    "DELETE FROM plot_claims WHERE world = ? AND plot_id = ?")) {
                delete.setString(1, plot.world().getName());
                delete.setString(2, plot.id());
                delete.executeUpdate();
            }
            // Depositing to an OfflinePlayer lets the refund reach payers who are not online.
            OfflinePlayer offline = Bukkit.getOfflinePlayer(payer);
            Transaction refund = economy.deposit(offline, price);
            // The player object is only used for the chat message; it is null when the payer is
            // offline, who then gets no notice.
            Player refunded = Bukkit.getPlayer(payer);
            if (refund.success()) {
                if (refunded != null) {
                    Messages.send(refunded, "refund.done", Messages.arg("id", plot.id()),
                            Messages.arg("price", economy.format(price)));
                }
            } else {
                // A failed refund is logged for manual handling instead of thrown.
                String name = PlayerLookup.nameOf(payer);
                // The log line carries plot, world, name, UUID, amount and the economy error, so
                // the refund can be repeated by hand.
                log.severe("Refund failed: " + plot.id() + " in " + plot.world().getName()
                        + ", " + name + " (" + payer + "), amount " + price
                        + " – " + refund.error() + ". Please refund manually, e.g. /eco give " + name + " " + price);
                if (refunded != null) {
                    Messages.send(refunded, "refund.failed", Messages.arg("id", plot.id()),
                            Messages.arg("price", economy.format(price)));
                }
            }
        } catch (SQLException e) {
            throw new DataException("Refund failed", e);
        }
    }

    // ------------------------------------------------------------- assign

    /** Places a player as owner on a free plot: no payment, no purchase, just the region. */
    public boolean assign(CommandSender sender, Plot plot, OfflinePlayer target) {
        // Assignment refuses taken plots just like claim, so it never adds a second owner.
        if (!plot.isFree()) {
            Messages.send(sender, "assign.taken", Messages.arg("id", plot.id()));
            return false;
        }
        // No plot_claims row is written, so releasing an assigned plot later pays nothing back.
        plot.region().getOwners().addPlayer(target.getUniqueId());
        saveRegions(plot.world());
        String name = PlayerLookup.nameOf(target.getUniqueId());
        Messages.send(sender, "assign.done", Messages.arg("id", plot.id()), Messages.arg("name", name));
        Player online = target.getPlayer();
        // The reference comparison avoids sending a second message when the sender assigns the
        // plot to themselves.
        if (online != null && online != sender) {
            Messages.send(online, "assign.received", Messages.arg("id", plot.id()));
        }
        log.info(sender.getName() + " assigned " + plot.id() + " in " + plot.world().getName() + " to " + name);
        return true;
    }

    // ------------------------------------------------------------- release / reset

    /** Frees the plot: refunds the purchase, deletes homes and roles, clears owners and members. */
    public boolean release(CommandSender sender, Plot plot, boolean restore) {
        // The check uses isFree, so a plot that has no owner is refused even if it still lists
        // members.
        if (plot.isFree()) {
            Messages.send(sender, "release.already-free", Messages.arg("id", plot.id()));
            return false;
        }
        // Restoring runs first, so a missing snapshot or failed restore aborts before any refund
        // or cleanup happens.
        if (restore && !resetToSnapshot(sender, plot)) {
            return false;
        }
        // Refund, home and role cleanup run while owners and members are still on the region,
        // before the sets are cleared below.
        refundClaim(plot);
        homes.deleteHomesOnPlot(plot);
        roles.deleteRolesOnPlot(plot);
        // Clearing both sets makes the plot free again, so it can be claimed or assigned anew.
        plot.region().getOwners().clear();
        plot.region().getMembers().clear();
        saveRegions(plot.world());
        Messages.send(sender, restore ? "release.done-reset" : "release.done", Messages.arg("id", plot.id()));
        log.info(sender.getName() + " released " + plot.id() + " in " + plot.world().getName()
                + (restore ? " and restored it" : ""));
        return true;
    }

    /** Restores the original state of the plot from its snapshot. */
    public boolean reset(CommandSender sender, Plot plot) {
        // Only the blocks are restored; owners, members, roles and homes stay as they are.
        if (!resetToSnapshot(sender, plot)) {
            return false;
        }
        Messages.send(sender, "reset.done", Messages.arg("id", plot.id()));
        log.info(sender.getName() + " restored " + plot.id() + " in " + plot.world().getName());
        return true;
    }

    /** Saves the current state of the plot as a snapshot. */
    public boolean saveSnapshot(CommandSender sender, Plot plot) {
        try {
            // An existing snapshot may be replaced; what happens to the old one is up to the
            // snapshot service.
            snapshots.save(plot);
        } catch (IOException | WorldEditException e) {
            Messages.send(sender, "snapshot.failed", Messages.arg("id", plot.id()));
            log.log(Level.SEVERE, "Saving the snapshot of " + plot.id() + " failed", e);
            return false;
        }
        Messages.send(sender, "snapshot.saved", Messages.arg("id", plot.id()));
        log.info(sender.getName() + " saved a snapshot of " + plot.id() + " in " + plot.world().getName());
        return true;
    }

    /** Whether there is a snapshot to restore. */
    public boolean hasSnapshot(Plot plot) {
        // Lets callers check before offering a reset or a release with restore.
        return snapshots.hasSnapshot(plot);
    }

    /**
     * Shared by release, reset and remove: it sends the failure message itself, so callers only
     * need to stop on false.
     */
    private boolean resetToSnapshot(CommandSender sender, Plot plot) {
        if (!snapshots.hasSnapshot(plot)) {
            Messages.send(sender, "reset.no-snapshot", Messages.arg("id", plot.id()));
            return false;
        }
        try {
            snapshots.restore(plot);
        } catch (IOException | WorldEditException e) {
            Messages.send(sender, "reset.failed", Messages.arg("id", plot.id()));
            log.log(Level.SEVERE, "Restoring " + plot.id() + " failed", e);
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------- TRUST / UNTRUST

    /** All role names that may be assigned, as a comma list. */
    public String roleKeys() {
        List<String> keys = new ArrayList<>();
        // The owner key is listed first, followed by the configured role keys in the map's
        // iteration order.
        keys.add(PlotRole.OWNER_KEY);
        keys.addAll(config.getRoles().keySet());
        return String.join(", ", keys);
    }

    /**
     * Gives a player a role on the plot. "owner" promotes a member to owner,
     * any other role name assigns the matching role as member. Returns false
     * if the role is unknown or the last owner would be demoted.
     */
    public boolean trust(CommandSender sender, Plot plot, OfflinePlayer target, String roleName) {
        UUID player = target.getUniqueId();
        String name = PlayerLookup.nameOf(player);
        PlotRole role = null;
        // Promotion needs no role lookup and no last-owner check; a player who already owns the
        // plot simply stays owner.
        if (PlotRole.isOwnerKey(roleName)) {
            plot.region().getMembers().removePlayer(player);
            plot.region().getOwners().addPlayer(player);
            roles.removeRole(plot, player);
        } else {
            // An unknown role name is rejected before any region or role data changes.
            role = config.findRole(roleName);
            if (role == null) {
                Messages.send(sender, "trust.unknown-role", Messages.arg("role", roleName),
                        Messages.arg("roles", roleKeys()));
                return false;
            }
            // Demoting an owner to a member role is blocked when they are the only owner, since
            // the plot would otherwise have no owner and count as free.
            if (plot.isOwner(player)) {
                if (isLastOwner(plot, player)) {
                    Messages.send(sender, "trust.last-owner-demote", Messages.arg("name", name),
                            Messages.arg("id", plot.id()));
                    return false;
                }
                plot.region().getOwners().removePlayer(player);
            }
            // The player becomes a member even if they already were one; the role record is then
            // overwritten with the new key.
            plot.region().getMembers().addPlayer(player);
            roles.setRole(plot, player, role.key());
            // A role without the HOME right cannot keep a home here, so an existing home on this
            // plot is deleted. Example: changing a member from a role with HOME to one without
            // removes their home.
            if (!role.has(PlotRight.HOME)) {
                homes.deleteHomeIfOnPlot(player, plot);
            }
        }
        // Region changes are saved once after either branch, so promotion and member assignment
        // share one save.
        saveRegions(plot.world());
        // role stays null when the player was promoted to owner. The messages and the log below
        // then show the owner name instead of a role.
        Messages.send(sender, "trust.done", Messages.arg("name", name), Messages.arg("id", plot.id()),
                Messages.arg("role", role == null ? PlotRole.ownerName(sender) : role.displayName(sender)));
        Player online = target.getPlayer();
        if (online != null && online != sender) {
            Messages.send(online, "trust.received", Messages.arg("id", plot.id()),
                    Messages.arg("role", role == null ? PlotRole.ownerName(online) : role.displayName(online)));
        }
        log.info(sender.getName() + ": " + name + " on " + plot.id() + " in " + plot.world().getName()
                + " -> " + (role == null ? "owner" : role.key()));
        return true;
    }

    /** Removes the player entirely: owner, member, role, home on this plot. */
    public boolean untrust(CommandSender sender, Plot plot, OfflinePlayer target) {
        UUID player = target.getUniqueId();
        String name = PlayerLookup.nameOf(player);
        // Owners are handled first; the last-owner check keeps at least one owner on the plot.
        if (plot.isOwner(player)) {
            if (isLastOwner(plot, player)) {
                Messages.send(sender, "untrust.last-owner", Messages.arg("name", name), Messages.arg("id", plot.id()));
                return false;
            }
            plot.region().getOwners().removePlayer(player);
        } else if (plot.region().getMembers().contains(player)) {
            plot.region().getMembers().removePlayer(player);
        } else {
            Messages.send(sender, "untrust.no-role", Messages.arg("name", name), Messages.arg("id", plot.id()));
            return false;
        }
        // Role record and home go along with the region entry, so the player keeps nothing on this
        // plot.
        roles.removeRole(plot, player);
        homes.deleteHomeIfOnPlot(player, plot);
        saveRegions(plot.world());
        Messages.send(sender, "untrust.done", Messages.arg("name", name), Messages.arg("id", plot.id()));
        Player online = target.getPlayer();
        if (online != null && online != sender) {
            Messages.send(online, "untrust.received", Messages.arg("id", plot.id()));
        }
        log.info(sender.getName() + ": removed role of " + name + " on " + plot.id() + " in " + plot.world().getName());
        return true;
    }

    // ------------------------------------------------------------- price

    /** Sets or clears (null) the price flag of a plot. */
    public boolean setPrice(CommandSender sender, Plot plot, Integer price) {
        // Without the registered flag the price cannot be stored, so the call is refused instead
        // of silently doing nothing.
        if (BlocksteadFlags.PRICE == null) {
            Messages.send(sender, "error.flag-unavailable");
            return false;
        }
        // Passing null to setFlag removes the flag from the region in WorldGuard, which makes
        // priceOf fall back on city or default.
        plot.region().setFlag(BlocksteadFlags.PRICE, price);
        saveRegions(plot.world());
        if (price == null) {
            // After clearing, the effective price falls back on the city
            // or on the config default; report that amount.
            Messages.send(sender, "price.cleared", Messages.arg("id", plot.id()),
                    Messages.arg("price", economy.format(priceOf(plot).amount())));
        } else {
            Messages.send(sender, "price.set", Messages.arg("id", plot.id()), Messages.arg("price", economy.format(price)));
        }
        log.info(sender.getName() + ": price of " + plot.id() + " in " + plot.world().getName()
                + " -> " + (price == null ? "city/default" : price));
        return true;
    }

    // ------------------------------------------------------------- REMOVE

    /**
     * Removes the plot completely: may reset it, refunds a payment that was
     * made, deletes roles, homes, snapshot and – last – the region itself.
     */
    public boolean remove(CommandSender sender, Plot plot, boolean restore) {
        // The region manager is needed to delete the region, so it is checked before any change or
        // refund happens.
        RegionManager manager = WorldGuardUtils.getRegionManager(plot.world());
        if (manager == null) {
            Messages.send(sender, "plot.no-regions");
            return false;
        }
        // As in release, a failed restore stops everything, leaving the plot and its records
        // intact.
        if (restore && !resetToSnapshot(sender, plot)) {
            return false;
        }
        // Refund, homes and roles are cleaned up while the region still exists, since they key on
        // the plot.
        refundClaim(plot);
        homes.deleteHomesOnPlot(plot);
        roles.deleteRolesOnPlot(plot);
        // The snapshot is deleted too, so a plot removed this way cannot be reset later.
        snapshots.delete(plot);
        // The region is removed by ID, then saved, so WorldGuard storage no longer contains it.
        manager.removeRegion(plot.id());
        saveRegions(plot.world());
        Messages.send(sender, "remove.done", Messages.arg("id", plot.id()));
        log.info(sender.getName() + " deleted " + plot.id() + " in " + plot.world().getName());
        return true;
    }

    // ------------------------------------------------------------- teleport

    /** A landing point on the plot (see {@link Landing}). */
    public Optional<Location> getTeleportLocation(Plot plot) {
        // The filter accepts every candidate, so only Landing's own checks decide which spot is
        // returned.
        return Landing.find(plot.world(), plot.region(), location -> true);
    }

    // ------------------------------------------------------------- helpers

    private static boolean isLastOwner(Plot plot, UUID player) {
        // Counts the whole owner set: with two owners neither is the last, with one the remaining
        // owner is.
        return plot.isOwner(player) && plot.region().getOwners().size() == 1;
    }

    /**
     * A missing manager skips saving silently, and a storage error is only logged, so callers
     * never learn that persistence failed; the in-memory region still holds the change.
     */
    private void saveRegions(World world) {
        RegionManager manager = WorldGuardUtils.getRegionManager(world);
        if (manager == null) {
            return;
        }
        try {
            manager.saveChanges();
        } catch (StorageException e) {
            log.severe("Could not save WorldGuard regions in " + world.getName() + ": " + e.getMessage());
        }
    }

    private static int plotNumber(Plot plot) {
        try {
            // The part after the prefix is parsed as an int; leading zeros are accepted, so a
            // remainder of 007 sorts as 7.
            return Integer.parseInt(plot.id().substring(CreatePlot.PLOT_PREFIX.length()));
        } catch (NumberFormatException e) {
            // Non-numeric remainders and numbers beyond the int range both land here and sort
            // after all numbered plots.
            return Integer.MAX_VALUE;
        }
    }
}
