package com.instreamatic.adman.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the Adman audio-ad SDK (com.instreamatic.adman): no ad service is reached; keeps
 * the listeners of each event kind and hands them each event of that kind, on the caller's thread.
 */
public class EventDispatcher {
    private final Map<EventType<?>, List<Object>> listeners = new HashMap<>();

    public <L> void addListener(EventType<L> type, L listener) {
        List<Object> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        if (!list.contains(listener))
            list.add(listener);
    }

    public <L> void removeListener(EventType<L> type, L listener) {
        List<Object> list = listeners.get(type);
        if (list != null)
            list.remove(listener);
    }

    @SuppressWarnings("unchecked")
    public <L> void dispatch(BaseEvent<L> event) {
        List<Object> list = listeners.get(event.getEventType());
        if (list == null)
            return;
        // A listener may add or remove listeners while it is told.
        for (Object listener : new ArrayList<>(list))
            event.deliverTo((L) listener);
    }
}
