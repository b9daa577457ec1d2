package com.instreamatic.adman.voice;

/*
 * Stand-in for the Adman audio-ad SDK (com.instreamatic.adman): no ad service is reached; what
 * a listener answered to an ad's spoken question: the action it maps to.
 */
public class VoiceResponse {
    public final String action;

    public VoiceResponse(String action) {
        this.action = action;
    }
}
