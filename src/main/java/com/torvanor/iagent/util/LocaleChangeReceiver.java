/*
 * On any broadcast it receives, marks the SDK ready and reinitialises it from the JSON config with
 * its current settings. The ready flag makes SearchActivity rebuild itself in onResume.
 */
package com.torvanor.iagent.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Sdk;

public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Sdk.instance.ready = true;
        Sdk.instance.init(context, "iAGENTConfig.json", Sdk.instance.settings);
    }
}
