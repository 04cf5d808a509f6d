// Stand-in for the Paper server: its state (worlds, players, plugins, managers), its start and stop, and all printing.
package standin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * The host: {@code java standin.Server [folder] [--no-economy] [--no-luckperms] [--luckperms-version V]}
 * starts it in the folder (default run/), reads the console language from standard input
 * (see {@link Console}) and stops at the end of the input.
 */
public final class Server implements org.bukkit.Server {

    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true,
            StandardCharsets.UTF_8);
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();
    private static final Map<String, Logger> LOGGERS = new ConcurrentHashMap<>();
    /** The meta of each plugin class the server loads, read by the JavaPlugin constructor. */
    private static final Map<Class<?>, PluginMeta> METAS = new ConcurrentHashMap<>();
    private static Server instance;

    private final File folder;
    private final File knownPlayersFile;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, StandInPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Every player who has joined (in any run): UUID to last name. */
    private final Map<UUID, String> known = new LinkedHashMap<>();
    /** Permission defaults of the loaded plugin.yml files: node to true, false, op or not op. */
    private final Map<String, String> permissionDefaults = new HashMap<>();
    /** Permissions set with the perm line, by player. */
    private final Map<UUID, Map<String, Boolean>> permissions = new ConcurrentHashMap<>();
    private final ConsoleSender console = new ConsoleSender();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();

    private Server(File folder) {
        this.folder = folder;
        this.knownPlayersFile = new File(folder, "known-players.txt");
    }

    public static void main(String[] args) throws IOException {
        String folder = "run";
        boolean economy = true;
        boolean luckPerms = true;
        String luckPermsVersion = "5.5.90";
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--no-economy" -> economy = false;
                case "--no-luckperms" -> luckPerms = false;
                case "--luckperms-version" -> luckPermsVersion = args[++i];
                default -> folder = args[i];
            }
        }
        Server server = new Server(new File(folder));
        instance = server;
        Bukkit.setServer(server);
        server.start(economy, luckPerms, luckPermsVersion);
        new Console(server).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        server.stop();
        OUT.flush();
        System.exit(0);
    }

    /** The running server (stand-in only). */
    public static Server get() {
        return instance;
    }

    /** Prints one line of output (stand-in only; all output goes through here). */
    public static synchronized void print(String line) {
        OUT.println(line);
    }

    /** Prints a component as plain text, each of its lines after the prefix, e.g. "[alice] ..." (stand-in only). */
    public static synchronized void printLines(String prefix, Component message) {
        for (String line : PLAIN.serialize(message).split("\n", -1)) {
            print(prefix + " " + line);
        }
    }

    /** A whole number without decimals, else the number as it is: 5, 5.5, -3.25 (stand-in only). */
    public static String number(double value) {
        return value == Math.rint(value) && !Double.isInfinite(value) ? Long.toString((long) value) : Double.toString(value);
    }

    /**
     * The logger of that name (a plugin's name, or "Server"), printing {@code [LEVEL] [name] message}
     * and, for a logged exception, one more line with its class and message (stand-in only).
     */
    public static Logger logger(String name) {
        return LOGGERS.computeIfAbsent(name, key -> {
            Logger logger = Logger.getAnonymousLogger();
            logger.setUseParentHandlers(false);
            logger.setLevel(Level.INFO);
            SimpleFormatter formatter = new SimpleFormatter();
            logger.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    String prefix = "[" + record.getLevel().getName() + "] [" + key + "] ";
                    print(prefix + formatter.formatMessage(record));
                    Throwable thrown = record.getThrown();
                    if (thrown != null) {
                        String message = thrown.getMessage() == null ? "" : ": " + thrown.getMessage();
                        print(prefix + (thrown.getClass().getName() + message).replaceAll("\\s*\\R\\s*", " "));
                    }
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
            return logger;
        });
    }

    /** The meta the server gave a plugin class it is loading (stand-in only; JavaPlugin's constructor asks). */
    public static PluginMeta metaFor(Class<?> pluginClass) {
        PluginMeta meta = METAS.get(pluginClass);
        if (meta == null) {
            throw new IllegalStateException(pluginClass.getName() + " is not loaded by the server");
        }
        return meta;
    }

    /** The offline-mode UUID of a name (stand-in only). */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The server's folder (stand-in only). */
    public File folder() {
        return folder;
    }

    // --- start and stop

    private void start(boolean economy, boolean luckPerms, String luckPermsVersion) throws IOException {
        Files.createDirectories(folder.toPath());
        loadKnownPlayers();
        worlds.put("world", new StandInWorld("world", new NamespacedKey("minecraft", "overworld"), -64, 320, false));
        worlds.put("world_nether",
                new StandInWorld("world_nether", new NamespacedKey("minecraft", "the_nether"), 0, 256, true));

        List<JavaPlugin> plugins = new ArrayList<>();
        load(plugins, "com.sk89q.worldedit.bukkit.WorldEditPlugin", new PluginMeta("WorldEdit", "7.3.0", null));
        load(plugins, "com.sk89q.worldguard.bukkit.WorldGuardPlugin", new PluginMeta("WorldGuard", "7.0.12", null));
        load(plugins, "standin.economy.VaultPlugin", new PluginMeta("Vault", "1.7.3", null));
        if (economy) {
            load(plugins, "standin.economy.EconomyPlugin", new PluginMeta("Economy", "1.0", null));
        }
        if (luckPerms) {
            load(plugins, "standin.luckperms.LuckPermsPlugin", new PluginMeta("LuckPerms", luckPermsVersion, null));
        }
        loadFromPluginYml(plugins);

        for (JavaPlugin plugin : plugins) {
            try {
                plugin.onLoad();
            } catch (RuntimeException | LinkageError e) {
                plugin.getLogger().log(Level.SEVERE, "Error occurred while loading " + plugin.getName(), e);
            }
        }
        for (JavaPlugin plugin : plugins) {
            pluginManager.enablePlugin(plugin);
        }
        standin.commands.Dispatcher.fireCommandsEvent();
        scheduler.tick();
    }

    /** Disables the plugins in reverse load order. */
    private void stop() {
        Plugin[] plugins = pluginManager.getPlugins();
        for (int i = plugins.length - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins[i]);
        }
    }

    private void load(List<JavaPlugin> plugins, String className, PluginMeta meta) {
        try {
            load(plugins, Class.forName(className), meta);
        } catch (ClassNotFoundException e) {
            logger("Server").log(Level.SEVERE, "Could not load plugin " + meta.getName(), e);
        }
    }

    private void load(List<JavaPlugin> plugins, Class<?> pluginClass, PluginMeta meta) {
        try {
            METAS.put(pluginClass, meta);
            JavaPlugin plugin = (JavaPlugin) pluginClass.getConstructor().newInstance();
            pluginManager.addPlugin(plugin);
            plugins.add(plugin);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            logger("Server").log(Level.SEVERE, "Could not load plugin " + meta.getName(), e);
        }
    }

    /** Loads the plugin of the first plugin.yml on the class path whose main class is there too. */
    private void loadFromPluginYml(List<JavaPlugin> plugins) throws IOException {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        ClassLoader loader = context != null ? context : ClassLoader.getSystemClassLoader();
        Set<URL> urls = new LinkedHashSet<>(Collections.list(ClassLoader.getSystemResources("plugin.yml")));
        urls.addAll(Collections.list(loader.getResources("plugin.yml")));
        for (URL url : urls) {
            Map<?, ?> yml;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                yml = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader) instanceof Map<?, ?> map
                        ? map : Map.of();
            }
            Class<?> main;
            try {
                main = Class.forName(String.valueOf(yml.get("main")), true, loader);
            } catch (ClassNotFoundException e) {
                continue;
            }
            // Permission nodes contain dots, so plugin.yml is read as plain maps, not by paths.
            if (yml.get("permissions") instanceof Map<?, ?> declared) {
                declared.forEach((node, permission) -> permissionDefaults.put(
                        String.valueOf(node).toLowerCase(Locale.ROOT),
                        permission instanceof Map<?, ?> settings && settings.get("default") != null
                                ? String.valueOf(settings.get("default")).toLowerCase(Locale.ROOT) : "op"));
            }
            load(plugins, main, new PluginMeta(text(yml.get("name")), text(yml.get("version")),
                    text(yml.get("website"))));
            return;
        }
        logger("Server").severe("No plugin.yml with a main class on the class path");
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    // --- players

    private void loadKnownPlayers() throws IOException {
        if (knownPlayersFile.exists()) {
            for (String line : Files.readAllLines(knownPlayersFile.toPath(), StandardCharsets.UTF_8)) {
                String[] parts = line.split(" ", 2);
                if (parts.length == 2) {
                    known.put(UUID.fromString(parts[0]), parts[1]);
                }
            }
        }
    }

    /** A player joins (at the spawn of world) and is remembered in the folder; then the join event. */
    void join(String name, boolean op, Locale locale) {
        UUID uuid = offlineUuid(name);
        if (online.containsKey(uuid)) {
            throw new Console.BadLine(name + " is online already");
        }
        boolean playedBefore;
        synchronized (known) {
            playedBefore = known.containsKey(uuid);
            known.put(uuid, name);
            List<String> lines = new ArrayList<>();
            known.forEach((id, knownName) -> lines.add(id + " " + knownName));
            try {
                Files.write(knownPlayersFile.toPath(), lines, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        StandInPlayer player = new StandInPlayer(this, name, uuid, op, locale, playedBefore,
                getWorld("world").getSpawnLocation());
        online.put(uuid, player);
        standin.events.EventLines.join(player);
    }

    /** The quit event, then the player is gone. */
    void quit(StandInPlayer player) {
        standin.events.EventLines.quit(player);
        online.remove(player.getUniqueId());
    }

    /** Sets one permission of a player, online or not (the perm line). */
    void setPermission(String name, String node, boolean value) {
        permissions.computeIfAbsent(offlineUuid(name), uuid -> new ConcurrentHashMap<>())
                .put(node.toLowerCase(Locale.ROOT), value);
    }

    boolean hasPermission(StandInPlayer player, String node) {
        String key = node.toLowerCase(Locale.ROOT);
        Boolean set = permissions.getOrDefault(player.getUniqueId(), Map.of()).get(key);
        if (set != null) {
            return set;
        }
        String fallback = permissionDefaults.get(key);
        if (fallback == null) {
            return player.isOp();
        }
        return switch (fallback) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !player.isOp();
            default -> player.isOp();
        };
    }

    /** The online player of that name (ignoring case), else an offline player of that name (stand-in only). */
    public OfflinePlayer offlinePlayer(String name) {
        Player player = getPlayerExact(name);
        if (player != null) {
            return player;
        }
        UUID uuid = offlineUuid(name);
        synchronized (known) {
            return new StandInOfflinePlayer(uuid, known.getOrDefault(uuid, name), known.containsKey(uuid));
        }
    }

    // --- org.bukkit.Server

    @Override
    public Iterable<? extends Audience> audiences() {
        List<Audience> audiences = new ArrayList<>(getOnlinePlayers());
        audiences.add(console);
        return audiences;
    }

    @Override
    public List<World> getWorlds() {
        return List.copyOf(worlds.values());
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    /** The online players in the order they joined. */
    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        synchronized (online) {
            return List.copyOf(online.values());
        }
    }

    @Override
    public Player getPlayer(UUID uuid) {
        return online.get(uuid);
    }

    @Override
    public Player getPlayerExact(String name) {
        for (StandInPlayer player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** The online player, else the player as the server knows them (a name only if seen before). */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = getPlayer(uuid);
        if (player != null) {
            return player;
        }
        synchronized (known) {
            return new StandInOfflinePlayer(uuid, known.get(uuid), known.containsKey(uuid));
        }
    }

    /** An online player of that name, else one who has joined before under it (ignoring case), else null. */
    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        Player player = getPlayerExact(name);
        if (player != null) {
            return player;
        }
        synchronized (known) {
            for (Map.Entry<UUID, String> entry : known.entrySet()) {
                if (entry.getValue().equalsIgnoreCase(name)) {
                    return new StandInOfflinePlayer(entry.getKey(), entry.getValue(), true);
                }
            }
        }
        return null;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }
}
