/*
 * Callback for commands sent without a value, receiving only the code.
 */
package by.soldeto.lib.shout.listeners;

import java.util.EventListener;

/**
 * Interface for interpreting EmptyCommand.
 */
public interface CommandListener extends EventListener {
    void onReceiveCommand(int command);
}
