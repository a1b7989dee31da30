package com.my.peiyine.bl.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.my.peiyine.TestHost;
import com.my.peiyine.bl.bizinterface.ApiClient;
import com.my.peiyine.bl.bizinterface.model.AnchorDetail;
import com.my.peiyine.cloud.file.FileUtil;
import com.my.peiyine.cloud.file.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

/** The voice list (J35): fetched from the server into the anchors file, kept when the server is down. */
@RunWith(RobolectricTestRunner.class)
public class AnchorManagerTest {

    /**
     * Binds an ephemeral port and closes it on leaving the try block, so the returned number is a
     * port where nothing listens and connections to it are refused.
     */
    static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    // J35 (J26 reads this list)
    @Test
    public void voiceListIsFetchedCachedAndKeptWhenServerIsDown() throws Exception {
        TestHost.server();
        // Both cache files are removed first, or the wait below could pass at once on files left
        // by an earlier run.
        new File(StoragePaths.anchorsFilePath()).delete();
        new File(StoragePaths.typeFilePath()).delete();
        final AnchorManager manager = AnchorManager.instance();
        manager.loadAnchors();
        // Loading writes both files in the background, so the test polls until both exist, for at
        // most 15000 ms.
        TestHost.runUntil(() -> FileUtil.exists(StoragePaths.anchorsFilePath())
                && FileUtil.exists(StoragePaths.typeFilePath()), 15000);
        assertEquals(9, manager.getAnchors().size());
        assertEquals(3, manager.getAnchorTypes().getItems().size());
        assertTrue(FileUtil.readText(StoragePaths.anchorsFilePath()).contains("晓甜"));
        assertEquals(9, manager.getShowAnchors("2").size());
        assertEquals(0, manager.getShowAnchors("9").size());
        // export price: per started 100 characters, 1 coin for a plain voice, 2 for a gold (SVIP) one
        assertArrayEquals(new int[]{2, 150}, manager.getAnchorPriceById("云健", 150));
        assertArrayEquals(new int[]{4, 150}, manager.getAnchorPriceById("晓甜", 150));

        String server = System.getProperty(ApiClient.SERVER_PROPERTY);
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort());
        try {
            // A one-element array lets the anonymous listener set a flag that the polling lambda
            // can read.
            final boolean[] failed = {false};
            manager.downAnchor(new AnchorManager.ILoadAnchorListener() {
                @Override public void onLoadAnchorFail() { failed[0] = true; }
                @Override public void onLoadAnchorSuccess(List<AnchorDetail> list) { }
            });
            TestHost.runUntil(() -> failed[0], 15000);
            // After the failed download, the list is rebuilt from the anchors file written
            // earlier, including the SVIP flag "1" of the gold voice.
            manager.loadLocalAnchor();
            assertEquals(9, manager.getAnchors().size());
            assertEquals("1", manager.getAnchorByName("晓甜").getDetail().getAnchor().getIssvip());
        } finally {
            System.setProperty(ApiClient.SERVER_PROPERTY, server);
        }
    }
}
