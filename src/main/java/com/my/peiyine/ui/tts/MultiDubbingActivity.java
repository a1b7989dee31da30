/*
 * Holds a single MultiDubbingFragment and wires the title bar to it. The clear button calls
 * clearAll, and the pause button toggles panelVisible and passes it on. On destroy, the shared
 * synthesizer is switched out of multi-role mode.
 */
package com.my.peiyine.ui.tts;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.tts.SynthesizerManage;
import com.my.peiyine.ui.fragment.MultiDubbingFragment;

/**
 * Hosts one MultiDubbingFragment (multi-role dubbing). The title bar clears all rows or shows
 * and hides the pause-length panel.
 */
public class MultiDubbingActivity extends BaseActivity {
    private MultiDubbingFragment fragment;
    /**
     * Local copy of the panel state, flipped on each tap before it is sent to the fragment.
     */
    private boolean panelVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_dubbing);
        applyImmersiveTop(findViewById(R.id.root));
        FragmentManager fManager = getSupportFragmentManager();
        // After recreation, the fragment manager already holds the tagged fragment; reusing it
        // avoids adding a second copy on top of the first.
        fragment = (MultiDubbingFragment) fManager.findFragmentByTag("MultiDubbingFragment");
        if (fragment == null) {
            fragment = new MultiDubbingFragment();
            fManager.beginTransaction().add(R.id.content_fl, fragment, "MultiDubbingFragment").commit();
        }
        findViewById(R.id.m_back_iv).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.m_clear_tv).setOnClickListener(v -> fragment.clearAll());
        findViewById(R.id.m_pause_tv).setOnClickListener(v -> {
            panelVisible = !panelVisible;
            fragment.setPanelVisible(panelVisible);
        });
    }

    @Override
    protected void onDestroy() {
        // Like RealActivity: the shared synthesizer leaves multi-role mode.
        SynthesizerManage.instance(this).isMulti = false;
        super.onDestroy();
    }
}
