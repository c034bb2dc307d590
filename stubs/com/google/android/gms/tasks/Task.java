/*
 * Runs listeners synchronously on the calling thread, where Play services posts them to the main
 * thread.
 */
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Play services' Task: a result that is set once; listeners added before or after get it. */
public class Task<T> {
    private boolean complete;
    private boolean successful;
    private T result;
    private Exception exception;
    private final List<OnCompleteListener<T>> completeListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    public static <T> Task<T> forResult(T result) {
        Task<T> task = new Task<>();
        task.setResult(result);
        return task;
    }

    public static <T> Task<T> forException(Exception e) {
        Task<T> task = new Task<>();
        task.setException(e);
        return task;
    }

    public synchronized void setResult(T value) {
        result = value;
        successful = true;
        finish();
    }

    public synchronized void setException(Exception e) {
        exception = e;
        successful = false;
        finish();
    }

    private void finish() {
        complete = true;
        for (OnCompleteListener<T> l : new ArrayList<>(completeListeners)) l.onComplete(this);
        if (!successful) for (OnFailureListener l : new ArrayList<>(failureListeners)) l.onFailure(exception);
    }

    public boolean isComplete() { return complete; }

    public boolean isSuccessful() { return complete && successful; }

    /** Nothing cancels a task here. */
    public boolean isCanceled() { return false; }

    /**
     * Returns null before completion and wraps a failure in IllegalStateException, whereas Play
     * services throws IllegalStateException and RuntimeExecutionException there.
     */
    public T getResult() {
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    public Exception getException() { return exception; }

    public synchronized Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete) listener.onComplete(this); else completeListeners.add(listener);
        return this;
    }

    public synchronized Task<T> addOnFailureListener(OnFailureListener listener) {
        if (complete) { if (!successful) listener.onFailure(exception); } else failureListeners.add(listener);
        return this;
    }
}
