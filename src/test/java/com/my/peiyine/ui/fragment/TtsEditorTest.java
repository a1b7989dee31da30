/*
 * Drives the home tab's text-to-speech editor through one long scenario in a Robolectric-hosted
 * HomeActivity. It covers an empty make tap, text and voice arriving through RxBus refresh events,
 * a music pick returned as an activity result, a make while signed out, a signed-in synthesis that
 * hands a TTSData work to the settings screen, and a refusal once the allowance is spent. Every
 * step shares the activity, the fragment and the SettingsStore and UserSession singletons, and
 * each leaves the state the next one relies on, so the steps cannot be reordered or split apart
 * freely.
 */
package com.my.peiyine.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.Probe;
import com.my.peiyine.R;
import com.my.peiyine.TestHost;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.WebSynthesizer;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.cloud.file.SettingsStore;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.ui.main.HomeActivity;
import com.my.peiyine.ui.tts.TTsSettingsActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

/** The TTS editor on the first home tab. */
@RunWith(RobolectricTestRunner.class)
public class TtsEditorTest {

    @Before
    public void setUp() throws Exception {
        Probe.device();
    }

    // J12
    @Test
    public void editorTakesTextAndVoiceFromOtherScreensAndSynthesizesIntoTheWorkSettings() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragment tab = Probe.fragment(home, HomeFragment.class);
        EditText input = tab.getView().findViewById(R.id.m_input_et);

        // With the input still empty, make must stop at the warning toast, which is the only thing
        // checked here.
        Probe.tap(tab.getView(), R.id.m_make_tv);
        assertEquals("请先输入文本!", ShadowToast.getTextOfLatestToast());

        // The text never goes into the EditText directly: it is stored under the "cache"
        // preference and the "txtInput" refresh makes the fragment read it, as "anchor" does for
        // the voice name. Idling afterwards lets the main-thread subscribers run before the
        // assertions.
        PrefsHelper.save(home, "cache", "今天天气很好。我们去公园散步吧。");
        RxBus.get().post("refresh", new RefreshEvent<>("txtInput"));
        SettingsStore.getInstance().setVoicePersonName("测试主播");
        RxBus.get().post("refresh", new RefreshEvent<>("anchor"));
        Probe.idle();
        assertEquals("今天天气很好。我们去公园散步吧。", input.getText().toString());
        assertEquals("测试主播", Probe.text(tab.getView(), R.id.m_anchor_tv));

        // the music picker answers; the editor shows the chosen music
        Probe.tap(tab.getView(), R.id.m_music_ll);
        // The picker is started for a result, and the extra getNextStartedActivity call pops the
        // next plain started-activity entry, so later checks of started screens read the launches
        // that follow the pick.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).getNextStartedActivity();
        assertEquals(com.my.peiyine.ui.bgmusic.SelectMusicActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The result is delivered with null data, so the music name the fragment shows must come
        // from the settings written just before it arrives.
        SettingsStore.getInstance().setBackgroundMusicName("春风");
        SettingsStore.getInstance().setIsBackgroundMusic(true);
        shadowOf(home).receiveResult(pick.intent, android.app.Activity.RESULT_OK, null);
        assertEquals("春风", Probe.text(tab.getView(), R.id.m_music_tv));

        // An empty userId counts as signed out, and make then opens the pre-login screen instead
        // of synthesizing.
        UserSession.getInstance().userId = "";
        Probe.tap(tab.getView(), R.id.m_make_tv);
        assertEquals("com.my.peiyine.ui.usercenter.PreLoginActivity", Probe.startedClass(home));

        Probe.signIn();
        // Subtitles are switched on and their delivery is held back 3000 ms, so the audio finishes
        // first. awaitStarted allows up to 60000 ms for synthesis to end and the settings screen
        // to start.
        SettingsStore.getInstance().setIsSrt("1");
        TestHost.server().setSubtitleDelay(3000);
        Probe.tap(tab.getView(), R.id.m_make_tv);
        Intent next = Probe.awaitStarted(home, 60000);
        assertEquals(TTsSettingsActivity2.class.getName(), next.getComponent().getClassName());
        TTSData work = (TTSData) next.getSerializableExtra("key_tts_data");
        assertEquals("今天天气很好。我们去公园散步吧。", work.text);
        // A PCM file over 1000 bytes shows that audio was actually written, not just that a file
        // was created.
        assertTrue(new File(work.rawPcmFileName).length() > 1000);
        // subtitles on: the work names the subtitle file its download writes, though it lands after the audio
        assertEquals(StoragePaths.voiceDataDirPath() + work.filetime + "lrc.lrc", work.lrcFileName);
        // The subtitle file is named in the work but absent when the screen starts. The test then
        // waits up to 10000 ms for it to gain content and resets the delay to 0 so later requests
        // are not slowed.
        assertFalse(new File(work.lrcFileName).exists());
        TestHost.runUntil(() -> new File(work.lrcFileName).length() > 0, 10000);
        TestHost.server().setSubtitleDelay(0);

        // the day's free characters used up (the server counts them, 1155): the server refuses (100046), membership is offered
        new WebSynthesizer(home).requestTextControl("3000");
        // requestTextControl("3000") adds 3000 to the count, and the toast echoes that number. The
        // following make with new text must end in the membership dialog within 30000 ms.
        TestHost.runUntil(() -> "增加虚拟消耗成功[3000]".equals(ShadowToast.getTextOfLatestToast()), 10000);
        input.setText("明天也是好天气。");
        Probe.tap(tab.getView(), R.id.m_make_tv);
        TestHost.runUntil(() -> Probe.shows(Probe.dialog(), "开通VIP,即可使用此功能!"), 30000);
    }
}
