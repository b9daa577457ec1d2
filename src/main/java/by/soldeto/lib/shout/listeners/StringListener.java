/*
 * Callback for string commands, receiving the code and value from Shout.sendString.
 */
package by.soldeto.lib.shout.listeners;

import java.util.EventListener;

/**
 * Interface for interpreting StringCommand.
 */
public interface StringListener extends EventListener {
    void onReceiveString(int command, String value);
}
