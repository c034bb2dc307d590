package com.adjust.sdk;

import android.content.Context;

/** Stand-in for Adjust's configuration: keeps what it is given. */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";
    public final Context context;
    public final String appToken;
    public final String environment;
    public OnDeeplinkResponseListener deeplinkResponseListener;
    public OnAttributionChangedListener attributionChangedListener;
    public LogLevel logLevel;
    public long[] appSecret;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) { deeplinkResponseListener = listener; }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) { attributionChangedListener = listener; }

    /**
     * Only stores the level here; Adjust's own config also applies it to the SDK logger.
     */
    public void setLogLevel(LogLevel level) { logLevel = level; }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        appSecret = new long[]{secretId, info1, info2, info3, info4};
    }
}
