/*
 * Builds the server id attached to a Unity Ads player before a show. It is either the bare user id
 * or, in Extended mode, a query string of user, placement code, target and cbid.
 */
package unnamed;

public class UnityUrlBuilder {
    public static String buildServerId(String userId,
                                       PlacementType bannerType,
                                       String target,
                                       String cbid,
                                       TrackingMode trackingMode) {
        // Userid mode, a null mode or any other value returns userId unchanged, even when it is
        // null.
        if (trackingMode == TrackingMode.Extended) {
            return buildExtendedQuery(userId, bannerType, target, cbid);
        } else {
            return userId;
        }
    }

    private static String buildExtendedQuery(String userId,
                                             PlacementType bannerType,
                                             String target,
                                             String cbid) {

        // A null or empty userId, or a null bannerType, gives null. For example, "7", LevelUp, no
        // target and "X1" give "u=7&bt=2&tg=a&cbid=x1".
        if (userId == null || userId.isEmpty()) {
            return null;
        }

        String userid = "";
        userid = userid.concat("u="+userId);
        if (bannerType == null) {            return null;        }
        userid = userid.concat("&bt="+bannerType.getValue());

        // Only LevelUp carries a target. A missing target becomes "a", and any other target is
        // lowercased.
        if (bannerType == PlacementType.LevelUp) {
            if (target == null || target.isEmpty()) {
                userid = userid.concat("&tg=a");
            } else {
                userid = userid.concat("&tg=" + target.toLowerCase());
            }
        }

        if (cbid != null && !cbid.isEmpty()) {
            userid = userid.concat("&cbid="+cbid.toLowerCase());
        }
        return userid;
    }

    public static String getRewardedZone() {
        return "rewardedVideo";
    }
}
