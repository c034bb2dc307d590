package com.google.firebase.perf.metrics;

/** Stand-in for Firebase Performance's Trace: records its name and start/stop times. */
public class Trace {
    private final String name;
    private long startTime;
    private long stopTime;

    public Trace(String name) { this.name = name; }

    public String getName() { return name; }

    public void start() { startTime = System.currentTimeMillis(); }

    public void stop() { stopTime = System.currentTimeMillis(); }

    public boolean isRunning() { return startTime != 0 && stopTime == 0; }
}
