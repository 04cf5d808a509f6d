// Stand-in for an economy plugin behind Vault: registers an Economy with a balance per player.
package standin.economy;

import java.util.Locale;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Server;

/** The plugin "Economy". Balances live in memory for the run of the server. */
public class EconomyPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        Bukkit.getServicesManager().register(Economy.class, new StandInEconomy(this), this, ServicePriority.Normal);
    }

    /** The server's line {@code money NAME N}: sets the player's balance and prints it. */
    public static void setBalance(OfflinePlayer player, double amount) {
        StandInEconomy.set(player.getUniqueId(), amount);
        String name = player.getName() != null ? player.getName() : player.getUniqueId().toString();
        Server.print("[economy] " + name + " " + String.format(Locale.ROOT, "%.2f", amount));
    }
}
