package com.my.peiyine.ui.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.my.peiyine.Probe;
import com.my.peiyine.R;
import com.my.peiyine.RefreshEvents;
import com.my.peiyine.TestHost;
import com.my.peiyine.bl.tts.SamplesManager;
import com.my.peiyine.ui.fragment.TextSamplesFragment;
import com.my.peiyine.ui.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;

/** Samples: a text template into the editor. */
@RunWith(RobolectricTestRunner.class)
public class SamplesTest {

    @Before
    public void setUp() throws Exception {
        TestHost.server();
    }

    static TextSamplesFragment firstCategory(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof TextSamplesFragment && ((TextSamplesFragment) f).getView() != null
                    && ((ListView) f.getView().findViewById(R.id.text_samples_list)).getAdapter() != null) {
                return (TextSamplesFragment) f;
            }
            if (f.isAdded()) {
                TextSamplesFragment inner = firstCategory(f.getChildFragmentManager());
                if (inner != null) return inner;
            }
        }
        return null;
    }

    // J32
    @Test
    public void aTextTemplateGoesIntoTheEditor() throws Exception {
        // the launch fetches the templates and their categories (1025, 1026)
        SamplesManager.instance().onRefresh("text");
        TestHost.runUntil(() -> SamplesManager.instance().getTextSamples(), 10000);
        ExampleTxtActivity screen = Robolectric.buildActivity(ExampleTxtActivity.class).setup().get();
        ((ViewPager) screen.findViewById(R.id.vp)).setCurrentItem(1, false);
        TextSamplesFragment[] page = {null};
        TestHost.runUntil(() -> (page[0] = firstCategory(screen.getSupportFragmentManager())) != null, 10000);

        ListAdapter list = ((ListView) page[0].getView().findViewById(R.id.text_samples_list)).getAdapter();
        assertTrue(list.getCount() > 0);
        View row = list.getView(0, null, null);
        String text = String.valueOf(((android.widget.TextView) row.findViewById(R.id.m_text_tv)).getText());
        assertTrue(text.length() > 0);

        RefreshEvents events = RefreshEvents.listen();
        row.findViewById(R.id.m_use_tv).performClick();
        Intent home = Probe.started(screen);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(text, PrefsHelper.get(screen, "cache", ""));
        assertEquals(0, events.last("home_index").index);
        assertNotNull(events.last("txtInput"));
        events.stop();
    }
}
