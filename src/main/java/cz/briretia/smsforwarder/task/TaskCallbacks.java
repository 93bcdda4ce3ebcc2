/*
 * Callbacks a TaskRegistry uses to create a task for an id and report its start, result or
 * cancellation.
 */
package cz.briretia.smsforwarder.task;

public interface TaskCallbacks<T extends CancellableTask, D> {
    T createTask(int taskId);
    void onStarted(T task);
    void onResult(T task, D d);
    void onCancelled(T task);
}
