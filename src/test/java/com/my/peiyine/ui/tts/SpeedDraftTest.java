package com.my.peiyine.ui.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.RefreshEvents;
import com.my.peiyine.cloud.file.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The speed dialog and the draft prompt on leaving the editor. */
@RunWith(RobolectricTestRunner.class)
public class SpeedDraftTest {

    // J16
    @Test
    public void speedIsSavedOnlyOnOkAndReportedToTheEditor() {
        SettingsStore.getInstance().setVoiceSpeed(30);
        RefreshEvents events = RefreshEvents.listen();
        SpeedActivity screen = Robolectric.buildActivity(SpeedActivity.class).setup().get();
        SeekBar bar = screen.findViewById(R.id.m_speed_bar);
        assertEquals(30, bar.getProgress());
        bar.setProgress(72);
        assertEquals("72", ((TextView) screen.findViewById(R.id.m_speed_tv)).getText().toString());
        assertEquals("30", SettingsStore.getInstance().getVoiceSpeed());

        screen.findViewById(R.id.ok).performClick();
        assertEquals("72", SettingsStore.getInstance().getVoiceSpeed());
        assertEquals(1045, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertNotNull(events.last("speed"));
        events.stop();
    }

    // J17
    @Test
    public void draftPromptAnswersWhichButtonAndTogglesAutoSave() {
        String[][] buttons = {{"cancel", null}, {"close", null}, {"save", null}};
        int[] ids = {R.id.cancel, R.id.close_layout, R.id.save_layout};
        for (int i = 0; i < ids.length; i++) {
            DraftActivity screen = Robolectric.buildActivity(DraftActivity.class).setup().get();
            screen.findViewById(ids[i]).performClick();
            ShadowActivity shadow = shadowOf(screen);
            assertEquals(1008, shadow.getResultCode());
            assertEquals(buttons[i][0], shadow.getResultIntent().getStringExtra("result"));
            assertTrue(screen.isFinishing());
        }

        SettingsStore.getInstance().setIsAutoSaveDraftEnable(true);
        DraftActivity screen = Robolectric.buildActivity(DraftActivity.class).setup().get();
        screen.findViewById(R.id.checkbox).performClick();
        assertFalse(SettingsStore.getInstance().isAutoSaveDraftEnable());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.checkbox).performClick();
        assertTrue(SettingsStore.getInstance().isAutoSaveDraftEnable());
    }
}
