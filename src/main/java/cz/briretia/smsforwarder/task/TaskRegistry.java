/*
 * Keeps at most one CancellableTask per integer id and routes each task's result and cancellation
 * to the TaskCallbacks it was started with. startTask refuses a second start while the task under
 * that id runs. cancelAll stops every task and forgets them, for example when the owning fragment
 * is destroyed.
 */
package cz.briretia.smsforwarder.task;

import java.util.HashMap;

public class TaskRegistry {
    private HashMap<Integer, TaskCallbacks> callbacks = new HashMap<>();
    private HashMap<Integer, CancellableTask> tasks = new HashMap<>();

    /**
     * Spusti task s unikatnim indexem, pokud jeste nebezi
     */
    public void startTask(int id, TaskCallbacks taskCallbacks) {
        // A finished or stopped task under the same id is replaced. A running one is left alone.
        if (tasks.containsKey(id) && tasks.get(id).isRunning()) return;

        callbacks.put(id, taskCallbacks);

        CancellableTask task = taskCallbacks.createTask(id);
        // If the callbacks create no task, nothing starts and onStarted is not called.
        if (task == null) return;

        // The adapter wraps the callbacks so the task can report without knowing the registry.
        task.setListener(new ListenerAdapter(taskCallbacks));
        tasks.put(id, task);
        callbacks.put(id, taskCallbacks);

        // Called on the main thread, onStarted runs before any result, because AsyncTask posts
        // onPostExecute to the main looper.
        task.execute();
        taskCallbacks.onStarted(task);
    }

    public void cancelAll() {
        // Each cancelled task reports onCancelled through its adapter when its AsyncTask ends.
        for (CancellableTask task : tasks.values()) {
            task.cancel();
        }

        tasks.clear();
    }

    private static final class ListenerAdapter implements TaskListener {
        TaskCallbacks callbacks;

        ListenerAdapter(TaskCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void onResult(CancellableTask task, Object o) {
            if (callbacks != null) {
                callbacks.onResult(task, o);
            }
        }

        @Override
        public void onCancelled(CancellableTask task) {
            if (callbacks != null) {
                callbacks.onCancelled(task);
            }
        }


    }
}
