/*
 * Static helpers for FyberVideoAds.play: they build the user id string passed to the Fyber
 * rewarded SDK and map a placement type to its configured placement id.
 */
package unnamed;

import com.ixledor.gta.app.models.ApiConfigModel;

public class AdUrlBuilder {
    public static String buildFyberUrl(String userId, PlacementType bannerType, String cbid)  {
        // A null or empty userId, or a null bannerType, gives null. For example, "42", Lobby and
        // "AbC" give "pid=42&bt=1&cbid=abc".
        if (userId == null || userId.isEmpty()) {
            return null;
        }

        String userid = "";
        userid = userid.concat("pid="+userId);
        if (bannerType == null) {            return null;        }
        userid = userid.concat("&bt="+bannerType.getValue());
        if (cbid != null && !cbid.isEmpty()) {
            userid = userid.concat("&cbid="+cbid.toLowerCase());
        }
        return userid;
    }

    public static String getPlacementId(ApiConfigModel.FyberConfig config, PlacementType placementType) {
        switch (placementType) {
            case Lobby:
                return config.placementLobby;
            default:
                return null;
        }
    }
}
