// Stand-in for the Paper API: io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent, an event that hands out a registrar.
package io.papermc.paper.plugin.lifecycle.event.registrar;

@FunctionalInterface
public interface ReloadableRegistrarEvent<R> {

    R registrar();
}
