// Stands in for the servicemanager library's CompatService (sm.euzee.github.com.servicemanager),
// which no registry serves: a started Service that hands each intent, in order, to onHandleWork
// on one worker thread that has a Looper.
package sm.euzee.github.com.servicemanager;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.NonNull;

public abstract class CompatService extends Service {

    private HandlerThread thread;
    private Handler handler;

    protected abstract void onHandleWork(@NonNull Intent intent);

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onHandleWork(intent);
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        thread.quitSafely();
        super.onDestroy();
    }
}
