package com.instreamatic.adman.view;

import android.app.Activity;

import com.instreamatic.adman.IAdmanModule;

/*
 * Stand-in for the Adman audio-ad SDK (com.instreamatic.adman): no ad service is reached; the
 * module that would show the ad's banner over the activity. The stand-in ad has no picture, so it
 * shows nothing.
 */
public class DefaultAdmanView implements IAdmanModule {
    public DefaultAdmanView(Activity activity) {
    }
}
