package unnamed;

public interface AbortableEventListener{
    /** Indicates that the operation was aborted by the user */
    int ABORT_USER = IdGenerator.nextId();

    /**
     * Receives an event id, for example ABORT_USER, together with its payload object.
     */
    void onComplete(int eventId, Object payload);

    /** The name some callers use for {@link #onComplete}. */
    default void onEvent(int eventId, Object payload) {
        onComplete(eventId, payload);
    }

    void onError(int taskId, int errorCode, String errorMessage);

}
