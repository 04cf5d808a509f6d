// Stand-in for the Paper API: org.bukkit.entity.Boat, a boat or raft.
package org.bukkit.entity;

public interface Boat extends Vehicle {
}
