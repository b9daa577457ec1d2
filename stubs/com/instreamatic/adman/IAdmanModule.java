package com.instreamatic.adman;

/*
 * Stand-in for the Adman audio-ad SDK (com.instreamatic.adman): no ad service is reached; a part
 * bound to an Adman instance (its view, its voice answers).
 */
public interface IAdmanModule {
}
