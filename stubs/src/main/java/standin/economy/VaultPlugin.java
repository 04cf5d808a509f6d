// Stand-in for the Vault plugin: present on the server, it only carries the Vault API.
package standin.economy;

import org.bukkit.plugin.java.JavaPlugin;

/** The plugin "Vault"; an economy plugin registers the Economy service behind it. */
public class VaultPlugin extends JavaPlugin {
}
