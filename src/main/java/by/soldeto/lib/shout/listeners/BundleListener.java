/*
 * Callback for Shout.sendBundle, receiving the nested Bundle as it was sent.
 */
package by.soldeto.lib.shout.listeners;

import android.os.Bundle;

import java.util.EventListener;

/**
 * Interface for interpreting IncomingBundle.
 */
public interface BundleListener extends EventListener {
    void onReceiveBundle(Bundle bundle);
}
