// Stand-in for the Bukkit API: org.bukkit.NamespacedKey, a namespace and a key such as minecraft:overworld.
package org.bukkit;

public final class NamespacedKey {

    private final String namespace;
    private final String key;

    /**
     * No check of the characters, unlike Bukkit, which rejects an invalid namespace or key with
     * IllegalArgumentException.
     */
    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey that && namespace.equals(that.namespace) && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + key.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
