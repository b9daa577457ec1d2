package by.soldeto.lib.shout.listeners;

import java.util.EventListener;

/**
 * Interface for interpreting simple Shout.
 */
public interface ShoutListener extends EventListener {
    /**
     * Fired by sendShout. It carries no data beyond the fact it arrived.
     */
    void onReceiveShout();
}
