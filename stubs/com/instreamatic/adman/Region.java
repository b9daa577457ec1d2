package com.instreamatic.adman;

/*
 * Stand-in for the Adman audio-ad SDK (com.instreamatic.adman): no ad service is reached; the
 * ad server region a request goes to.
 */
public enum Region {
    EUROPE
}
