package unnamed;

public interface AbortableEventListener{
    /** Indicates that the operation was aborted by the user */
    int ABORT_USER = IdGenerator.nextId();

    /**
     * Receives an event id, for example ABORT_USER, together with its payload object.
     */
    void onComplete(int eventId, Object e);

    /** The name some callers use for {@link #onComplete}. */
    default void onEvent(int eventId, Object e) {
        onComplete(eventId, e);
    }

    void onError(int code, int subCode, String str);

}
