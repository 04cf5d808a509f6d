// Stand-in for the Paper API: io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler, code run on a lifecycle event.
package io.papermc.paper.plugin.lifecycle.event.handler;

@FunctionalInterface
public interface LifecycleEventHandler<E> {

    void run(E event);
}
