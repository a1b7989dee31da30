/*
 * Checks the picture-to-text screens under Robolectric's native graphics mode, so drawn bitmaps
 * hold real pixels for text recognition. It covers the crop screen's confirm, the photo tab of the
 * extract-copy hub, PicToTxtActivity and the camera screen's album pick. photo() draws known lines
 * into a JPEG in a temporary folder. Each test passes that path on as a crop extra or picker
 * result, then checks the recognized text, the preferences it lands in and the free-use counter.
 */
package com.my.peiyine.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.my.peiyine.R;
import com.my.peiyine.RefreshEvents;
import com.my.peiyine.TestHost;
import com.my.peiyine.TestScreens;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.cloud.file.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

/** X: pictures to text, the crop screen's OCR read by Debian's tesseract; real pixels need the native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropOcrScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestScreens.start();
    }

    @After
    public void closeScreens() {
        TestScreens.closeAll();
    }

    /** A photo of printed lines, with a margin a crop frame leaves. */
    File photo(String... lines) throws Exception {
        // Height is a 400-pixel base plus 110 per line, so two lines give 1200 by 620. Text starts
        // 250 pixels in, with baselines from 280 at 110-pixel steps, leaving white all round so a
        // crop frame inset from the edges still covers it. Large black text on white at quality 95
        // keeps the glyphs sharp for recognition.
        Bitmap bitmap = Bitmap.createBitmap(1200, 400 + 110 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(72);
        for (int i = 0; i < lines.length; i++) canvas.drawText(lines[i], 250, 280 + 110 * i, paint);
        // TemporaryFolder.newFile throws if the name already exists, so photo() can run only once
        // per test, as each test here uses it.
        File f = tmp.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    // J90
    @Test
    public void confirmingTheCropReadsItsWordsLineByLine() throws Exception {
        // Confirming the crop must write the cropped image to cropImagePath and store the lines
        // joined by a newline under "cache2". It must also post "update_audio" (target "image",
        // the crop path as URL) and "camera_sysc". Recognition is slow, so 30000 ms is allowed.
        RefreshEvents events = RefreshEvents.listen();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("imagePath", photo("HELLO WORLD", "GOOD MORNING").getPath());
        CropActivity crop = TestScreens.open(CropActivity.class, intent);
        TestScreens.click(crop.findViewById(R.id.m_confirm_iv));
        TestHost.runUntil(crop::isFinishing, 30000);
        assertTrue(new File(StoragePaths.cropImagePath()).isFile());
        assertEquals("HELLO WORLD\nGOOD MORNING", PrefsHelper.get(crop, "cache2", ""));
        RefreshEvent picked = events.last("update_audio");
        events.stop();
        assertEquals("image", picked.getTarget());
        assertEquals(StoragePaths.cropImagePath(), picked.getMp3Info().getUrl());
        assertTrue(events.last("camera_sysc") != null);
    }

    // J88, J92
    @Test
    public void photoTabReadsAnAlbumPictureAndSendsItsTextTruncatedToTheEditor() throws Exception {
        TestScreens.login(0);
        com.my.peiyine.ui.tools.ExtractCopyActivity hub = TestScreens.open(com.my.peiyine.ui.tools.ExtractCopyActivity.class, null);
        androidx.viewpager.widget.ViewPager pager = hub.findViewById(R.id.vp);
        // Index 3 is the photo tab. After idling it is found by type among the hub's fragments so
        // its view exists.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        View tab = null;
        for (androidx.fragment.app.Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.my.peiyine.ui.fragment.ExtractCopyImageFragment) tab = f.getView();
        }
        com.my.peiyine.cloud.file.CommonUtils.initOcr();
        TestScreens.click(tab.findViewById(R.id.m_add_ll));
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // past the free picks (3 in the server's config) a tip offers membership but lets the pick go on
        boolean[] loaded = {false};
        // The remote config is loaded before the counter is set, so the free-pick limit comes from
        // it. At 3 the album pick shows PhotoTipDialog, and continuing still raises the counter to
        // 4 and starts the album picker.
        com.my.peiyine.common.config.RemoteConfig.getInstance().loadConfig(() -> loaded[0] = true);
        TestHost.runUntil(() -> loaded[0], 10000);
        com.my.peiyine.cloud.file.SettingsStore.getInstance().setFreeNum(3);
        TestScreens.click(sheet.findViewById(R.id.tv_album_addition));
        android.app.Dialog tip = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof com.my.peiyine.dialog.PhotoTipDialog);
        TestScreens.click(TestScreens.find(tip.getWindow().getDecorView(), "继续使用"));
        assertEquals(4, com.my.peiyine.cloud.file.SettingsStore.getInstance().getFreeNum());
        Intent album = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(100, album.getIntExtra("select_mode", 0));
        File picture = photo("HELLO WORLD");
        // The picker's answer is built by hand as a Media list under "select_result". The tab must
        // then start CropActivity with that file's path.
        ArrayList<com.dmcbig.mediapicker.entity.Media> chosen = new ArrayList<>();
        chosen.add(new com.dmcbig.mediapicker.entity.Media(picture.getPath(), picture.getName(), picture.length(), 1));
        shadowOf(hub).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", chosen));
        shadowOf(Looper.getMainLooper()).idle();
        Intent cropping = shadowOf(hub).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), cropping.getComponent().getClassName());
        assertEquals(picture.getPath(), cropping.getStringExtra("imagePath"));

        CropActivity crop = TestScreens.open(CropActivity.class, cropping);
        TestScreens.click(crop.findViewById(R.id.m_confirm_iv));
        TestHost.runUntil(crop::isFinishing, 30000);
        android.widget.EditText result = tab.findViewById(R.id.m_result_et);
        assertEquals("HELLO WORLD", result.getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.m_choice_ll).getVisibility());

        // A five-character phrase repeated 5000 times gives exactly 25000 chars. Confirming must
        // hand HomeActivity only the first 20000 through the "cache" preference.
        StringBuilder tooLong = new StringBuilder();
        while (tooLong.length() < 25000) tooLong.append("很长的文案");
        result.setText(tooLong);
        TestScreens.click(tab.findViewById(R.id.m_sure_tv));
        assertEquals(HomeActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertEquals(tooLong.substring(0, 20000), PrefsHelper.get(hub, "cache", ""));
    }

    // J91
    @Test
    public void pictureToTextReadsTheCroppedPictureIntoAnEditableTextAndSendsIt() throws Exception {
        // The screen starts the album picker when it opens, so the result request is already
        // there. After the pick the crop container shows, confirm runs recognition into the input
        // (visible once done), and copy sends the text to the editor via "cache".
        TestScreens.login(30);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.my.peiyine.ui.tools.PicToTxtActivity.class)
                .putExtra("type", "txt")
                .putExtra("outputFilePath", com.my.peiyine.cloud.file.FileUtil.getOutputFile(RuntimeEnvironment.getApplication()).getAbsolutePath());
        com.my.peiyine.ui.tools.PicToTxtActivity screen = TestScreens.open(com.my.peiyine.ui.tools.PicToTxtActivity.class, intent);
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        File picture = photo("HELLO WORLD");
        ArrayList<com.dmcbig.mediapicker.entity.Media> chosen = new ArrayList<>();
        chosen.add(new com.dmcbig.mediapicker.entity.Media(picture.getPath(), picture.getName(), picture.length(), 1));
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", chosen));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.crop_container).getVisibility());
        TestScreens.click(screen.findViewById(R.id.confirm_button));
        android.widget.EditText text = screen.findViewById(R.id.m_input_et);
        TestHost.runUntil(() -> text.getVisibility() == View.VISIBLE, 30000);
        assertEquals("HELLO WORLD", text.getText().toString());
        TestScreens.click(screen.findViewById(R.id.m_copy_tv));
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("HELLO WORLD", PrefsHelper.get(screen, "cache", ""));
    }

    // J89
    @Test
    public void cameraScreenHandsAnAlbumPictureToTheCropScreenAndCountsTheShot() throws Exception {
        // The free counter starts at 5, and handing the album picture to CropActivity must count
        // one shot, leaving 6.
        TestScreens.login(30);
        com.my.peiyine.ui.tools.CameraActivity2 camera = TestScreens.open(com.my.peiyine.ui.tools.CameraActivity2.class, null);
        com.my.peiyine.cloud.file.SettingsStore.getInstance().setFreeNum(5);
        TestScreens.click(camera.findViewById(R.id.album_button));
        Intent album = shadowOf(camera).getNextStartedActivityForResult().intent;
        File picture = photo("HELLO");
        ArrayList<com.dmcbig.mediapicker.entity.Media> chosen = new ArrayList<>();
        chosen.add(new com.dmcbig.mediapicker.entity.Media(picture.getPath(), picture.getName(), picture.length(), 1));
        shadowOf(camera).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", chosen));
        shadowOf(Looper.getMainLooper()).idle();
        Intent cropping = shadowOf(camera).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), cropping.getComponent().getClassName());
        assertEquals(picture.getPath(), cropping.getStringExtra("imagePath"));
        assertEquals(6, com.my.peiyine.cloud.file.SettingsStore.getInstance().getFreeNum());
    }

}
