/*
 * Shows a screen with a link read from RemoteConfig and lets the user copy it to the clipboard or
 * leave with the back button.
 */
package com.my.peiyine.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.my.peiyine.cloud.file.ClipboardHelper;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.common.config.RemoteConfig;

public class PCActivity extends BaseActivity {

    TextView linkTextView;
    TextView copyLinkTextView;


    private void initView() {
        applyImmersiveTop(findViewById(R.id.head));

        findViewById(R.id.back).setOnClickListener(view -> onBackClick(view));

        ((TextView) findViewById(R.id.title)).setText("电脑版");

        linkTextView = findViewById(R.id.link_tv);
        // copyLink later reads this same TextView, so whatever text is shown here is exactly what
        // gets copied.
        linkTextView.setText(RemoteConfig.getInstance().getPcLink());
        copyLinkTextView = findViewById(R.id.copy_link_tv);
        copyLinkTextView.setOnClickListener(view -> copyLink(view));
    }

    private void copyLink(View view) {
        ClipboardHelper.copyToClipboard(this, linkTextView.getText().toString());
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc);
        // initView must follow setContentView, because each of its findViewById calls searches
        // that layout.
        initView ();
    }
}
