// Stand-in for the FairBid ad mediation SDK (not served): the SDK's device info (FairBidSdk and the auction name it by simple name, not the app's DeviceInfo).
package com.fyber.fairbid.internal;

import android.content.Context;
import android.os.Build;

import com.fyber.fairbid.mediation.MediationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceInfo {
    public final int minSdkVersion = 16;

    private Context app() {
        return MediationManager.getInstance().contextRef.getApp();
    }

    public String getBundleId() {
        return app() == null ? null : app().getPackageName();
    }

    public String getAppVersion() {
        try {
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Always null in this stub, and isLimitAdTrackingEnabled always false, where the SDK reads the
     * advertising id and its tracking flag from Google Play services.
     */
    public String getAdvertisingId() {
        return null;
    }

    public boolean isLimitAdTrackingEnabled() {
        return false;
    }

    public int getScreenHeight() {
        return app() == null ? 0 : app().getResources().getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth() {
        return app() == null ? 0 : app().getResources().getDisplayMetrics().widthPixels;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public List<String> getInputLanguages() {
        return Collections.singletonList(getLanguage());
    }

    public String getMobileCountryCode() {
        return null;
    }

    public String getMobileNetworkCode() {
        return null;
    }

    public String getNetworkType() {
        return null;
    }

    public String getLatitudeLongitude() {
        return null;
    }

    public String getVerticalAccuracy() {
        return null;
    }

    public String getHorizontalAccuracy() {
        return null;
    }

    public String getTimeAccuracy() {
        return null;
    }

    /**
     * Null in this stub, like the country code, network code, network type and location getters
     * above, where the SDK reads these values from the device.
     */
    public String getCarrier() {
        return null;
    }
}
