/*
 * Process-wide support shared by the Robolectric tests. It provides one stub server started on
 * demand, a polling loop that advances the main looper alongside real time, and a way to run a
 * step against an unreachable server. It also resets ButterKnife's click debounce and installs
 * another app in a way that respects package visibility. server must run before any code that
 * reads ApiClient.SERVER_PROPERTY, and runUntil is how the other helpers wait for background work.
 */
package com.my.peiyine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import com.my.peiyine.bl.bizinterface.ApiClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import stubserver.StubServer;

/** The host's part in tests: the server stand-in on a free port, and a main looper that keeps running. */
public final class TestHost {
    /**
     * Shared by every test using this class; its creation is guarded because server is
     * synchronized.
     */
    private static StubServer server;

    private TestHost() {
    }

    /** Starts the server stand-in once and points the app's server setting at it. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = new StubServer();
            // Port 0 lets the system pick a free port; baseUrl reports the port actually bound.
            server.start(0);
        }
        // each Robolectric sandbox (e.g. another graphics mode) has its own server: point the setting at this one
        System.setProperty(ApiClient.SERVER_PROPERTY, server.baseUrl());
        return server;
    }

    /** Runs the main looper (its clock with the real one) until done holds; fails after timeoutMs. */
    public static void runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Checks done before each round, so a condition that is already true returns at once
        // without running the looper.
        while (!done.getAsBoolean()) {
            // A timeout surfaces as AssertionError("timed out"), which callers may catch to stop
            // waiting.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the looper clock by 10 ms and sleeps 10 ms, so delayed messages and
            // background threads make progress together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** A test step that may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /** Runs step with the server setting pointed at a closed port, then points it back. */
    public static void withServerDown(Step step) throws Exception {
        String was = System.getProperty(ApiClient.SERVER_PROPERTY);
        // Binds a free port and closes it on leaving the try, so the URL names a port with no
        // listener.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:" + s.getLocalPort());
        }
        try {
            step.run();
        } finally {
            // Restores the previous setting even when step throws.
            System.setProperty(ApiClient.SERVER_PROPERTY, was);
        }
    }

    /**
     * ButterKnife's click listeners ignore clicks until the main looper re-enables them; a test that ends
     * before that leaves them off for the next tests of the JVM. Call in a @Before of tests that click
     * ButterKnife-bound views.
     */
    public static void enableClicks() throws ReflectiveOperationException {
        java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is static, so null is passed as the target object.
        enabled.setBoolean(null, true);
    }

    /**
     * Installs another app with one activity answering filter, as a device shows it to an app of
     * targetSdk 30+: seen only when the app's manifest (the one Robolectric runs) names its package under
     * queries. Robolectric itself shows every installed package.
     */
    public static void installApp(String packageName, String activity, IntentFilter filter) throws Exception {
        Properties config = new Properties();
        try (InputStream in = TestHost.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            // Robolectric's test config names the merged manifest file used for this run.
            config.load(in);
        }
        NodeList queried = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(config.getProperty("android_merged_manifest"))).getElementsByTagName("package");
        for (int i = 0; i < queried.getLength(); i++) {
            // Only a package named there is installed; for any other name the call does nothing.
            if (packageName.equals(((Element) queried.item(i)).getAttribute("android:name"))) {
                ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
                ComponentName component = new ComponentName(packageName, activity);
                // Registers the activity first and then its filter, so intent resolution can match
                // the filter to the activity.
                pm.addActivityIfNotPresent(component);
                pm.addIntentFilterForActivity(component, filter);
            }
        }
    }
}
