/*
 * Builds a POST request on deviceTokenLogin (v1) that sends the nickname and the device token.
 */
package unnamed;

public class DeviceTokenLoginRequest extends NrgsPostRequest {

    public DeviceTokenLoginRequest(String nickname, String deviceToken) {
        super("deviceTokenLogin", "v1", new Object[]{
            "nickname", nickname,
            "deviceToken", deviceToken
        });
    }

}
