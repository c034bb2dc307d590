package unnamed;

import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Firebase Performance (FirebasePerformance, as the code names it): makes traces and keeps them. */
public class PerformanceSdk {
    private static final PerformanceSdk instance = new PerformanceSdk();
    public final List<Trace> traces = new ArrayList<>();

    public static PerformanceSdk getInstance() { return instance; }

    public Trace newTrace(String name) {
        Trace trace = new Trace(name);
        traces.add(trace);
        return trace;
    }
}
