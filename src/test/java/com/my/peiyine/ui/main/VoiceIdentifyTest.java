/*
 * Tests voice identification from its two tabs, a pasted short-video link and a chosen local file,
 * plus the result screen, against the test server. setUp prepares the device and anchors and waits
 * for the remote config to load. Each identification must start ShowIdentifyResultActivity, whose
 * "infoData" extra is a JSON string; tops() pulls out its data.verifyTops array of ranked voices
 * so two runs can be compared as strings. choose() plays the whole picker round trip for the file
 * tab.
 */
package com.my.peiyine.ui.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.my.peiyine.Probe;
import com.my.peiyine.R;
import com.my.peiyine.RefreshEvents;
import com.my.peiyine.TestHost;
import com.my.peiyine.bl.bizinterface.model.AnchorDetail;
import com.my.peiyine.bl.bizinterface.model.Mp3Info;
import com.my.peiyine.bl.tts.AnchorManager;
import com.my.peiyine.cloud.file.StoragePaths;
import com.my.peiyine.common.config.RemoteConfig;
import com.my.peiyine.ui.fragment.AnchorIdentifyVideoFragment;
import com.my.peiyine.ui.fragment.ShortVideoFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Identifying a voice from a short-video link or a local file, and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class VoiceIdentifyTest {
    /**
     * Holds the sample downloaded in the file test and is removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Anchors are set up before the config loads; the tests later read anchors at positions 0
        // and 2, so at least three must exist.
        Probe.device();
        Probe.anchors();
        boolean[] loaded = {false};
        RemoteConfig.getInstance().loadConfig(() -> loaded[0] = true);
        TestHost.runUntil(() -> loaded[0], 10000);
    }

    static Intent awaitResultScreen(Activity screen) throws Exception {
        // Waits up to 60 seconds for the next launch, because identification runs through network
        // calls, and fails unless that launch is the result screen.
        Intent next = Probe.awaitStarted(screen, 60000);
        assertEquals(ShowIdentifyResultActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The ranked voices and scores the result screen was given. */
    static JSONArray tops(Intent result) throws Exception {
        // Any level that is missing throws JSONException, which fails the calling test.
        return new JSONObject(result.getStringExtra("infoData")).getJSONObject("data").getJSONArray("verifyTops");
    }

    /** Picks the file on the file tab as the picker would hand it back. */
    static void choose(AnchorIdentifyActivity screen, AnchorIdentifyVideoFragment tab, String title, File file) {
        // Tapping the tip area must open the selection activity for a result.
        Probe.tap(tab.getView(), R.id.video_tip_ll);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.my.peiyine.ui.tools.AudioAndVideoSelectionActivity", pick.intent.getComponent().getClassName());
        // startActivityForResult also lands in the plain started-activity queue; consuming it here
        // keeps the later awaitStarted from seeing the picker instead of the result screen.
        shadowOf(screen).getNextStartedActivity();
        Mp3Info chosen = new Mp3Info();
        chosen.setTitle(title);
        chosen.setUrl(file.getPath());
        // The chosen Mp3Info goes back as the "data" extra with RESULT_OK, its url holding the
        // file path, and idling lets the tab handle it before the caller taps.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", chosen));
        Probe.idle();
    }

    // J29
    @Test
    public void aPastedLinkIsResolvedDownloadedAndIdentified() throws Exception {
        AnchorIdentifyActivity screen = Robolectric.buildActivity(AnchorIdentifyActivity.class).setup().get();
        ShortVideoFragment tab = Probe.fragment(screen, ShortVideoFragment.class);
        Probe.readableTabs(screen.tabLayout);
        // An empty userId makes the user count as signed out, so the confirm tap must open
        // PreLoginActivity instead of identifying.
        com.my.peiyine.business.db.UserSession.getInstance().userId = "";
        Probe.tap(tab.getView(), R.id.m_sure_tv);
        assertEquals("com.my.peiyine.ui.usercenter.PreLoginActivity", Probe.startedClass(screen));

        Probe.signIn();
        ((EditText) tab.getView().findViewById(R.id.url_et)).setText("看看这个 https://v.example.com/s/abc123 复制打开");
        // The pasted text wraps the link in other words, so the tab has to find the URL inside it;
        // the server is expected to rank three voices.
        Probe.tap(tab.getView(), R.id.m_sure_tv);
        JSONArray byLink = tops(awaitResultScreen(screen));
        assertEquals(3, byLink.length());
        // the same sound chosen as a file on the other tab is ranked the same
        AnchorIdentifyVideoFragment files = Probe.fragment(screen, AnchorIdentifyVideoFragment.class);
        // The file tab is given extract.mp4 under the tmp directory. Comparing the two arrays as
        // strings requires the same voices, in the same order, with the same scores.
        choose(screen, files, "视频", new File(StoragePaths.tmpDirPath() + "extract.mp4"));
        Probe.tap(files.getView(), R.id.m_sure_tv);
        assertEquals(byLink.toString(), tops(awaitResultScreen(screen)).toString());
    }

    // J30
    @Test
    public void aChosenFileIsUploadedAndIdentified() throws Exception {
        Probe.signIn();
        AnchorIdentifyActivity screen = Robolectric.buildActivity(AnchorIdentifyActivity.class).setup().get();
        AnchorIdentifyVideoFragment tab = Probe.fragment(screen, AnchorIdentifyVideoFragment.class);
        Probe.tap(tab.getView(), R.id.m_sure_tv);
        // Confirming with no file only shows a toast.
        assertEquals("未添加音视频文件", ShadowToast.getTextOfLatestToast());

        // a voice's own sample: that voice ranks first, and again the same when identified once more
        AnchorDetail.AnchorBean voice = AnchorManager.instance().getAnchors().get(2).getDetail().getAnchor();
        File own = new File(tmp.getRoot(), "mine.mp3");
        try (InputStream in = new URL(voice.getUrl()).openStream()) {
            Files.copy(in, own.toPath());
        }
        choose(screen, tab, "我的录音", own);
        // After the pick, the tab shows the chosen title.
        assertTrue(Probe.shows(tab.getView(), "我的录音"));

        Probe.tap(tab.getView(), R.id.m_sure_tv);
        JSONArray first = tops(awaitResultScreen(screen));
        assertEquals(voice.getName(), first.getJSONObject(0).getString("speakerId"));
        // m_start_tv runs the identification again, and the ranking must match the first run
        // exactly.
        Probe.tap(tab.getView(), R.id.m_start_tv);
        assertEquals(first.toString(), tops(awaitResultScreen(screen)).toString());
    }

    // J31
    @Test
    public void resultListsKnownMatchesWithScoresThreeRecommendationsAndCollects() {
        // Only the first entry names a known anchor; "nobody" matches none, so the matched list
        // holds one row out of the two results.
        String name = AnchorManager.instance().getAnchors().get(0).getDetail().getAnchor().getName();
        String info = "{\"data\":{\"verifyTops\":[{\"speakerId\":\"" + name + "\",\"score\":\"92\"},"
                + "{\"speakerId\":\"nobody\",\"score\":\"50\"}]}}";
        // Events are recorded from here until stop(), so tapping collect on the row must have
        // produced an "identify_collect" event.
        RefreshEvents events = RefreshEvents.listen();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowIdentifyResultActivity.class).putExtra("infoData", info);
        ShowIdentifyResultActivity screen = Robolectric.buildActivity(ShowIdentifyResultActivity.class, i).setup().get();
        ListView matched = screen.findViewById(R.id.recycler_view_success);
        assertEquals(View.VISIBLE, matched.getVisibility());
        assertEquals(1, matched.getAdapter().getCount());
        View row = matched.getAdapter().getView(0, null, matched);
        assertTrue(Probe.shows(row, name));
        // The row turns the score string "92" into a percentage label.
        assertTrue(Probe.shows(row, "匹配度:92%"));
        ListView recommended = screen.findViewById(R.id.recycler_view_recommend);
        // Three recommendations are listed whatever the number of matches.
        assertEquals(3, recommended.getAdapter().getCount());

        Probe.tap(row, R.id.m_collect_iv);
        assertNotNull(events.last("identify_collect"));
        events.stop();

        // no known voice: the user is told
        Intent none = new Intent(RuntimeEnvironment.getApplication(), ShowIdentifyResultActivity.class)
                .putExtra("infoData", "{\"data\":{\"verifyTops\":[]}}");
        ShowIdentifyResultActivity empty = Robolectric.buildActivity(ShowIdentifyResultActivity.class, none).setup().get();
        // Idling lets the toast for the empty result be posted before it is read.
        Probe.idle();
        assertEquals("未识别到相关主播", ShadowToast.getTextOfLatestToast());
        // With an empty verifyTops the matched list is hidden.
        assertEquals(View.GONE, empty.findViewById(R.id.recycler_view_success).getVisibility());
    }
}
