// Stand-in for the Bukkit API: org.bukkit.plugin.ServicePriority, the rank of a service provider.
package org.bukkit.plugin;

/** In ascending order: a provider of a higher priority wins. */
public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
