/*
 * IntentService base whose static helpers create Shout instances listening for command or string
 * messages on a given uniqId; onHandleIntent does nothing.
 */
package by.soldeto.lib.shout.ext;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import by.soldeto.lib.shout.Shout;
import by.soldeto.lib.shout.listeners.CommandListener;
import by.soldeto.lib.shout.listeners.StringListener;

public class ShoutIntentService extends IntentService {

    public ShoutIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * The returned Shout is already registered, so the caller must keep it and call stop when
     * done.
     */
    public static Shout setCommandListener(Context context, String uniqId, CommandListener commandListener) {
        return Shout.create(context, uniqId, commandListener);
    }

    public static Shout setStringListener(Context context, String uniqId,StringListener stringListener) {
        return Shout.create(context, uniqId, stringListener);
    }
}
