/*
 * Callbacks for each stage of a delayed or background task.
 */
package by.soldeto.lib.task.listeners;

public interface Async {

	void before();
	void asyncWork();
	Object asyncWorkWithResult();
	void afterAsync();
	void afterAsync(Object result);
	void afterDelay();
	
}
