package com.instreamatic.adman;

import com.instreamatic.adman.event.EventDispatcher;

/*
 * Stand-in for the Adman audio-ad SDK (com.instreamatic.adman): no ad service is reached; one ad
 * player instance.
 */
public interface IAdman {
    void bindModule(IAdmanModule module);

    EventDispatcher getDispatcher();

    void sendCanShow();

    void start();

    void pause();

    void play();

    void reset();
}
