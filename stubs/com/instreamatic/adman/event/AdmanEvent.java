package com.instreamatic.adman.event;

/*
 * Stand-in for the Adman audio-ad SDK (com.instreamatic.adman): no ad service is reached; an
 * event in the life of an ad.
 */
public class AdmanEvent extends BaseEvent<AdmanEvent.Listener> {
    public static final EventType<Listener> TYPE = new EventType<>("adman");

    public enum Type {
        PREPARE, NONE, FAILED, READY, STARTED, SKIPPED, COMPLETED
    }

    public interface Listener {
        void onAdmanEvent(AdmanEvent event);
    }

    private final Type type;

    public AdmanEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public EventType<Listener> getEventType() {
        return TYPE;
    }

    @Override
    protected void deliverTo(Listener listener) {
        listener.onAdmanEvent(this);
    }
}
