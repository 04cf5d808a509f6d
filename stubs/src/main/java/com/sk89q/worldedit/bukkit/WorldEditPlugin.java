// Stand-in for WorldEdit: com.sk89q.worldedit.bukkit.WorldEditPlugin, the plugin "WorldEdit" (WorldEdit.getInstance() holds its state).
package com.sk89q.worldedit.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public class WorldEditPlugin extends JavaPlugin {
}
