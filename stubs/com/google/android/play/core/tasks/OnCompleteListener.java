package com.google.android.play.core.tasks;

/** Stand-in for Play core's task completion listener. */
public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
