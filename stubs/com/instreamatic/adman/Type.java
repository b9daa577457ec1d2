package com.instreamatic.adman;

/*
 * Stand-in for the Adman audio-ad SDK (com.instreamatic.adman): no ad service is reached; the
 * kind of ad a request asks for.
 */
public enum Type {
    ANY
}
