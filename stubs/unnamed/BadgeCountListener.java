package unnamed;


/** Stand-in for the push SDK's older badge count listener. */
public interface BadgeCountListener {
    void onBadgeCount(int badge);
}
