// Stand-in for the Paper API: org.bukkit.event.Listener, the marker of classes holding event handlers.
package org.bukkit.event;

public interface Listener {
}
