// Stand-in for the Paper API: io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager, a plugin's lifecycle handlers.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

/** The server keeps one per plugin; the handlers go to the event type, which the server fires. */
public class LifecycleEventManager<O> {

    public <E> void registerEventHandler(LifecycleEventType<? super O, E> eventType,
                                         LifecycleEventHandler<? super E> handler) {
        eventType.addHandler(handler);
    }
}
