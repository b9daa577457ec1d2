/*
 * Callback for integer commands, receiving the code and value from Shout.sendInteger.
 */
package by.soldeto.lib.shout.listeners;

import java.util.EventListener;

/**
 * Interface for interpreting IntegerCommand.
 */
public interface IntegerListener extends EventListener {
    void onReceiveInteger(int command, int value);
}
