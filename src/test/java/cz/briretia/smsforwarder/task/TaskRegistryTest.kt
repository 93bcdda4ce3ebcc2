/*
 * GatedCallbacks supplies TaskRegistry tasks that block on a latch until the test opens it, then
 * return "done" or fail. It records each callback as a string. TaskRegistryTest uses it to check
 * that one id runs one task at a time and that cancelAll reports cancellation. It also checks that
 * a failure in load comes back as a null result with the error kept on the task.
 */
package cz.briretia.smsforwarder.task

import android.os.CancellationSignal
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Callbacks whose tasks wait for the gate, then return "done" or fail; records what is reported.
 */
class GatedCallbacks(private val fail: Boolean = false) : TaskCallbacks<CancellableTask<*>, String?> {
    /**
     * Count 1, so a single countDown releases every waiting load.
     */
    private val gate = CountDownLatch(1)
    val events = mutableListOf<String>()
    var created = 0
    /**
     * The most recently created task, read by the tests after the run.
     */
    lateinit var task: CancellableTask<*>

    override fun createTask(taskId: Int): CancellableTask<*> {
        created++
        task = object : CancellableTask<String>(RuntimeEnvironment.getApplication()) {
            override fun load(cancellationSignal: CancellationSignal): String {
                // Waits at most five seconds, so a task whose gate is never opened still finishes.
                gate.await(5, TimeUnit.SECONDS)
                // check throws IllegalStateException with the message "broken".
                check(!fail) { "broken" }
                return "done"
            }
        }
        return task
    }
    override fun onStarted(task: CancellableTask<*>) { events += "started" }
    override fun onResult(task: CancellableTask<*>, d: String?) { events += "result $d" }
    override fun onCancelled(task: CancellableTask<*>) { events += "cancelled" }

    /** Opens the gate and waits until count events are reported. */
    fun awaitEvents(count: Int): List<String> {
        // Opens the gate, then polls for up to five seconds, idling the main looper every 5 ms so
        // posted callbacks are delivered. The list is returned even if it is still short.
        gate.countDown()
        val end = System.currentTimeMillis() + 5000
        while (events.size < count && System.currentTimeMillis() < end) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return events
    }
}

@RunWith(RobolectricTestRunner::class)
class TaskRegistryTest {
    private val registry = TaskRegistry()

    @Test
    fun startTaskRunsOnceAndReportsStartedThenResult() {
        val callbacks = GatedCallbacks()
        registry.startTask(1, callbacks)
        // onStarted is already reported when startTask returns.
        assertEquals(listOf("started"), callbacks.events)
        val second = GatedCallbacks()
        // Same id while the first task runs, so no new task is created.
        registry.startTask(1, second)

        assertEquals(listOf("started", "result done"), callbacks.awaitEvents(2))
        assertEquals(0, second.created)
        assertTrue(callbacks.task.isSuccess)
    }

    @Test
    fun cancelAllReportsCancelled() {
        val callbacks = GatedCallbacks()
        registry.startTask(1, callbacks)

        registry.cancelAll()

        assertEquals(listOf("started", "cancelled"), callbacks.awaitEvents(2))
    }

    @Test
    fun aFailureInLoadIsKeptInGetError() {
        val callbacks = GatedCallbacks(fail = true)
        registry.startTask(1, callbacks)

        // A failing load still reports a result, with null data.
        assertEquals(listOf("started", "result null"), callbacks.awaitEvents(2))
        assertEquals("broken", callbacks.task.error.message)
    }
}
