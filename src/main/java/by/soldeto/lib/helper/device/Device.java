package by.soldeto.lib.helper.device;

import android.content.Context;
import android.provider.Settings;

public class Device {

    /**
     * The device's ANDROID_ID; null where the system has none.
     */
    public static String getId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
