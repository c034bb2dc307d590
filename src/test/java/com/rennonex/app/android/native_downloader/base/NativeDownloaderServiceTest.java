/*
 * Checks under Robolectric that a NativeDownloaderService, created and bound, can take a
 * network-error result and then be unbound, with onUnbind returning false.
 */
package com.rennonex.app.android.native_downloader.base;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class NativeDownloaderServiceTest {

    @Test
    public void aFailedDownloadAndAnUnbindRunWithoutANotificationFactory() {
        ServiceController<NativeDownloaderService> service =
                Robolectric.buildService(NativeDownloaderService.class).create().bind();
        // The result names a URL that was never enqueued, and nothing else is set up after bind;
        // the test passes as long as this call throws nothing.
        service.get().onDownloadResult("http://127.0.0.1/a.zip", NativeDownloaderBase.Result.Code.NETWORK_ERROR);
        assertFalse(service.get().onUnbind(new Intent()));
    }
}
