package unnamed;

import android.os.Build;

import java.util.Locale;

/**
 * Message used when the running SDK version is not supported.
 */
public final class SdkVersionMessages {

    /**
     * Built once when the class loads, so it reports the SDK level of the running device.
     */
    public static final String UNSUPPORTED_SDK_MESSAGE = String.format(
            Locale.ENGLISH,
            "SDK version %d is not supported, disabling FairBid Ads.",
            Build.VERSION.SDK_INT);

}
