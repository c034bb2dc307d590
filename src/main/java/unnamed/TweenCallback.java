package unnamed;

/** Told of a tween's events; type is one of the callback type bits set with setCallbackTypes. */
public interface TweenCallback {
    void onEvent(int type, BaseTween source);
}
