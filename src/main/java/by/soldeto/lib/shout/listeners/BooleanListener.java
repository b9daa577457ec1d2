/*
 * Callback for boolean commands, receiving the code and value from Shout.sendBoolean.
 */
package by.soldeto.lib.shout.listeners;

import java.util.EventListener;

/**
 * Interface for interpreting BooleanCommand.
 */
public interface BooleanListener extends EventListener {
    void onReceiveBoolean(int command, boolean value);
}
