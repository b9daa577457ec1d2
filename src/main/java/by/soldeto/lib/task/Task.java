package by.soldeto.lib.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import by.soldeto.lib.task.listeners.AsyncInterface;

/**
 * Runs an AsyncInterface's callbacks either on a background thread or, for delay-only tasks, on
 * the Handler's thread after a delay. The constructor starts the task, so the factory methods
 * return an already running Task.
 */
public class Task extends AsyncTask <Void, Void, Object> {

	private boolean run;
	private AsyncInterface asyncInterface = null;
	private int delay = 0;
	private boolean inProgress = false;
	
	private Runnable delayRunnable = new Runnable() {
		@Override
		public void run() {
			if (asyncInterface != null) 
				asyncInterface.afterDelay();
			
			// The run flag is true only for async tasks with a delay. Delay-only tasks end here by
			// clearing inProgress.
			if (run) runAsync();
				else inProgress = false;
		}
	};
	
	/**
	 * A Handler created this way binds to the current thread's Looper, so a Task must be created
	 * on a thread that has one.
	 */
	private Handler handler = new Handler();
	private final boolean onlyDelay;
	
	private Task(AsyncInterface asyncInterface, int delay, boolean onlyDelay) {
		this.asyncInterface = asyncInterface;		
		this.delay = delay;
		this.onlyDelay = onlyDelay;
		run();
	}
	
	/**
	 * Make async task and run instantly
	 * @param asyncInterface 
	 * @return self
	 */
	public static Task async(AsyncInterface asyncInterface) {
		return async(asyncInterface, 0);
	}
	
	/**
	 * Task with delay. It will be runned on UI thread! It can be stopped by {@code stop}
	 * @param asyncInterface
	 * @param delay
	 * @return self
	 */
	public static Task delay(AsyncInterface asyncInterface, int delay) {
		return new Task(asyncInterface, delay, true);
	}
	
	/**
	 * Make async task and run after millis instantly
	 * @param asyncInterface 
	 * @param delay - millis
	 * @return self
	 */
	public static Task async(AsyncInterface asyncInterface, int delay) {
		return new Task(asyncInterface, delay, false);
	}
	
	/**
	 * Returns false and does nothing while a previous run is still in progress, and once an async
	 * task has started its work, since an AsyncTask executes only once.
	 */
	public boolean run() {
		if (!inProgress && getStatus() == Status.PENDING) {
			inProgress = true;
			if (asyncInterface != null) asyncInterface.before();
			
			// start on curr thread
			if (delay == 0 && onlyDelay && asyncInterface != null)
				asyncInterface.afterDelay();
			
			// start in async thread
			if (delay == 0 && !onlyDelay)
				runAsync();
			
			if (delay > 0 && onlyDelay) {
				this.run = false;
				handler.postDelayed(delayRunnable, delay);
			}
			
			if (delay > 0 && !onlyDelay) {
				this.run = true;
				handler.postDelayed(delayRunnable, delay);
			}
			
			return true;
		}
		
		return false;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void runAsync() {
		// THREAD_POOL_EXECUTOR lets several tasks run in parallel. Before Honeycomb only execute()
		// exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			execute(new Void[0]);
		}
	}
	
	@Override
	protected Object doInBackground(Void... params) {
		if (asyncInterface != null) {
			asyncInterface.asyncWork();
			// The result of asyncWorkWithResult is passed to afterAsync(result) on the UI thread.
			return asyncInterface.asyncWorkWithResult();
		} else 
			return null;
		
	}
	
	@Override
	protected void onPostExecute(Object result) {
		if (asyncInterface != null) {
			asyncInterface.afterAsync();
			asyncInterface.afterAsync(result);
		}
		inProgress = false;
	}
	
	public void stop() {
		handler.removeCallbacks(delayRunnable);
		// Removing the callback drops a pending delay. cancel(false) does not interrupt background
		// work that is already running.
		this.cancel(false);
	}
	
}
