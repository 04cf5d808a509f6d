/*
 * Copies the plugin's data.db with its -wal and -shm companions and, when WorldGuard is loaded,
 * each loaded world's regions.yml into a new timestamp-named folder under backups, then deletes
 * the oldest folders beyond the keep count. An IOException at any step ends the backup and is only
 * logged as severe, never thrown to the caller.
 */
package com.github.torvavia.blockstead.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

/** Startup backups of plugin data (file copies only, no API). */
public final class Backups {

    /**
     * Zero-padded, largest-unit-first fields make names sort lexicographically in time order,
     * which prune relies on; two runs in the same second share a folder and overwrite its files.
     */
    private static final DateTimeFormatter FOLDER_NAME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private Backups() {
    }

    public static void createStartupBackup(Plugin plugin, int keep) {
        Logger log = plugin.getLogger();
        Path backupRoot = plugin.getDataFolder().toPath().resolve("backups");
        Path target = backupRoot.resolve(LocalDateTime.now().format(FOLDER_NAME));

        try {
            Files.createDirectories(target);
            int files = 0;

            Path dataFolder = plugin.getDataFolder().toPath();
            // Missing files count 0, so the logged total reflects only files actually copied.
            for (String name : List.of("data.db", "data.db-wal", "data.db-shm")) {
                files += copyIfExists(dataFolder.resolve(name), target.resolve(name));
            }

            Plugin worldGuard = Bukkit.getPluginManager().getPlugin("WorldGuard");
            if (worldGuard != null) {
                Path worlds = worldGuard.getDataFolder().toPath().resolve("worlds");
                int regionFiles = 0;
                for (World world : Bukkit.getWorlds()) {
                    regionFiles += copyIfExists(
                            worlds.resolve(world.getName()).resolve("regions.yml"),
                            target.resolve("worldguard").resolve(world.getName()).resolve("regions.yml"));
                }
                // Zero copied region files only warns; the database backup still counts as done.
                if (regionFiles == 0) {
                    log.warning("No WorldGuard region files found (does WorldGuard store regions in MySQL?) – "
                            + "regions are not backed up, please back them up separately.");
                }
                files += regionFiles;
            }

            log.info("Backup created: " + plugin.getDataFolder().getName() + "/backups/"
                    + target.getFileName() + " (" + files + " files)");
            // Math.max(1, keep) means keep 0 or negative still retains the newest folder, the one
            // just created, since pruning runs after it exists.
            prune(backupRoot, Math.max(1, keep), log);
        } catch (IOException e) {
            log.severe("Startup backup failed: " + e.getMessage());
        }
    }

    private static int copyIfExists(Path source, Path target) throws IOException {
        // Returns false both for a missing path and for a directory, so neither is copied.
        if (!Files.isRegularFile(source)) {
            return 0;
        }
        Files.createDirectories(target.getParent());
        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
        return 1;
    }

    private static void prune(Path backupRoot, int keep, Logger log) throws IOException {
        List<Path> folders;
        // Files.list reads only the top level; stray files in backups are filtered out and never
        // deleted.
        try (Stream<Path> stream = Files.list(backupRoot)) {
            folders = stream.filter(Files::isDirectory)
                    .sorted(Comparator.reverseOrder()) // timestamp names sort chronologically
                    .toList();
        }
        // Example: 7 folders with keep 5 gives subList(5, 7), deleting the two oldest; keep above
        // the folder count yields an empty list.
        for (Path old : folders.subList(Math.min(keep, folders.size()), folders.size())) {
            try (Stream<Path> walk = Files.walk(old)) {
                // Reverse path order puts children before their parent, so each directory is empty
                // by the time it is deleted.
                for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(path);
                }
            }
            log.info("Old backup deleted: " + old.getFileName());
        }
    }
}
