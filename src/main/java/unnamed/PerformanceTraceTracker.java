/*
 * Times downloads with performance traces keyed by language. onDownloadFailed starts a trace named
 * language_version, so "de" and "12" give "de_12", and stores it under the language.
 * onDownloadStarted drops the stored trace without stopping it, and onDownloadComplete stops it
 * and removes it. The map is created on first use, and a second put for the same language replaces
 * the earlier, unstopped trace.
 */
package unnamed;

import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.Map;

public class PerformanceTraceTracker implements DownloadObserver {

    private Map<String, Trace> traces;

    @Override
    public void onDownloadFailed(String language, String version) {
        Trace trace = PerformanceSdk.getInstance().newTrace(language + "_" + version);
        trace.start();
        if (traces == null) {
            traces = new HashMap<>();
        }
        traces.put(language, trace);
    }

    @Override
    public void onDownloadStarted(String language) {
        if (traces != null) {
            traces.remove(language);
        }
    }

    @Override
    public void onDownloadComplete(String language) {
        if (traces != null) {
            Trace trace = traces.get(language);
            if (trace != null) {
                trace.stop();
                traces.remove(language);
            }
        }
    }
}
