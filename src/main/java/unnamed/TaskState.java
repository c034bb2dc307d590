/*
 * Task lifecycle: PENDING until the first outcome, then RESOLVED or REJECTED.
 */
package unnamed;

public enum TaskState {
    RESOLVED,
    REJECTED,
    PENDING
}
