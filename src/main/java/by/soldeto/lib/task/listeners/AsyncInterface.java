/*
 * Gives every Async callback an empty body, and null from asyncWorkWithResult, so subclasses
 * override only the stages they need.
 */
package by.soldeto.lib.task.listeners;

public abstract class AsyncInterface implements Async {
    @Override
    public void before() {}

    @Override
    public void asyncWork() {}

    @Override
    public Object asyncWorkWithResult() {
        return null;
    }

    @Override
    public void afterAsync() {}

    @Override
    public void afterAsync(Object result) {}

    @Override
    public void afterDelay() {}
}
