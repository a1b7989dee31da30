/*
 * Shows the activity_reward_video_ads_help layout and closes the activity when the close view is
 * tapped.
 */
package com.my.peiyine.ui.usercenter;

import android.os.Bundle;
import android.view.View;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;

public class RewardVideoAdsHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video_ads_help);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RewardVideoAdsHelpActivity.this.finish();
            }
        });
    }
}
