package unnamed;


/** Stand-in for the push SDK's result callback (device token, device id). */
public interface ResultCallback2 {
    void onResult(String action, String payload);
}
