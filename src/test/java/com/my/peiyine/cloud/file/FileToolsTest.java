/*
 * Exercises three helpers under Robolectric with native graphics: the QR code generator, whose
 * JPEG output is decoded back with ZXing's QRCodeReader; the shared BoundedThreadPool, filled with
 * blocking tasks until it rejects one; and FileManager's copy, length, emptiness check and
 * recursive delete. Each test writes only under the TemporaryFolder root. The pool test must
 * release its blocking tasks in finally, because the pool is a process-wide singleton that other
 * tests reuse.
 */
package com.my.peiyine.cloud.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.core.file.FileManager;

/** J175 file tools, J177 the background pool and J181 the QR code image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileToolsTest {
    /**
     * Gives each test a fresh directory, so the fixed names qr.jpg, a.mp3 and works never clash
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void qrCodeImageReadsBackAsTheText() throws Exception {
        File jpeg = new File(tmp.getRoot(), "qr.jpg");
        String url = "https://invite.test/p?code=A1B2";
        // The 300x300 size passed here is checked on the decoded image, so the ARGB array below
        // can be read with a 300-pixel scan width.
        assertTrue(QrCodeGenerator.saveQrCode(RuntimeEnvironment.getApplication(), "black", url, 300, 300, null, jpeg.getPath()));
        BufferedImage image = ImageIO.read(jpeg);
        assertEquals(300, image.getWidth());
        int[] pixels = image.getRGB(0, 0, 300, 300, null, 0, 300);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
        // PURE_BARCODE tells the reader the image holds only the code, unrotated, which the
        // generated image satisfies; HybridBinarizer picks its thresholds per block of the lossy
        // JPEG pixels.
        assertEquals(url, new QRCodeReader().decode(bitmap, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

        // Empty content is refused with false instead of producing an image.
        assertFalse(QrCodeGenerator.saveQrCode(RuntimeEnvironment.getApplication(), "black", "", 300, 300, null, jpeg.getPath()));
    }

    @Test
    public void poolRunsTasksAndRefusesOnceFull() throws Exception {
        BoundedThreadPool pool = BoundedThreadPool.getInstance();
        CountDownLatch ran = new CountDownLatch(1);
        pool.execute(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        CountDownLatch release = new CountDownLatch(1);
        int accepted = 0;
        try {
            // Tries one submission more than the expected capacity: with a maximum of 4 threads,
            // submissions 1 to 1004 must be accepted and the 1005th rejected, leaving accepted at
            // 1004. If every try succeeds, the loop exits and fail() reports the pool as
            // unbounded.
            while (accepted <= pool.getMaximumPoolSize() + 1000) {
                pool.execute(() -> {
                    try {
                        // Each task parks on release, so every accepted task keeps a thread or
                        // queue slot busy until the finally block.
                        release.await();
                    } catch (InterruptedException ignored) {
                    }
                });
                accepted++;
            }
            fail("a full pool takes no more");
        } catch (RejectedExecutionException expected) {
            assertEquals(pool.getMaximumPoolSize() + 1000, accepted);
        } finally {
            release.countDown();
        }
    }

    @Test
    public void fileManagerCopiesMeasuresAndDeletesTrees() throws Exception {
        File src = tmp.newFile("a.mp3"), copy = new File(tmp.getRoot(), "b.mp3");
        Files.write(src.toPath(), new byte[] {1, 2, 3, 4, 5});
        assertTrue(FileManager.copyFile(src.getPath(), copy.getPath()));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Files.readAllBytes(copy.toPath()));
        assertEquals(5, FileManager.getFileLength(copy.getPath()));

        File dir = tmp.newFolder("works", "sub");
        Files.write(new File(dir, "x.lrc").toPath(), new byte[] {1});
        File works = dir.getParentFile();
        assertTrue(FileManager.isNotEmpty(works.getPath()));
        // works holds sub, which holds x.lrc, so deletePath must remove the tree recursively;
        // isNotEmpty on the removed path then returns false.
        FileManager.deletePath(works.getPath());
        assertFalse(works.exists());
        assertFalse(FileManager.isNotEmpty(works.getPath()));
    }
}
