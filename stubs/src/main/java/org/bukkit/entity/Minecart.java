// Stand-in for the Paper API: org.bukkit.entity.Minecart, a minecart of any kind.
package org.bukkit.entity;

public interface Minecart extends Vehicle {
}
