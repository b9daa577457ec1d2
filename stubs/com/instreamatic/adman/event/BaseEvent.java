package com.instreamatic.adman.event;

/*
 * Stand-in for the Adman audio-ad SDK (com.instreamatic.adman): no ad service is reached; an
 * event that knows its kind and how to hand itself to a listener of that kind.
 */
public abstract class BaseEvent<L> {
    public abstract EventType<L> getEventType();

    protected abstract void deliverTo(L listener);
}
