package unnamed;

/**
 * The name some callers use for {@link ChainableTask} when they chain and start tasks through its static members.
 */
public abstract class TaskChain<IN, OUT> extends ChainableTask<IN, OUT> {
}
