/*
 * Drives the recording screen under Robolectric. Each test signs a user in and builds
 * RecordActivity. The save test also creates the RecordService that the screen asks the system to
 * start, so capture actually runs. setUp grants the audio permission before any screen is built.
 * The first test records about a second, accepts, picks the second option of the save dialog and
 * confirms the name, then reads the stored work back from the database. The second test checks
 * that backing out with nothing recorded finishes without any dialog.
 */
package com.my.peiyine.ui.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.my.peiyine.R;
import com.my.peiyine.TestHost;
import com.my.peiyine.TestScreens;
import com.my.peiyine.bl.rxbus.RecordService;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.TtsDataDao;
import com.my.peiyine.business.db.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** X: the recorder tool (录音机), the microphone played by Robolectric's audio recorder. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreenTest {

    @Before
    public void setUp() throws Exception {
        TestScreens.start();
        // Granted here, before any test builds the screen, so the screen starts with the
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
    }

    // J77
    @Test
    public void aRecordingIsSavedAsARecordWork() throws Exception {
        TestScreens.login(30);
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class).setup();
        RecordActivity record = controller.get();
        // the service the screen starts, run as the system would
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RecordService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services on its own. Building RecordService from the
        // exact intent the screen sent, and calling create(), gives the screen a live service to
        // record with.
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class, started).create();
        try {
            // The first tap starts recording. The real-time sleep lets capture run for about 1.2 s
            // before the queued main-looper work is drained.
            TestScreens.click(record.findViewById(R.id.record_btn));
            Thread.sleep(1200);
            shadowOf(Looper.getMainLooper()).idle();
            // A second tap on the same button stops the recording. The shorter wait and the idle
            // let the stop settle before the confirm button is pressed.
            TestScreens.click(record.findViewById(R.id.record_btn));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            TestScreens.click(record.findViewById(R.id.yes));
            Dialog options = ShadowDialog.getLatestDialog();
            // The second button of the three-button dialog saves the recording as a work and asks
            // for a name. The first button opens the settings screen instead, as WorkSettingsTest
            // shows.
            TestScreens.click(options.findViewById(R.id.dialog_three_secondBtn));
            Dialog name = ShadowDialog.getLatestDialog();
            TestScreens.click(name.findViewById(R.id.m_sure_tv));
            // Saving ends with the screen finishing, so waiting on isFinishing (up to 10 s) marks
            // the point where the record can be read back.
            TestHost.runUntil(record::isFinishing, 10000);
            List<TTSData> works = TtsDataDao.getInstance(record).queryByUserId(UserSession.getInstance().userId);
            assertEquals(1, works.size());
            // Type 3 is the value a recorded work is stored with; WorkSettingsTest checks the same
            // value.
            assertEquals(3, works.get(0).type);
            assertTrue(new File(works.get(0).rawPcmFileName).length() > 0);
        } finally {
            // Torn down in finally, so a failed assertion still releases the activity and the
            // service before the next test.
            controller.pause().stop().destroy();
            service.destroy();
        }
    }

    // J77: leaving before anything is recorded closes the screen without a save prompt
    @Test
    public void backingOutBeforeRecordingAsksNothing() throws Exception {
        TestScreens.login(30);
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class).setup();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        // A null latest dialog means no prompt was shown at all during this test, not merely that
        // none is showing now.
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().stop().destroy();
    }
}
