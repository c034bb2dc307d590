package unnamed;

public interface AbortableEventListener{
    /** Indicates that the operation was aborted by the user */
    int ABORT_USER = IdGenerator.nextId();

    /**
     * Receives an event id, for example ABORT_USER, together with its payload object.
     */
    void onEvent(int eventId, Object e);
    void onError(int code, int subCode, String str);

}
