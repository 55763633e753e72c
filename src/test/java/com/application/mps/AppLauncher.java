package com.application.mps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.application.mps.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app on this host: MainActivity under Robolectric, against the API server that -Dhttps.proxyHost and
 * -Dhttps.proxyPort name, trusted through -Djavax.net.ssl.trustStore. Left out of the plain test run; README step 4 runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();

        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                && Utility.getApiServer(context).isEmpty() && ShadowToast.getLatestToast() == null
                && ShadowLog.getLogsForTag("MainActivity").stream().noneMatch(log -> log.msg.contains("success=false")); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(500);// the rest of the domain group answers
        shadowOf(Looper.getMainLooper()).idle();

        ShadowLog.getLogsForTag("MainActivity").forEach(log -> System.out.println("MainActivity logged: " + log.msg));
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("MainActivity toasted: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("Saved API server: " + Utility.getApiServer(context));
    }
}
