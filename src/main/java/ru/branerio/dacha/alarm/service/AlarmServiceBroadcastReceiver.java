package ru.branerio.dacha.alarm.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.List;

import ru.branerio.dacha.alarm.Alarm;
import ru.branerio.dacha.alarm.alert.AlarmAlertBroadcastReceiver;
import ru.branerio.dacha.alarm.database.Database;

/**
 * Rebuilds the schedule on every broadcast: of the active alarms, the one due first after now is
 * set in AlarmManager to reach AlarmAlertBroadcastReceiver under the extra "alarm". Only that
 * one alarm is pending at a time; AlarmAlertBroadcastReceiver sends this broadcast again when it
 * fires.
 */
public class AlarmServiceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Database.init(context);
        List<Alarm> alarms = Database.getAll();
        Database.deactivate();

        Calendar now = Calendar.getInstance();
        Alarm nextAlarm = null;
        Calendar nextTime = null;

        for (Alarm alarm : alarms) {
            if (!alarm.getAlarmActive())
                continue;
            Calendar time = alarm.getAlarmTimeAfter(now);
            if (time != null && (nextTime == null || time.before(nextTime))) {
                nextAlarm = alarm;
                nextTime = time;
            }
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alertIntent = new Intent(context, AlarmAlertBroadcastReceiver.class);

        if (nextAlarm == null) {
            alarmManager.cancel(PendingIntent.getBroadcast(context, 0, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            return;
        }

        alertIntent.putExtra("alarm", nextAlarm);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTime.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime.getTimeInMillis(), pendingIntent);
        }
    }
}
