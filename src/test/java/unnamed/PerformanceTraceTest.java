/*
 * Checks PerformanceTraceTracker's handling of failed downloads: each failure adds a trace to
 * PerformanceSdk's shared instance, which the test reads back as the last entry of that instance's
 * traces list, then checks which later calls stop it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.perf.metrics.Trace;

import org.junit.Test;

/** A failed language download opens a performance trace that its later completion closes; a restart drops it. */
public class PerformanceTraceTest {
    @Test
    public void aFailedDownloadIsTracedUntilItCompletes() {
        PerformanceTraceTracker tracker = new PerformanceTraceTracker();
        tracker.onDownloadFailed("de", "7");
        // The newest entry is the trace this failure opened; its name joins the language and the
        // second argument with an underscore, so "de" and "7" give "de_7".
        Trace failed = PerformanceSdk.getInstance().traces.get(PerformanceSdk.getInstance().traces.size() - 1);
        assertEquals("de_7", failed.getName());
        assertTrue(failed.isRunning());
        tracker.onDownloadComplete("de");
        assertFalse(failed.isRunning());

        tracker.onDownloadFailed("fr", "2");
        Trace dropped = PerformanceSdk.getInstance().traces.get(PerformanceSdk.getInstance().traces.size() - 1);
        // A start between the failure and the completion is the case checked here: the completion
        // must then leave the failure's trace running.
        tracker.onDownloadStarted("fr");
        tracker.onDownloadComplete("fr");
        assertTrue("a restarted download no longer ends the old trace", dropped.isRunning());
    }
}
