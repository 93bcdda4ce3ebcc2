/*
 * Receives a CancellableTask's result or its cancellation.
 */
package cz.briretia.smsforwarder.task;

public interface TaskListener<D> {
    void onResult(CancellableTask task, D d);
    void onCancelled(CancellableTask task);

}
