// Stand-in for the Paper API: io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents, the lifecycle events a plugin can handle.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;

public final class LifecycleEvents {

    /** Fired by the server after every plugin is enabled; the event's registrar() registers commands. */
    public static final LifecycleEventType<Object, ReloadableRegistrarEvent<Commands>> COMMANDS =
            new LifecycleEventType<>();

    private LifecycleEvents() {
    }
}
