/*
 * Stages of launching a game and exiting it, from unknown through loading to exiting.
 */
package unnamed;

public enum LaunchState {
    LAUNCH_UNKNOWN,
    LAUNCH_TRIGGERED,
    LAUNCH_STARTED,
    LAUNCH_LOADING_STARTED,
    LAUNCH_LOADING_100_PERCENT,
    LAUNCH_FINISHED,
    LAUNCHED,
    EXIT_TRIGGERED,
    EXITING
}
