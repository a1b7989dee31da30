/*
 * Checks RemoteConfig.loadConfig against the stub server and against a port with nothing
 * listening. A successful load sets the getter values and writes them as strings to the
 * remote_config shared preferences; a failed load must still call its completion callback, keep
 * the cached value and leave the other settings at their defaults.
 */
package com.my.peiyine.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.my.peiyine.TestHost;
import com.my.peiyine.bl.bizinterface.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

/** Server configuration (1076) that SplashActivity waits for before HomeActivity (J4). */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * Binding port 0 lets the system choose a free port; the socket closes on return, so the port
     * most likely has no listener and connections to it are refused.
     */
    static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static void load(RemoteConfig config) throws Exception {
        final boolean[] done = {false};
        config.loadConfig(() -> done[0] = true);
        // Pumps TestHost until the callback runs, failing after 10 s, so a load that never
        // completes fails the test.
        TestHost.runUntil(() -> done[0], 10000);
    }

    // J4: values from the server are cached; with the server down loading still ends, cache and defaults kept
    @Test
    public void configIsCachedAndLoadingFallsBackWhenServerIsDown() throws Exception {
        TestHost.server();
        RemoteConfig config = RemoteConfig.getInstance();
        load(config);
        assertEquals(3, config.getTakePictureFreeTime());
        assertEquals("3", RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE)
                .getString("takePictureFreeTime", null));

        String server = System.getProperty(ApiClient.SERVER_PROPERTY);
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort());
        try {
            load(config);
            assertEquals(3, config.getTakePictureFreeTime());
            assertEquals(30, config.getSvipTextLimit());
            assertEquals(1, config.getSynthesizerType());
            assertEquals(3, config.getBanNum());
            assertFalse(config.isShowPayCash());
        } finally {
            // Restores the saved server address so later tests reach the stub server again.
            System.setProperty(ApiClient.SERVER_PROPERTY, server);
        }
    }
}
