/*
 * A shell screen that sets up the title bar and back button and adds the sound effect list
 * fragment to its content area.
 */
package com.my.peiyine.ui.bgmusic;

import android.os.Bundle;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.ui.fragment.SoundEffectListFragment;

/**
 * Hosts the sound effect list. Extra "type" is the sound effect category ("0", all, by default).
 * The list closes this screen once the chosen sound is downloaded.
 */
public class SoundEffectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_effect);
        applyImmersiveTop(findViewById(R.id.title_layout));
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // After recreation, the fragment manager restores the fragment itself, so adding it again
        // would stack a second list on top.
        if (savedInstanceState == null) {
            String type = getIntent().getStringExtra("type");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_fl, SoundEffectListFragment.newInstance(type == null ? "0" : type), "SoundEffectListFragment")
                    .commit();
        }
    }
}
