package com.instreamatic.adman.voice;

import com.instreamatic.adman.event.BaseEvent;
import com.instreamatic.adman.event.EventType;

/*
 * Stand-in for the Adman audio-ad SDK (com.instreamatic.adman): no ad service is reached; an
 * event of the voice module: an UPDATE of what was heard so far, or the RESPONSE understood.
 */
public class VoiceEvent extends BaseEvent<VoiceEvent.Listener> {
    public static final EventType<Listener> TYPE = new EventType<>("voice");

    public enum Type {
        UPDATE, RESPONSE
    }

    public interface Listener {
        void onVoiceEvent(VoiceEvent event);
    }

    private final Type type;
    private final String transcript;
    private final VoiceResponse response;

    public VoiceEvent(Type type, String transcript, VoiceResponse response) {
        this.type = type;
        this.transcript = transcript;
        this.response = response;
    }

    public Type getType() {
        return type;
    }

    public String getTranscript() {
        return transcript;
    }

    public VoiceResponse getResponse() {
        return response;
    }

    @Override
    public EventType<Listener> getEventType() {
        return TYPE;
    }

    @Override
    protected void deliverTo(Listener listener) {
        listener.onVoiceEvent(this);
    }
}
