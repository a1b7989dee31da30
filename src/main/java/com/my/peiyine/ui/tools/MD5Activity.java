/*
 * Shows the MD5 tool screen: onCreate sets the layout, passes the header to applyImmersive, sets
 * the title and makes the back button act like the system back key.
 */
package com.my.peiyine.ui.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;

public class MD5Activity extends BaseActivity {
    private void goBack(View view) {
        onBackPressed();
    }

    @Override

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_md5);
        applyImmersive(findViewById(R.id.head), true);
        ((TextView) findViewById(R.id.title)).setText(R.string.title_md5);
        findViewById(R.id.back).setOnClickListener(this::goBack);
    }
}
