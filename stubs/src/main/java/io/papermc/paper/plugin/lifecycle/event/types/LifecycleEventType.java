// Stand-in for the Paper API: io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType, a kind of lifecycle event and its handlers.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;

import java.util.ArrayList;
import java.util.List;

/** O is the kind of owner that may register handlers, E the event they get. */
public final class LifecycleEventType<O, E> {

    private final List<LifecycleEventHandler<? super E>> handlers = new ArrayList<>();

    LifecycleEventType() {
    }

    /** Called by LifecycleEventManager.registerEventHandler. */
    public void addHandler(LifecycleEventHandler<? super E> handler) {
        handlers.add(handler);
    }

    /** The server's side: every handler registered so far, in registration order. */
    public List<LifecycleEventHandler<? super E>> handlers() {
        return List.copyOf(handlers);
    }
}
