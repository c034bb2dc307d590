package unnamed;

/**
 * The name some callers use for {@link Task2} when they chain and start tasks through its static members.
 */
public abstract class TaskChain<IN, OUT> extends Task2<IN, OUT> {
}
