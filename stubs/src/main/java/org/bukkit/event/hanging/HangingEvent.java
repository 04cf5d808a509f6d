// Stand-in for the Paper API: org.bukkit.event.hanging.HangingEvent, an event about a hanging entity.
package org.bukkit.event.hanging;

import org.bukkit.entity.Hanging;
import org.bukkit.event.Event;

public abstract class HangingEvent extends Event {

    protected final Hanging hanging;

    protected HangingEvent(Hanging hanging) {
        this.hanging = hanging;
    }

    public Hanging getEntity() {
        return hanging;
    }
}
