/*
 * Runs load() off the main thread through a private AsyncTask and delivers the result or a
 * cancellation to one TaskListener. Calling execute() again cancels the current run and starts a
 * new one. onTaskResult passes a result on only from the current runner. A CancellationSignal is
 * created with each run, so load() can stop early after cancel(). A caught exception is kept in
 * error for getError and isSuccess.
 */
package cz.briretia.smsforwarder.task;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Class wrapper for AsyncTask
 */
public abstract class CancellableTask<T> {
    /**
     * Holds at most 128 waiting tasks.
     */
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(128);
    protected static final Executor executor;

    static {
        // Keeps 5 core threads and adds threads up to 20 only once the 128-slot queue is full.
        // Beyond that, ThreadPoolExecutor rejects the task. Idle threads, core ones included, stop
        // after 30 seconds.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(5, 20, 30L, TimeUnit.SECONDS, taskQueue);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        executor = threadPoolExecutor;
    }

    private TaskListener<T> listener;
    Context context;
    /**
     * Volatile because isRunning and the runner's callbacks read it, and execute and cancel
     * replace it.
     */
    private volatile TaskRunner task;
    /**
     * Written on the background thread and reset at the start of each run.
     */
    private Exception error;

    CancellationSignal cancellationSignal;

    public CancellableTask(Context context) {
        this.context = context;
    }

    private void prepareTask() {
        task = new TaskRunner();
        cancellationSignal = new CancellationSignal();
    }

    /**
     * Both branches start a fresh runner and signal. The second one first cancels the previous run
     * without interrupting its thread.
     */
    protected void execute()  {
        if (task == null) {
            prepareTask();
            task.executeOnExecutor(usesCustomExecutor() ? executor : AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            task.cancel(false);
            cancellationSignal.cancel();

            prepareTask();
            task.executeOnExecutor(usesCustomExecutor() ? executor : AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }

    /**
     * Clearing task makes isRunning false at once. load() stops early only if it checks the
     * signal.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(false);
            cancellationSignal.cancel();
            task = null;
        }
    }

    private T runInBackground() {
        return load(cancellationSignal);
    }

    protected void onTaskResult(TaskRunner taskRunner, T result) {
        // Only the runner stored in task delivers its result. A result from an older runner is
        // reported as a cancellation.
        if (taskRunner == task) { //can be canceled task
            task = null;
            notifyResult(result);
        } else {
            onTaskCancelled();
        }
    }

    protected void onTaskCancelled() {
        notifyCancelled();
    }

    protected void notifyCancelled() {
        if (listener != null) {
            listener.onCancelled(this);
        }
    }

    protected void notifyResult(T result) {
        if (listener != null) {
            listener.onResult(this, result);
        }
    }

    protected void setListener(TaskListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Je aktivni?
     */
    public boolean isRunning() {
        // Reads the volatile field once, so both status checks use the same runner.
        TaskRunner taskRunner = task;
        return taskRunner != null && (taskRunner.getStatus() == AsyncTask.Status.RUNNING || taskRunner.getStatus() == AsyncTask.Status.PENDING);
    }

    /**
     * Hlaska zachyceneho erroru
     */
    public Exception getError() {
        return error;
    }

    /**
     * Je stav ok?
     */
    public boolean isSuccess() {
        return error == null;
    }

    /**
     * Logika co se ma vykonavat je tady
     */
    public abstract T load(CancellationSignal cancellationSignal);

    private final class TaskRunner extends AsyncTask<Void, Void, T> {
        @Override
        protected T doInBackground(Void... voids) {
            try {
                error = null;
                return runInBackground();
            } catch (Exception e) {
                // An exception thrown after cancellation is logged but not stored, so isSuccess
                // stays true.
                if (!isCancelled()) {
                    Log.e(ContentValues.TAG, "task exception", e);
                    error = e;
                } else {
                    Log.e(ContentValues.TAG, "task finished with exception", e);
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(T result) {
            onTaskResult(this, result);
        }

        @Override
        protected void onCancelled(T result) {
            // A cancelled AsyncTask calls this instead of onPostExecute, and the listener gets
            // onCancelled.
            onTaskCancelled();
        }

    }

    /**
     * Subclasses return true to use the bounded pool above instead of AsyncTask's shared pool.
     */
    protected boolean usesCustomExecutor()  {
        return false;
    }
}
