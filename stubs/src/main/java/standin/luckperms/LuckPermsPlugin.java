// Stand-in for the LuckPerms plugin: registers a LuckPerms API with per-player prefix, suffix and group weight.
package standin.luckperms;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.event.EventSubscription;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.platform.PlayerAdapter;
import net.luckperms.api.platform.PluginMetadata;
import net.luckperms.api.query.QueryOptions;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin "LuckPerms". Each player has a prefix, a suffix and one group of their own with a
 * weight. The API objects are proxies that answer the members Blockstead calls; every other
 * member throws UnsupportedOperationException.
 */
public class LuckPermsPlugin extends JavaPlugin {

    /** A player's LuckPerms data and the API objects that read it. */
    private static final class Holder {
        volatile String prefix;
        volatile String suffix;
        volatile Integer weight;
        final User user;
        final CachedMetaData meta;

        Holder(UUID uuid) {
            // getInheritedGroups ignores its QueryOptions argument and gives only this player's
            // own group, where LuckPerms resolves inheritance under those options.
            Group group = proxy(Group.class, "Group(" + uuid + ")", Map.of(
                    "getWeight/0", args -> weight == null ? OptionalInt.empty() : OptionalInt.of(weight)));
            user = proxy(User.class, "User(" + uuid + ")", Map.of(
                    "getUniqueId/0", args -> uuid,
                    "getQueryOptions/0", args -> QUERY_OPTIONS,
                    "getInheritedGroups/1", args -> List.of(group)));
            meta = proxy(CachedMetaData.class, "CachedMetaData(" + uuid + ")", Map.of(
                    "getPrefix/0", args -> prefix,
                    "getSuffix/0", args -> suffix));
        }
    }

    /** A subscriber of the event bus. */
    private static final class Subscriber {
        final Class<?> eventClass;
        final Consumer<Object> handler;

        @SuppressWarnings("unchecked")
        Subscriber(Class<?> eventClass, Consumer<?> handler) {
            this.eventClass = eventClass;
            this.handler = (Consumer<Object>) handler;
        }
    }

    /**
     * No member of these query options is mapped, so any call on them throws, unlike the options
     * LuckPerms returns.
     */
    private static final QueryOptions QUERY_OPTIONS = proxy(QueryOptions.class, "QueryOptions(stand-in)", Map.of());
    /**
     * Player data lives only in this static map, so it is never saved to storage as LuckPerms
     * saves it.
     */
    private static final Map<UUID, Holder> PLAYERS = new ConcurrentHashMap<>();
    private static final List<Subscriber> SUBSCRIBERS = new CopyOnWriteArrayList<>();

    @Override
    public void onEnable() {
        PluginMetadata metadata = proxy(PluginMetadata.class, "PluginMetadata", Map.of(
                "getVersion/0", args -> getPluginMeta().getVersion()));
        // Only the three-argument subscribe is mapped, so the two-argument form throws; the plugin
        // argument is ignored, unlike LuckPerms, which binds the subscription to that plugin.
        EventBus eventBus = proxy(EventBus.class, "EventBus", Map.of(
                "subscribe/3", args -> subscribe((Class<?>) args[1], (Consumer<?>) args[2])));
        PlayerAdapter<?> adapter = proxy(PlayerAdapter.class, "PlayerAdapter(Player)", Map.of(
                "getUser/1", args -> holder((Player) args[0]).user,
                "getMetaData/1", args -> holder((Player) args[0]).meta));
        LuckPerms luckPerms = proxy(LuckPerms.class, "LuckPerms", Map.of(
                "getPluginMetadata/0", args -> metadata,
                "getEventBus/0", args -> eventBus,
                "getPlayerAdapter/1", args -> {
                    if (args[0] != Player.class) {
                        throw new IllegalArgumentException("no player adapter for " + args[0]);
                    }
                    return adapter;
                }));
        Bukkit.getServicesManager().register(LuckPerms.class, luckPerms, this, ServicePriority.Normal);
    }

    /**
     * The server's line {@code lp NAME prefix|suffix|weight VALUE}: changes the player's data (an
     * empty value removes it), then fires UserDataRecalculateEvent to the subscribers.
     */
    public static void apply(Player player, String field, String value) {
        Holder holder = holder(player);
        String text = value == null || value.isEmpty() ? null : value;
        switch (field) {
            case "prefix" -> holder.prefix = text;
            case "suffix" -> holder.suffix = text;
            case "weight" -> holder.weight = text == null ? null : Integer.valueOf(text.trim());
            default -> throw new IllegalArgumentException("unknown LuckPerms field: " + field
                    + " (prefix, suffix or weight)");
        }
        UserDataRecalculateEvent event = proxy(UserDataRecalculateEvent.class, "UserDataRecalculateEvent",
                Map.of("getUser/0", args -> holder.user));
        for (Subscriber subscriber : SUBSCRIBERS) {
            if (subscriber.eventClass.isInstance(event)) {
                subscriber.handler.accept(event);
            }
        }
    }

    private static Holder holder(Player player) {
        return PLAYERS.computeIfAbsent(player.getUniqueId(), Holder::new);
    }

    private static EventSubscription<?> subscribe(Class<?> eventClass, Consumer<?> handler) {
        Subscriber subscriber = new Subscriber(eventClass, handler);
        SUBSCRIBERS.add(subscriber);
        return proxy(EventSubscription.class, "EventSubscription(" + eventClass.getSimpleName() + ")", Map.of(
                "close/0", args -> SUBSCRIBERS.remove(subscriber)));
    }

    /**
     * An implementation of {@code type} whose members are looked up by "name/parameter count";
     * Object's methods work by identity, any other member throws UnsupportedOperationException.
     */
    private static <T> T proxy(Class<T> type, String description, Map<String, Function<Object[], Object>> members) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "equals" -> self == args[0];
                    case "hashCode" -> System.identityHashCode(self);
                    default -> description;
                };
            }
            Function<Object[], Object> member = members.get(method.getName() + "/" + method.getParameterCount());
            if (member == null) {
                throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName()
                        + " is not part of the LuckPerms stand-in");
            }
            return member.apply(args);
        }));
    }
}
