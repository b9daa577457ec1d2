package com.instreamatic.adman.event;

/*
 * Stand-in for the Adman audio-ad SDK (com.instreamatic.adman): no ad service is reached; a
 * kind of event, named, whose listeners have type L.
 */
public final class EventType<L> {
    private final String name;

    public EventType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
