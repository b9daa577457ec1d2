/*
 * Turns Android broadcasts into an in-app command channel. The static send methods build an Intent
 * whose action is the package name, an optional uniqId and "COMMAND", limit it to this app's
 * package, and add typed extras. Each instance registers itself as a receiver for the same action
 * in its constructor, so creating one starts listening at once. onReceive then picks one listener
 * by which extra keys are present. Sender and receiver meet only when both use the same uniqId, or
 * both use none. Listeners can be replaced through setListener, and stop must be called to
 * unregister.
 */
package by.soldeto.lib.shout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import by.soldeto.lib.shout.listeners.BooleanListener;
import by.soldeto.lib.shout.listeners.BundleListener;
import by.soldeto.lib.shout.listeners.CommandListener;
import by.soldeto.lib.shout.listeners.IntegerListener;
import by.soldeto.lib.shout.listeners.ShoutListener;
import by.soldeto.lib.shout.listeners.StringListener;

/**
 * Class for broadcasting intent (signal, shout)
 * send any command to your class created with Shout.create(context);
 */
public class Shout extends BroadcastReceiver {

    /**
     * Extra keys shared by the send methods and onReceive, which tells message kinds apart only by
     * which of these keys exist; COMMAND also ends every action string built by getIntentId.
     */
    private static final String COMMAND = "COMMAND";
    private static final String COMMAND_INT_VALUE = "COMMAND_INT_VALUE";
    private static final String COMMAND_STRING_VALUE = "COMMAND_STRING_VALUE";
    private static final String COMMAND_BOOLEAN_VALUE = "COMMAND_BOOLEAN_VALUE";
    private static final String SHOUT = "SHOUT";
    private static final String BUNDLE = "BUNDLE";
    /**
     * API level compared with Build.VERSION.SDK_INT to choose between the two registerReceiver
     * overloads in regReceiver.
     */
    private static final int SDK_TIRAMISU = 33;
    /**
     * Passed as the flags argument of the three-argument registerReceiver, used only on API 33 and
     * later.
     */
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;
    /**
     * Action this instance listens for, computed once in regReceiver and returned by
     * getIntentId().
     */
    private String intentId;
    /**
     * Optional channel name; null selects the package-wide default action.
     */
    private String uniqId = null;
    private Context context;
    /**
     * Each listener stays null unless given to create or setListener; onReceive drops a message
     * whose matching listener is null.
     */
    private ShoutListener shoutListener = null;
    private CommandListener commandListener = null;
    private BooleanListener booleanListener = null;
    private IntegerListener integerListener = null;
    private StringListener stringListener = null;
    private BundleListener bundleListener = null;

    private Shout() {
    }

    /**
     * Fields are assigned before regReceiver because it reads context and uniqId to build the
     * action, and listeners are already in place when the receiver goes live.
     */
    private Shout(Context context, String uniqId,
                  ShoutListener shoutListener, CommandListener commandListener,
                  BooleanListener booleanListener, IntegerListener integerListener, StringListener stringListener,
                  BundleListener bundleListener) {

        this.context = context;
        this.uniqId = uniqId;

        this.shoutListener = shoutListener;
        this.commandListener = commandListener;
        this.booleanListener = booleanListener;
        this.integerListener = integerListener;
        this.stringListener = stringListener;
        this.bundleListener = bundleListener;

        regReceiver();
    }

    /**
     * Every create overload registers a receiver immediately, so each returned instance needs a
     * matching stop call; overloads without uniqId listen on the default action.
     */
    public static Shout create(Context context) {
        return new Shout(context, null, null, null, null, null, null, null);
    }

    public static Shout create(Context context, ShoutListener shoutListener) {
        return new Shout(context, null, shoutListener, null, null, null, null, null);
    }

    public static Shout create(Context context, CommandListener commandListener) {
        return new Shout(context, null, null, commandListener, null, null, null, null);
    }

    public static Shout create(Context context, BooleanListener booleanListener) {
        return new Shout(context, null, null, null, booleanListener, null, null, null);
    }

    public static Shout create(Context context, IntegerListener integerListener) {
        return new Shout(context, null, null, null, null, integerListener, null, null);
    }

    public static Shout create(Context context, StringListener stringListener) {
        return new Shout(context, null, null, null, null, null, stringListener, null);
    }

    public static Shout create(Context context, BundleListener bundleListener) {
        return new Shout(context, null, null, null, null, null, null, bundleListener);
    }

    /**
     * With a uniqId the instance hears only sends that pass the same uniqId, not the uniqId-less
     * send methods.
     */
    public static Shout create(Context context, String uniqId) {
        return new Shout(context, uniqId, null, null, null, null, null, null);
    }

    public static Shout create(Context context, String uniqId, ShoutListener shoutListener) {
        return new Shout(context, uniqId, shoutListener, null, null, null, null, null);
    }

    public static Shout create(Context context, String uniqId, CommandListener commandListener) {
        return new Shout(context, uniqId, null, commandListener, null, null, null, null);
    }

    public static Shout create(Context context, String uniqId, BooleanListener booleanListener) {
        return new Shout(context, uniqId, null, null, booleanListener, null, null, null);
    }

    public static Shout create(Context context, String uniqId, IntegerListener integerListener) {
        return new Shout(context, uniqId, null, null, null, integerListener, null, null);
    }

    public static Shout create(Context context, String uniqId, StringListener stringListener) {
        return new Shout(context, uniqId, null, null, null, null, stringListener, null);
    }

    public static Shout create(Context context, String uniqId, BundleListener bundleListener) {
        return new Shout(context, uniqId, null, null, null, null, null, bundleListener);
    }

    /**
     * Send commands without parameters
     *
     * @param code    - command's code receiving class
     */
    public static void sendCommand(Context context, String uniqId, int code) {
        // Example: package "com.example.app", uniqId "main", code 5 gives action
        // "com.example.app.main.COMMAND" with extra COMMAND=5, which reaches commandListener.
        context.sendBroadcast(getCommandIntent(context, code, uniqId));
    }

    /**
     * Send commands with integer parameters
     *
     * @param code    - command's code receiving class
     */
    public static void sendInteger(Context context, String uniqId, int code, int value) {
        // The int value travels beside COMMAND, and onReceive routes the pair to integerListener.
        context.sendBroadcast(
                getCommandIntent(context, code, uniqId)
                        .putExtra(COMMAND_INT_VALUE, value)
        );
    }

    /**
     * Send commands with boolean parameters
     *
     * @param code    - command's code receiving class
     */
    public static void sendBoolean(Context context, String uniqId, int code, Boolean value) {
        context.sendBroadcast(
                getCommandIntent(context, code, uniqId)
                        .putExtra(COMMAND_BOOLEAN_VALUE, value)
        );
    }

    /**
     * Send commands with String parameters
     *
     * @param code    - command's code receiving class
     */
    public static void sendString(Context context, String uniqId, int code, String value) {
        context.sendBroadcast(
                getCommandIntent(context, code, uniqId)
                        .putExtra(COMMAND_STRING_VALUE, value)
        );
    }

    /**
     * Send signal
     */
    public static void sendShout(Context context, String uniqId) {
        // SHOUT carries no code; onReceive tests it before any other key, so it always reaches
        // shoutListener.
        context.sendBroadcast(
                getIntent(context, uniqId)
                        .putExtra(SHOUT, true)
        );
    }

    /**
     * Send commands without parameters
     *
     * @param code    - command's code receiving class
     */
    public static void sendCommand(Context context, int code) {
        // Null uniqId means only instances created without a uniqId receive this.
        context.sendBroadcast(getCommandIntent(context, code, null));
    }

    /**
     * Send commands with integer parameters
     *
     * @param code    - command's code receiving class
     */
    public static void sendInteger(Context context, int code, int value) {
        context.sendBroadcast(
                getCommandIntent(context, code, null)
                        .putExtra(COMMAND_INT_VALUE, value)
        );
    }

    /**
     * Send commands with boolean parameters
     *
     * @param code    - command's code receiving class
     */
    public static void sendBoolean(Context context, int code, Boolean value) {
        context.sendBroadcast(
                getCommandIntent(context, code, null)
                        .putExtra(COMMAND_BOOLEAN_VALUE, value)
        );
    }

    /**
     * Send commands with String parameters
     *
     * @param code    - command's code receiving class
     */
    public static void sendString(Context context, int code, String value) {
        context.sendBroadcast(
                getCommandIntent(context, code, null)
                        .putExtra(COMMAND_STRING_VALUE, value)
        );
    }

    /**
     * Send signal
     */
    public static void sendShout(Context context) {
        context.sendBroadcast(
                getIntent(context)
                        .putExtra(SHOUT, true)
        );
    }

    /**
     * Send bundle
     */
    public static void sendBundle(Context context, Bundle bundle) {
        // No COMMAND key is added, so onReceive reaches the final BUNDLE branch.
        Intent intent = getIntent(context);
        intent.putExtra(BUNDLE, bundle);

        context.sendBroadcast(intent);
    }

    /**
     * Send bundle
     */
    public static void sendBundle(Context context, String uniqId, Bundle bundle) {
        Intent intent = getIntent(context, uniqId);
        intent.putExtra(BUNDLE, bundle);

        context.sendBroadcast(intent);
    }

    /**
     * Base for all command sends: the action comes from uniqId, and the code is stored under
     * COMMAND.
     */
    private static Intent getCommandIntent(Context context, int code, String uniqId) {
        Intent result = getIntent(context, uniqId);
        result.putExtra(COMMAND, code);
        return result;
    }

    /**
     * Return Intent Filter ID
     */
    public static String getIntentId(Context context, String uniqId) {
        // Example: package "com.example.app" with uniqId "chat" gives
        // "com.example.app.chat.COMMAND"; with null it gives "com.example.app.COMMAND".
        if (uniqId != null) {
            return context.getPackageName() + "." + uniqId + "." + COMMAND;
        }
        return context.getPackageName() + "." + COMMAND;
    }

    public static String getIntentId(Context context) {
        return getIntentId(context, null);
    }

    /**
     * Return base Intent
     */
    public static Intent getIntent(Context context, String uniqId) {
        // setPackage restricts delivery to receivers in this app's own package.
        return new Intent(getIntentId(context, uniqId))
                .setPackage(context.getPackageName());
    }

    public static Intent getIntent(Context context) {
        return getIntent(context, null);
    }

    /**
     * Initializing command listener
     */
    public Shout setListener(CommandListener commandListener) {
        // Each setter replaces the stored listener of its kind, and null turns that kind off; it
        // returns this so calls can be chained after create.
        this.commandListener = commandListener;
        return this;
    }

    public Shout setListener(IntegerListener integerListener) {
        this.integerListener = integerListener;
        return this;
    }

    public Shout setListener(BooleanListener booleanListener) {
        this.booleanListener = booleanListener;
        return this;
    }

    public Shout setListener(StringListener stringListener) {
        this.stringListener = stringListener;
        return this;
    }

    public Shout setListener(BundleListener bundleListener) {
        this.bundleListener = bundleListener;
        return this;
    }

    public Shout setListener(ShoutListener shoutListener) {
        this.shoutListener = shoutListener;
        return this;
    }

    /**
     * Registering broadcast receiver
     */
    private void regReceiver() {
        intentId = getIntentId(context, uniqId);
        IntentFilter filter = new IntentFilter();
        filter.addAction(intentId);
        // On API 33 and later the overload with flags is used; older levels use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= SDK_TIRAMISU) {
            context.registerReceiver(this, filter, FLAG_RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Branches are tried in order: SHOUT, bare command (COMMAND with no value key), int,
        // string, boolean, then BUNDLE. Only the first match is handled, so a null listener there
        // is not followed by other branches. Example: COMMAND=3 with COMMAND_INT_VALUE=7 calls
        // onReceiveInteger(3, 7).
        if (bundle.containsKey(SHOUT)) {
            if (shoutListener != null) {
                shoutListener.onReceiveShout();
            }
        } else if (bundle.containsKey(COMMAND)
                && !bundle.containsKey(COMMAND_INT_VALUE)
                && !bundle.containsKey(COMMAND_STRING_VALUE)
                && !bundle.containsKey(COMMAND_BOOLEAN_VALUE)
                && !bundle.containsKey(SHOUT)) {
            if (commandListener != null) {
                commandListener.onReceiveCommand(bundle.getInt(COMMAND));
            }
        } else if (bundle.containsKey(COMMAND)
                && bundle.containsKey(COMMAND_INT_VALUE)) {
            if (integerListener != null) {
                integerListener.onReceiveInteger(bundle.getInt(COMMAND), bundle.getInt(COMMAND_INT_VALUE));
            }
        } else if (bundle.containsKey(COMMAND)
                && bundle.containsKey(COMMAND_STRING_VALUE)) {
            if (stringListener != null) {
                stringListener.onReceiveString(bundle.getInt(COMMAND), bundle.getString(COMMAND_STRING_VALUE));
            }
        } else if (bundle.containsKey(COMMAND)
                && bundle.containsKey(COMMAND_BOOLEAN_VALUE)) {
            if (booleanListener != null) {
                booleanListener.onReceiveBoolean(bundle.getInt(COMMAND), bundle.getBoolean(COMMAND_BOOLEAN_VALUE));
            }
        } else if (bundle.containsKey(BUNDLE)) {
            if (bundleListener != null) {
                // The nested Bundle is read back from the intent's extras under BUNDLE and passed
                // on as received.
                bundleListener.onReceiveBundle(intent.getExtras().getBundle(BUNDLE));
            }
        }
    }

    /**
     * Unregister broadcast receiver
     */
    public void stop() {
        // Unregisters this receiver; Android throws IllegalArgumentException if it is not
        // registered, so call it once per instance.
        context.unregisterReceiver(this);

    }

    /**
     * Get ID for receiving intent
     */
    public String getIntentId() {
        // Same value as the static getIntentId(context, uniqId) for this instance's uniqId.
        return intentId;
    }

    /**
     * Get UniqId Shout.
     */
    public String getUniqId() {
        return uniqId;
    }
}
