// Stand-in for the Paper API: org.bukkit.event.vehicle.VehicleDestroyEvent, a vehicle (minecart, boat) destroyed.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;

public class VehicleDestroyEvent extends VehicleEvent implements Cancellable {

    private final Entity attacker;
    private boolean cancelled;

    public VehicleDestroyEvent(Vehicle vehicle, Entity attacker) {
        super(vehicle);
        this.attacker = attacker;
    }

    /** The entity that destroyed the vehicle, or null. */
    public Entity getAttacker() {
        return attacker;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
