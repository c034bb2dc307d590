/*
 * Composes asynchronous steps: a task gets an input in process and reports by calling onSuccess or
 * onFailure, which moves a one-shot state from PENDING to RESOLVED or REJECTED and passes the
 * outcome to the single Callback in next. Combinators such as then, delay, withFallback and
 * thenCallbacks return wrapper tasks whose process wires next on the wrapped tasks and dispatches
 * them, so results flow forward along those links. startWith ends a chain with a Handlers object
 * built from the success, error and finalizer fields. A failure can rerun process with the last
 * dispatched input, and AllTasks gathers several members' results by position.
 */
package unnamed;

import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ChainableTask<IN, OUT> implements Callback<OUT> {
    /**
     * Guarded by stateLock. Once it leaves PENDING, further onSuccess and onFailure calls return
     * without effect until reset.
     */
    private TaskState state = TaskState.PENDING;
    private final Object stateLock = new Object();
    /**
     * Input of the latest dispatch, kept so that a retry in onFailure can rerun process with the
     * same value.
     */
    private IN retryInput;

    private ValueCallback errorHandler;
    private ValueConsumer<? super OUT> successHandler;
    private Runnable finalizer;

    private Executor executor;

    /**
     * The one receiver of this task's outcome. onSuccess and onFailure clear it before calling it,
     * so each callback that is set hears at most one outcome.
     */
    Callback<OUT> next;
    /**
     * Implementations report their outcome by calling onSuccess or onFailure, possibly later and
     * from another thread. If neither is called, next is never notified.
     */
    public abstract void process(final IN input);


    /**
     * With no executor, process runs on the calling thread, so the outcome may already be
     * delivered when dispatch returns. With an executor, dispatch only queues the work.
     */
    public void dispatch(final IN input) {
        retryInput = input;
        if(executor == null) {
            process(input);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    process(input);
                }
            });
        }
    }

    /**
     * Members run with the same input. The aggregate resolves with their results in member order,
     * or, with no retries set on it, fails with the first member failure.
     */
    public static <I> ChainableTask<I, Object[]> allOf(ChainableTask<I, ?>... tasks) {
        return new AllTasks<I>(tasks);
    }

    /**
     * The returned task resolves with null after the handlers have run, because thenCallbacks
     * completes through the finalizer.
     */
    public static <I> ChainableTask<I, Object> allOfWith(ValueConsumer<Object[]> onSuccess, ValueCallback onFailure, ChainableTask<I, ? extends Object>... tasks) {
        return new AllTasks<I>(tasks).thenCallbacks(onSuccess, onFailure);
    }

    /**
     * withExecutor changes the given tasks themselves, so they keep this executor when used
     * elsewhere.
     */
    public static <I> ChainableTask<I, Object[]> allOfOn(Executor executor, ChainableTask<I, ?>... tasks) {
        return allOf(withExecutorAll(executor, tasks));
    }

    public static <I, O> ChainableTask<I, O> runOn(Executor executor, ChainableTask<I, O> task) {
        return onExecutor(executor, task);
    }

    /**
     * unwrap returns its argument, so this sets the executor on task itself and returns that same
     * task.
     */
    public static <I, O> ChainableTask<I, O> onExecutor(Executor executor, ChainableTask<I, O> task) {
        return unwrap(task.withExecutor(executor));
    }

    /**
     * The value is passed on as the same object. The unchecked generic cast does no runtime check
     * here, and type only fixes O for the compiler.
     */
    public <O> ChainableTask<IN, O> cast(Class<O> type) {
        return then(new ChainableTask<OUT, O>() {
            @Override
            public void process(OUT input) {
                onSuccess((O)input);
            }
        });
    }

    /**
     * On each process call, the returned task points other's next at itself and this task's next
     * at other, then dispatches this task. A failure of this task goes to other.onFailure, so it
     * passes through other's retry and state logic before it reaches the returned task.
     */
    public <O> ChainableTask<IN, O> then(final ChainableTask<? super OUT, O> other) {
        final ChainableTask<IN, OUT> first = this;
        return new ChainableTask<IN, O>() {
            @Override
            public void process(IN input) {
                final ChainableTask<IN,O> self = this;
                other.setNext(new Callback<O>() {
                    @Override
                    public void onSuccess(O out) {
                        self.onSuccess(out);
                        other.setNext(null);
                    }

                    @Override
                    public void onFailure(Object value, String cause) {
                        self.onFailure(value, cause);
                    }
                });
                first.setNext(new Callback<OUT>() {
                    @Override
                    public void onSuccess(OUT out) {
                        other.dispatch(out);
                        first.setNext(null);
                    }

                    @Override
                    public void onFailure(Object value, String cause) {
                        other.onFailure(value, cause);
                    }
                });
                // Both links are set before this dispatch, because a first task without an
                // executor can finish before dispatch returns.
                first.dispatch(input);
            }
        };
    }

    public <O> ChainableTask<IN, O> thenOn(Executor executor, ChainableTask<? super OUT, O> other) {
        return then(other.withExecutor(executor));
    }

    /**
     * The aggregate runs after this task, and this task's result becomes every member's input.
     */
    public ChainableTask<IN, Object[]> thenAll(ChainableTask<? super OUT, ?>... tasks) {
        return then(new AllTasks(tasks));
    }

    public ChainableTask<IN, Object> thenAllWith(ValueConsumer<Object[]> onSuccess, ValueCallback onFailure, ChainableTask<? super OUT, ?>... tasks) {
        return then(new AllTasks(tasks).thenCallbacks(onSuccess, onFailure));
    }

    /**
     * Sets executor on each given task itself before grouping the tasks.
     */
    public ChainableTask<IN, Object[]> thenAllOn(Executor executor, ChainableTask<? super OUT, ?>... tasks) {
        ChainableTask[] wrapped = withExecutorAll(executor, (ChainableTask[]) tasks);
        return then(new AllTasks(wrapped));
    }

    void setNext(Callback<OUT> next) {
        this.next = next;
    }

    /**
     * Only the first outcome counts: the state check under stateLock makes a second onSuccess, or
     * one that comes after a failure, return silently.
     */
    public void onSuccess(OUT result) {
        synchronized (stateLock) {
            if(state != TaskState.PENDING) {
                return;
            }
            state = TaskState.RESOLVED;
        }
        // next is cleared before the call, so the callback cannot run twice, and a new next that
        // the callback sets is not wiped afterwards.
        Callback<OUT> callback = this.next;
        if(callback != null) {
            this.next = null;
            callback.onSuccess(result);
        }
    }

    /**
     * With withRetries(2), the first failure sets retriesLeft to 1 and reruns, the second sets it
     * to 0 and reruns, and the third marks the task REJECTED and passes value and cause to next.
     * So process runs three times.
     */
    public final void onFailure(Object value, String cause) {
        boolean retry = false;
        Callback<OUT> callback = null;
        synchronized (stateLock) {
            if(state != TaskState.PENDING) {
                return;
            }
            if(retriesLeft > 0) {
                retriesLeft--;
                retry = true;
            } else {
                state = TaskState.REJECTED;
                callback = next;
                next = null;
            }
        }
        // The rerun starts after the lock is released, so a process that completes synchronously
        // does not run while stateLock is held.
        if(retry) {
            dispatch(retryInput);
        } else if(callback != null) {
            callback.onFailure(value, cause);
        }
    }

    /**
     * Only the state returns to PENDING. retriesLeft, retryInput and next keep their values, so
     * retries that were used up stay used up.
     */
    public void reset() {
        synchronized(stateLock) {
            this.state = TaskState.PENDING;
        }
    }

    /**
     * The returned task runs action through runOnWorker and resolves with null. If action throws,
     * it fails with action as the value and the exception message as the cause.
     */
    public static VoidTask fromThrowing(ThrowingAction action) {
        return new FromThrowingTask(action);
    }

    static void runOnWorker(Runnable runnable) {
        ExecutorHolder.threadPool.execute(runnable);
    }

    /**
     * Bridges a handler back into a task: accept completes target with the result, or with null
     * when forwardValue is false, then drops the target reference.
     */
    static class Completer<IN, OUT> implements ValueConsumer<OUT> {
        private ChainableTask<IN, OUT> target;
        private final boolean forwardValue;

        public Completer(ChainableTask<IN, OUT> target, boolean forwardValue) {
            this.target = target;
            this.forwardValue = forwardValue;
        }

        @Override
        public void accept(OUT result) {
            target.onSuccess(forwardValue ? result : null);
            target = null;
        }
    }

    /**
     * Changes and returns this same task. The executor applies to every later dispatch of it,
     * including retries.
     */
    public ChainableTask<IN, OUT> withExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    /**
     * Reruns still allowed after a failure. withRetries sets it and onFailure counts it down; at
     * zero or below, a failure is final.
     */
    private int retriesLeft = 0;

    public ChainableTask<IN, OUT> withRetries(int retriesCount) {
        this.retriesLeft = retriesCount;
        return this;
    }

    /**
     * The returned task ignores its own input and starts this task with null. The startWith call
     * replaces this task's success and error handlers and its next, but keeps its finalizer.
     */
    public VoidTask asCallback() {
        final ChainableTask<IN,OUT> self = this;
        return new VoidTask() {
            @Override
            public void process(Object input) {
                final VoidTask task = this;
                unwrap(self).setSuccessHandler(new Completer(this, false))
                    .setErrorHandler(new ValueCallback() {
                        @Override
                        public void onValue(Object value, String cause) {
                            task.onFailure(value, cause);
                        }
                    })
                    .startWith(null);
            }
        };
    }

    /**
     * Like asCallback, except that this task's result becomes the result of the returned task.
     */
    public ResultTask<OUT> asResultCallback() {
        final ChainableTask<IN,OUT> self = this;
        return new ResultTask<OUT>() {
            @Override
            public void process(Object input) {
                final ResultTask<OUT> task = this;
                unwrap(self).setSuccessHandler(new Completer(this, true))
                    .setErrorHandler(new ValueCallback() {
                        @Override
                        public void onValue(Object value, String cause) {
                            task.onFailure(value, cause);
                        }
                    })
                    .startWith(null);
            }
        };
    }

    /**
     * Resolved ignores its input. Unlike immediate, it is a plain ChainableTask rather than a
     * ResultTask.
     */
    public static<OUT> ChainableTask<Object, OUT> resolved(OUT result) {
        return new Resolved<Object, OUT>(result);
    }

    public static <OUT> ResultTask<OUT> immediate(final OUT value) {
        return new ResultTask<OUT>() {
            @Override
            public void process(Object input) {
                onSuccess(value);
            }
        };
    }

    public static VoidTask completedSignal() {
        return new VoidTask() {
            @Override
            public void process(Object input) {
                complete();
            }
        };
    }

    /**
     * Fails on each process call. With retries set, each rerun fails the same way until the
     * retries run out. type only fixes T for the compiler.
     */
    public static <I, T> ChainableTask<I, T> rejectedWith(final Object value, final String cause, Class<T> type) {
        return new ChainableTask<I, T>() {
            @Override
            public void process(I input) {
                onFailure(value, cause);
            }
        };
    }

    public static <T> ChainableTask<T, T> identity() {
        return new ChainableTask<T, T>() {
            @Override
            public void process(T input) {
                onSuccess(input);
            }
        };
    }

    public static class Resolved<I, O> extends ChainableTask<I, O> {
        private final O value;

        public Resolved(O value) {
            this.value = value;
        }

        @Override
        public void process(I input) {
            onSuccess(value);
        }
    }

    /**
     * The sleep blocks the thread running process before the wrapped task starts. An interrupt
     * keeps the thread's interrupt status and fails the task without starting the wrapped task.
     */
    public ChainableTask<IN, OUT> delay(final long delay, final TimeUnit unit) {
        final ChainableTask<IN, OUT> task = this;
        return new ChainableTask<IN, OUT>() {
            @Override
            public void process(final IN input) {
                try {
                    unit.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    onFailure(e, e.getMessage());
                    return;
                }
                // The wrapped task starts with input only after the sleep, and its handlers
                // forward its outcome to this wrapper.
                unwrap(task)
                    .setSuccessHandler(new ValueConsumer<OUT>() {
                        @Override
                        public void accept(OUT out) {
                            onSuccess(out);
                        }
                    })
                    .setErrorHandler(new ValueCallback() {
                        @Override
                        public void onValue(Object value, String cause) {
                            onFailure(value, cause);
                        }
                    })
                    .startWith(input);
            }

            // Resets the wrapped task too, because startWith does not reset it, and a task left
            // RESOLVED or REJECTED ignores later outcomes.
            @Override
            public void reset() {
                super.reset();
                task.reset();
            }
        };

    }

    /**
     * A success of this task completes the returned task with null. Failures pass through
     * unchanged.
     */
    public <O> ChainableTask<IN, O> toVoid() {
        final ChainableTask<IN,OUT> task = this;
        return new ChainableTask<IN, O>() {
            @Override
            public void process(IN input) {
                unwrap(task)
                    .setSuccessHandler(new ValueConsumer<OUT>() {
                        @Override
                        public void accept(OUT out) {
                            onSuccess(null);
                        }
                    })
                    .setErrorHandler(new ValueCallback() {
                        @Override
                        public void onValue(Object value, String cause) {
                            onFailure(value, cause);
                        }
                    })
                    .startWith(input);
            }
        };
    }

    /**
     * Resolves true when this task succeeds and false when it fails. The returned task does not
     * fail.
     */
    public ChainableTask<IN, Boolean> invert() {
        return withFallbackBoolean(false);
    }

    /**
     * The returned task does not fail: success gives !fallback and failure gives fallback. So
     * withFallbackBoolean(true) resolves false on success and true on failure.
     */
    public ChainableTask<IN, Boolean> withFallbackBoolean(final boolean fallback) {
        final ChainableTask<IN, OUT> task = this;
        return new ChainableTask<IN, Boolean>() {
            @Override
            public void process(IN input) {
                unwrap(task)
                    .setSuccessHandler(new ValueConsumer<OUT>() {
                        @Override
                        public void accept(OUT out) {
                            onSuccess(!fallback);
                        }
                    })
                    .setErrorHandler(new ValueCallback() {
                        @Override
                        public void onValue(Object value, String cause) {
                            onSuccess(fallback);
                        }
                    })
                    .startWith(input);
            }
        };
    }

    /**
     * A failure of this task is replaced by fallback, so the returned task only resolves. The
     * failure's value and cause are dropped.
     */
    public ChainableTask<IN, OUT> withFallback(final OUT fallback) {
        final ChainableTask<IN,OUT> task = this;
        return new ChainableTask<IN, OUT>() {
            @Override
            public void process(IN input) {
                unwrap(task)
                    .setSuccessHandler(new ValueConsumer<OUT>() {
                        @Override
                        public void accept(OUT out) {
                            onSuccess(out);
                        }
                    })
                    .setErrorHandler(new ValueCallback() {
                        @Override
                        public void onValue(Object value, String cause) {
                            onSuccess(fallback);
                        }
                    })
                    .startWith(input);
            }
        };
    }

    /**
     * Hands this task's pending callback to otherTask and dispatches it with result, so
     * otherTask's outcome reaches the receiver that was waiting on this task. This task's own next
     * is not cleared. With a null otherTask nothing happens.
     */
    public <T> void forwardTo(ChainableTask<T, OUT> otherTask, T result) {
        if(otherTask != null) {
            otherTask.setNext(next);
            otherTask.dispatch(result);
        }
    }

    /**
     * The returned task resolves with null after the handlers run, on success and on failure
     * alike, because both paths of Handlers end in the finalizer. Null arguments leave any
     * handlers already set on this task in place, while the finalizer is always replaced.
     */
    public ChainableTask<IN, Object> thenCallbacks(final ValueConsumer<OUT> success, final ValueCallback failure) {
        final ChainableTask<IN, OUT> self = this;
        return new ChainableTask<IN, Object>() {
            @Override
            public void process(IN input) {
                ChainableTask<IN, OUT> task = ChainableTask.unwrap(self);
                if(success != null) {
                    task.setSuccessHandler(success);
                }
                if(failure != null) {
                    task.setErrorHandler(failure);
                }
                task.setFinalizer(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(null);
                    }
                }).startWith(input);
            }
        };
    }


    /**
     * Sets executor on each task itself and returns those same tasks as an array typed for
     * AllTasks.
     */
    private static <I> ChainableTask<I,Object>[] withExecutorAll(final Executor executor, ChainableTask<I,?>... tasks) {
        Collection<ChainableTask<I, Object>> result = CollectionUtils.map(tasks, new Function<ChainableTask<I,Object>, ChainableTask<I,?>>() {
            @Override
            public ChainableTask<I,Object> apply(ChainableTask<I,?> task) {
                return (ChainableTask<I, Object>) task.withExecutor(executor);
            }
        });
        return result.toArray(new ChainableTask[result.size()]);
    }

    public ChainableTask<IN, OUT> setSuccessHandler(ValueConsumer<? super OUT> handler) {
        this.successHandler = handler;
        return this;
    }

    /**
     * accept only posts the call, so Handlers runs the finalizer right after posting, possibly
     * before handler has run on executor.
     */
    public ChainableTask<IN, OUT> setSuccessHandlerOn(final Executor executor, final ValueConsumer<? super OUT> handler) {
        return setSuccessHandler(new ValueConsumer<OUT>() {
            @Override
            public void accept(final OUT value) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        handler.accept(value);
                    }
                });
            }
        });
    }

    public ChainableTask<IN, OUT> setErrorHandler(ValueCallback handler) {
        this.errorHandler = handler;
        return this;
    }

    /**
     * As with setSuccessHandlerOn, the finalizer may run before handler does.
     */
    public ChainableTask<IN, OUT> setErrorHandlerOn(final Executor executor, final ValueCallback handler) {
        return setErrorHandler(new ValueCallback() {
            @Override
            public void onValue(final Object value, final String cause) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        handler.onValue(value, cause);
                    }
                });
            }
        });
    }

    public ChainableTask<IN, OUT> setFinalizer(Runnable finalizer) {
        this.finalizer = finalizer;
        return this;
    }

    /**
     * Callers' names: onError/onFinally set the handlers, execute starts the task. (onSuccess with a
     * handler is called setSuccessHandler: onSuccess(result) completes the task.)
     */
    public ChainableTask<IN, OUT> onError(ValueCallback handler) {
        return setErrorHandler(handler);
    }

    public ChainableTask<IN, OUT> onFinally(Runnable finalizer) {
        return setFinalizer(finalizer);
    }

    public void execute() {
        start();
    }

    /** Callers' name for failing the task from its body: {@link #onFailure}. */
    public final void fail(Object value, String cause) {
        onFailure(value, cause);
    }

    /** More callers' names for {@link #setFinalizer}: the runnable runs once the task has ended, whatever the outcome. */
    public ChainableTask<IN, OUT> thenRun(Runnable finalizer) {
        return setFinalizer(finalizer);
    }

    public ChainableTask<IN, OUT> whenDone(Runnable finalizer) {
        return setFinalizer(finalizer);
    }

    /** Callers' name for using a task as a member of a task list: the task itself. */
    public ChainableTask<IN, OUT> toTask() {
        return this;
    }

    /**
     * The installed finalizer only posts finalizer to executor, and the task's completion does not
     * wait for it to run.
     */
    public ChainableTask<IN, OUT> setFinalizerOn(final Executor executor, final Runnable finalizer) {
        return setFinalizer(new Runnable() {
            @Override
            public void run() {
                executor.execute(finalizer);
            }
        });
    }

    public void start() {
        startWith(null);
    }

    /**
     * Handlers copies the current handler fields, so handlers set after this call do not apply to
     * this run. Setting next here replaces any link that then or AllTasks set, so starting a task
     * that sits inside such a chain cuts it off from that chain.
     */
    public void startWith(IN input) {
        setNext(new Handlers<OUT>(successHandler, errorHandler, finalizer));
        dispatch(input);
    }

    /**
     * Returns its argument unchanged, so callers act on the given task itself.
     */
    public static <I, O> ChainableTask<I, O> unwrap(ChainableTask<I, O> maybeWrapped) {
        return maybeWrapped;
    }


    /**
     * Ends a chain: runs the success or error handler, then the finalizer, then clears all three
     * fields so any further call does nothing. If a handler throws, the finalizer is skipped and
     * the exception reaches the code that completed the task.
     */
    static class Handlers<T> implements Callback<T> {

        private ValueConsumer<? super T> successHandler;
        private ValueCallback errorHandler;
        private Runnable finalizer;

        Handlers(ValueConsumer<? super T> successHandler, ValueCallback errorHandler, Runnable finalizer) {
            this.successHandler = successHandler;
            this.errorHandler = errorHandler;
            this.finalizer = finalizer;
        }

        @Override
        public void onSuccess(T value) {
            if(successHandler != null) {
                successHandler.accept(value);
            }
            if(finalizer != null) {
                finalizer.run();
            }
            successHandler = null;
            errorHandler = null;
            finalizer = null;
        }

        @Override
        public void onFailure(Object value, String cause) {
            if(errorHandler != null) {
                errorHandler.onValue(value, cause);
            }
            if(finalizer != null) {
                finalizer.run();
            }
            successHandler = null;
            errorHandler = null;
            finalizer = null;
        }
    }


    /**
     * Runs each member with the same input and collects results by position. The first member
     * failure fails the aggregate, and its state check ignores later outcomes.
     */
    static class AllTasks<I> extends ChainableTask<I, Object[]> {
        private final ChainableTask<? super I,?>[] tasks;

        public AllTasks(ChainableTask<? super I,?>[] tasks) {
            this.tasks = tasks;
        }

        /**
         * Routes every success, even one called from outside, through onAllResolved so that member
         * links are cleared first.
         */
        @Override
        public void onSuccess(Object[] result) {
            onAllResolved(result);
        }

        public void onAllResolved(Object[] result) {
            for(int i = 0, l = tasks.length; i < l; ++i) {
                tasks[i].setNext(null);
            }
            super.onSuccess(result);
        }

        @Override
        public void process(final I input) {
            // With no tasks, no callback ever fires, so the aggregate resolves at once.
            final int count = tasks.length;
            final Object[] results = new Object[count];
            if(count == 0) {
                onAllResolved(results);
                return;
            }
            // Counts finished members. It is atomic because members with executors may finish on
            // different threads. With three members finishing in the order 2, 0, 1, the count goes
            // 1, 2, 3, and only the last one resolves, with results still ordered 0, 1, 2.
            final AtomicInteger remaining = new AtomicInteger(0);
            for(int i = 0; i < count; ++i) {
                ChainableTask<? super I, ?> task = tasks[i];
                final int index = i;
                task.setNext(new Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        results[index] = result;
                        if(remaining.incrementAndGet() == count) {
                            onAllResolved(results);
                        }
                    }

                    @Override
                    public void onFailure(Object value, String cause) {
                        // Goes through the aggregate's own retry logic. A rerun calls process
                        // again, which resets and redispatches every member with a fresh results
                        // array.
                        AllTasks.this.onFailure(value, cause);
                    }
                });
                // Resetting lets a member that ran before resolve again. Without it, the member's
                // old state would drop the new outcome and the aggregate would never resolve.
                task.reset();
                task.dispatch(input);
            }
        }
    }

}
