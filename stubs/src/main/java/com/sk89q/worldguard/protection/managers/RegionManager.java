// Stand-in for WorldGuard: com.sk89q.worldguard.protection.managers.RegionManager, a world's regions, kept in its regions.yml.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldedit.math.BlockVector2;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.FlagContext;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.storage.StorageException;
import com.sk89q.worldguard.protection.regions.GlobalProtectedRegion;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedPolygonalRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * regions.yml: {@code regions: {<id>: {type: cuboid|polygon|global, min: [x, y, z], max: [x, y, z]
 * | min-y, max-y, points: [[x, z], ...], priority, owners: [uuid, ...], members: [uuid, ...],
 * flags: {<name>: value}}}}.
 */
public class RegionManager {

    private final File file;
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    /** Stand-in: the regions of one world, stored in the given file. */
    public RegionManager(File file) {
        this.file = file;
    }

    public ProtectedRegion getRegion(String id) {
        return regions.get(id.toLowerCase(Locale.ROOT));
    }

    public boolean hasRegion(String id) {
        return regions.containsKey(id.toLowerCase(Locale.ROOT));
    }

    /** A copy: by id, in the order the regions were added. */
    public Map<String, ProtectedRegion> getRegions() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(regions));
    }

    /** Replaces a region of the same id. */
    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId(), region);
    }

    /** The removed regions (none when there was no such id). */
    public Set<ProtectedRegion> removeRegion(String id) {
        ProtectedRegion removed = regions.remove(id.toLowerCase(Locale.ROOT));
        return removed == null ? Set.of() : Set.of(removed);
    }

    public ApplicableRegionSet getApplicableRegions(BlockVector3 position) {
        List<ProtectedRegion> found = new ArrayList<>();
        for (ProtectedRegion region : regions.values()) {
            if (region.contains(position)) {
                found.add(region);
            }
        }
        return new ApplicableRegionSet(found);
    }

    /** Writes the regions (a world that never had any gets no file). */
    public void saveChanges() throws StorageException {
        if (regions.isEmpty() && !file.exists()) {
            return;
        }
        Map<String, Object> all = new LinkedHashMap<>();
        for (ProtectedRegion region : regions.values()) {
            all.put(region.getId(), write(region));
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.AUTO);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            File temp = new File(file.getParentFile(), file.getName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(temp.toPath(), StandardCharsets.UTF_8)) {
                new Yaml(options).dump(Map.of("regions", all), writer);
            }
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new StorageException("Could not write " + file, e);
        }
    }

    /** Stand-in: reads the file (nothing when it does not exist), replacing the regions held. */
    public void load() throws StorageException {
        regions.clear();
        if (!file.isFile()) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object root = new Yaml().load(reader);
            if (!(root instanceof Map<?, ?> top) || !(top.get("regions") instanceof Map<?, ?> all)) {
                return;
            }
            for (Map.Entry<?, ?> entry : all.entrySet()) {
                ProtectedRegion region = read(String.valueOf(entry.getKey()), (Map<?, ?>) entry.getValue());
                regions.put(region.getId(), region);
            }
        } catch (IOException | RuntimeException e) {
            regions.clear();
            throw new StorageException("Could not read " + file + ": " + e.getMessage(), e);
        }
    }

    /**
     * The layout differs from WorldGuard's own regions.yml, which stores corners and polygon
     * points as maps of coordinates and owners and members as maps holding a unique-ids list, so
     * neither reads the other's files.
     */
    private static Map<String, Object> write(ProtectedRegion region) {
        Map<String, Object> map = new LinkedHashMap<>();
        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();
        if (region instanceof ProtectedPolygonalRegion polygon) {
            map.put("type", "polygon");
            map.put("min-y", min.y());
            map.put("max-y", max.y());
            map.put("points", polygon.getPoints().stream().map(p -> List.of(p.x(), p.z())).toList());
        } else if (region instanceof GlobalProtectedRegion) {
            map.put("type", "global");
        } else {
            map.put("type", "cuboid");
            map.put("min", List.of(min.x(), min.y(), min.z()));
            map.put("max", List.of(max.x(), max.y(), max.z()));
        }
        map.put("priority", region.getPriority());
        map.put("owners", ids(region.getOwners()));
        map.put("members", ids(region.getMembers()));
        Map<String, Object> flags = new TreeMap<>();
        region.getFlags().forEach((flag, value) -> flags.put(flag.getName(), marshal(flag, value)));
        map.put("flags", flags);
        return map;
    }

    /** A list of its own, since YAML would write shared (empty) lists as aliases. */
    private static List<String> ids(DefaultDomain domain) {
        List<String> ids = new ArrayList<>();
        domain.getUniqueIds().forEach(id -> ids.add(id.toString()));
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static <T> Object marshal(Flag<T> flag, Object value) {
        return flag.marshal((T) value);
    }

    private static ProtectedRegion read(String id, Map<?, ?> map) {
        String type = String.valueOf(map.get("type"));
        ProtectedRegion region = switch (type) {
            case "cuboid" -> new ProtectedCuboidRegion(id, vector((List<?>) map.get("min")),
                    vector((List<?>) map.get("max")));
            case "polygon" -> {
                List<BlockVector2> points = new ArrayList<>();
                for (Object point : (List<?>) map.get("points")) {
                    List<?> xz = (List<?>) point;
                    points.add(BlockVector2.at(((Number) xz.get(0)).intValue(), ((Number) xz.get(1)).intValue()));
                }
                yield new ProtectedPolygonalRegion(id, points, ((Number) map.get("min-y")).intValue(),
                        ((Number) map.get("max-y")).intValue());
            }
            case "global" -> new GlobalProtectedRegion(id);
            default -> throw new IllegalArgumentException("region " + id + " has an unknown type " + type);
        };
        if (map.get("priority") instanceof Number priority) {
            region.setPriority(priority.intValue());
        }
        if (map.get("owners") instanceof List<?> owners) {
            owners.forEach(uuid -> region.getOwners().addPlayer(UUID.fromString(uuid.toString())));
        }
        if (map.get("members") instanceof List<?> members) {
            members.forEach(uuid -> region.getMembers().addPlayer(UUID.fromString(uuid.toString())));
        }
        if (map.get("flags") instanceof Map<?, ?> flags) {
            flags.forEach((name, value) -> {
                Flag<?> flag = flag(String.valueOf(name));
                Object read = value == null ? null : flag.unmarshal(value);
                if (read != null) { // a value the flag cannot read is dropped
                    region.getFlags().put(flag, read);
                }
            });
        }
        return region;
    }

    /** A registered flag, a state flag's group flag ({@code <name>-group}), or one kept as it is. */
    private static Flag<?> flag(String name) {
        Flag<?> flag = WorldGuard.getInstance().getFlagRegistry().get(name);
        if (flag == null && name.endsWith("-group")
                && WorldGuard.getInstance().getFlagRegistry()
                        .get(name.substring(0, name.length() - "-group".length())) instanceof StateFlag state) {
            flag = state.getRegionGroupFlag();
        }
        return flag != null ? flag : new UnknownFlag(name);
    }

    private static BlockVector3 vector(List<?> xyz) {
        return BlockVector3.at(((Number) xyz.get(0)).intValue(), ((Number) xyz.get(1)).intValue(),
                ((Number) xyz.get(2)).intValue());
    }

    /** A flag no plugin has registered: its value is kept as read so that saving writes it back. */
    private static final class UnknownFlag extends Flag<Object> {

        UnknownFlag(String name) {
            super(name);
        }

        @Override
        public Object parseInput(FlagContext context) {
            return context.getUserInput();
        }

        @Override
        public Object unmarshal(Object o) {
            return o;
        }

        @Override
        public Object marshal(Object o) {
            return o;
        }
    }
}
