// Stands in for the servicemanager library's ServiceManager (sm.euzee.github.com.servicemanager),
// which no registry serves: starts the CompatService the intent names.
package sm.euzee.github.com.servicemanager;

import android.content.Context;
import android.content.Intent;

public class ServiceManager {

    public static void runService(Context context, Intent intent) {
        context.startService(intent);
    }
}
