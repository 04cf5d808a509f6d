// Stand-in for the Bukkit API: org.bukkit.plugin.ServicesManager, the server's registry of service providers.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Providers by service; the one of the highest priority (the first registered among equals) is the service's. */
public class ServicesManager {

    private final List<RegisteredServiceProvider<?>> registrations = new ArrayList<>();

    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        registrations.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) registrations.stream()
                .filter(registration -> registration.getService() == service)
                .max(Comparator.comparing(registration -> registration.getPriority()))
                .orElse(null);
    }

    /** The service's provider, or null when none is registered. */
    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> registration = getRegistration(service);
        return registration == null ? null : registration.getProvider();
    }

    /** Drops every provider the plugin registered (the server calls it when the plugin is disabled). */
    public synchronized void unregisterAll(Plugin plugin) {
        registrations.removeIf(registration -> registration.getPlugin() == plugin);
    }
}
