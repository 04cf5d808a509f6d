// Stand-in for the Paper server's event dispatch: handlers by event class, priority and ignoreCancelled.
package standin.events;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public final class EventBus {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler settings) {
    }

    private static final List<Handler> HANDLERS = new CopyOnWriteArrayList<>();

    private EventBus() {
    }

    /** Registers each public @EventHandler method of the listener that takes one event. */
    public static void register(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings == null) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                plugin.getLogger().severe(plugin.getName() + " attempted to register an invalid EventHandler method "
                        + "signature \"" + method + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            HANDLERS.add(new Handler(plugin, listener, method, settings));
        }
    }

    /**
     * Calls the handlers of exactly this event class (each event class has its own handler list, as on a real
     * server), LOWEST first and MONITOR last, in registration order within a priority.
     */
    public static void call(Event event) {
        List<Handler> handlers = new ArrayList<>();
        for (Handler handler : HANDLERS) {
            if (handler.method().getParameterTypes()[0] == event.getClass() && handler.plugin().isEnabled()) {
                handlers.add(handler);
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.settings().priority()));
        for (Handler handler : handlers) {
            if (handler.settings().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                handler.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName()
                        + " to " + handler.plugin().getName() + ": " + cause, cause);
            } catch (IllegalAccessException e) {
                handler.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName()
                        + " to " + handler.plugin().getName() + ": " + e, e);
            }
        }
    }
}
