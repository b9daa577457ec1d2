package com.instreamatic.adman.voice;

import android.app.Activity;

import com.instreamatic.adman.IAdmanModule;

/*
 * Stand-in for the Adman audio-ad SDK (com.instreamatic.adman): no ad service is reached; the
 * module that would hear spoken answers to an ad. The stand-in ad asks nothing, so it hears
 * nothing and dispatches no VoiceEvent.
 */
public class AdmanVoice implements IAdmanModule {
    public AdmanVoice(Activity activity) {
    }
}
