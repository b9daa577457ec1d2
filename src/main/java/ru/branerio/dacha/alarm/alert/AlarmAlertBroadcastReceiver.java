/*
 * Handles a fired alarm broadcast by notifying the alarm service receiver, waking the screen and
 * CPU for ten seconds, then starting RadioService with the alarm under an extra key chosen by its
 * id.
 */
package ru.branerio.dacha.alarm.alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.widget.Toast;

import ru.branerio.dacha.alarm.Alarm;
import ru.branerio.dacha.alarm.service.AlarmServiceBroadcastReceiver;
import ru.branerio.dacha.service.RadioService;

public class AlarmAlertBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, AlarmServiceBroadcastReceiver.class);
        context.sendBroadcast(serviceIntent, null);
        PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it lit a little
        // after the 10000 ms timeout releases the lock.
        WakeLock wakeLock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
        wakeLock.acquire(10000);

        // Keeps the CPU running for the same 10000 ms even if the screen goes off; both locks are
        // released only by their timeouts.
        WakeLock wakeLockCpuOn = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
        wakeLockCpuOn.acquire(10000);
        // The intent must carry a serialized Alarm under "alarm"; otherwise the lookups below
        // fail.
        Alarm alarm = (Alarm) intent.getExtras().getSerializable("alarm");

        // Id 1 is shown as a toast and sent as "ALARM"; every other id is sent as "REMIND".
        if (alarm.getId() == 1) {
            Toast.makeText(context, alarm.getAlarmTimeString(), Toast.LENGTH_LONG).show();
            intent = new Intent(context, RadioService.class).putExtra("ALARM", alarm);
            context.startService(intent);
        } else {
            intent = new Intent(context, RadioService.class).putExtra("REMIND", alarm);
            context.startService(intent);
        }
    }
}
