// Stand-in for NeoForge's net.neoforged.bus.EventBus, not the real class.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Calls listeners in registration order, each for the events of its type or a subtype. Once an
 * event is cancelled, the remaining listeners are skipped. register(...) takes only the methods
 * whose event type belongs on this bus: IModBusEvent types on the mod bus, all others elsewhere.
 */
public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Object> action) {
    }

    private final boolean modBus;
    private final List<Listener> listeners = new ArrayList<>();

    public EventBus(boolean modBus) {
        this.modBus = modBus;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(null, (Consumer<Object>) (Consumer<?>) listener));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(eventType, (Consumer<Object>) (Consumer<?>) listener));
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        for (Method method : owner.getDeclaredMethods()) {
            // NeoForge throws for an annotated method with the wrong parameters; this stub skips
            // it.
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics
                    || method.getParameterCount() != 1) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[0];
            if (!Event.class.isAssignableFrom(type) || IModBusEvent.class.isAssignableFrom(type) != modBus) {
                continue;
            }
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            listeners.add(new Listener(type, event -> invoke(method, receiver, event)));
        }
    }

    private static void invoke(Method method, Object receiver, Object event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> T post(T event) {
        // There are no priorities here. NeoForge orders listeners by EventPriority, and listeners
        // that accept cancelled events still run after a cancel.
        for (Listener listener : List.copyOf(listeners)) {
            if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled()) {
                break;
            }
            if (listener.type() != null) {
                if (listener.type().isInstance(event)) {
                    listener.action().accept(event);
                }
                continue;
            }
            try {
                listener.action().accept(event);
            } catch (ClassCastException e) {
                if (!castOnEntry(e)) {
                    throw e;
                }
            }
        }
        return event;
    }

    // An untyped lambda casts its argument on entry; that cast fails right below post(), in a
    // lambda frame at most, for an event the listener does not take.
    private static boolean castOnEntry(ClassCastException e) {
        for (StackTraceElement frame : e.getStackTrace()) {
            if (!frame.getClassName().contains("$$Lambda")) {
                return frame.getClassName().equals(EventBus.class.getName()) && frame.getMethodName().equals("post");
            }
        }
        return false;
    }
}
