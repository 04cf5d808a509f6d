// Stand-in for the Paper API: org.bukkit.Sound, the game's sounds as Adventure sound types.
package org.bukkit;

import net.kyori.adventure.key.Key;

public enum Sound implements net.kyori.adventure.sound.Sound.Type {
    BLOCK_NOTE_BLOCK_BELL("block.note_block.bell");

    private final Key key;

    Sound(String key) {
        this.key = Key.key(Key.MINECRAFT_NAMESPACE, key);
    }

    @Override
    public Key key() {
        return key;
    }
}
