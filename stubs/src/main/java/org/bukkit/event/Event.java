// Stand-in for the Paper API: org.bukkit.event.Event, the base of every event the stand-in server fires.
package org.bukkit.event;

public abstract class Event {

    /** The simple class name of the event, as a real server reports it. */
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
