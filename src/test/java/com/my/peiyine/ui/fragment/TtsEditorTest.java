package com.my.peiyine.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.Probe;
import com.my.peiyine.R;
import com.my.peiyine.TestHost;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.ui.main.HomeActivity;
import com.my.peiyine.ui.tts.TTsSettingsActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

/** The TTS editor on the first home tab. */
@RunWith(RobolectricTestRunner.class)
public class TtsEditorTest {

    @Before
    public void setUp() throws Exception {
        TestHost.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        CommonUtils.createAppDirs();
    }

    static HomeFragment editor(HomeActivity home) {
        Probe.idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return (HomeFragment) f;
        }
        throw new AssertionError("no editor tab");
    }

    // J12
    @Test
    public void editorTakesTextAndVoiceFromOtherScreensAndSynthesizesIntoTheWorkSettings() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragment tab = editor(home);
        EditText input = tab.getView().findViewById(R.id.m_input_et);

        tab.getView().findViewById(R.id.m_make_tv).performClick();
        Probe.idle();
        assertEquals("请先输入文本!", ShadowToast.getTextOfLatestToast());

        PrefsHelper.save(home, "cache", "今天天气很好。我们去公园散步吧。");
        RxBus.get().post("refresh", new RefreshEvent<>("txtInput"));
        SettingsStore.getInstance().setVoicePersonName("测试主播");
        RxBus.get().post("refresh", new RefreshEvent<>("anchor"));
        Probe.idle();
        assertEquals("今天天气很好。我们去公园散步吧。", input.getText().toString());
        assertEquals("测试主播", ((TextView) tab.getView().findViewById(R.id.m_anchor_tv)).getText().toString());

        UserSession.getInstance().userId = "";
        tab.getView().findViewById(R.id.m_make_tv).performClick();
        assertEquals("com.my.peiyine.ui.usercenter.PreLoginActivity", Probe.startedClass(home));

        Probe.signIn();
        tab.getView().findViewById(R.id.m_make_tv).performClick();
        Intent[] next = {null};
        TestHost.runUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null, 60000);
        assertEquals(TTsSettingsActivity2.class.getName(), next[0].getComponent().getClassName());
        TTSData work = (TTSData) next[0].getSerializableExtra("key_tts_data");
        assertEquals("今天天气很好。我们去公园散步吧。", work.text);
        assertTrue(new File(work.rawPcmFileName).length() > 1000);
    }
}
