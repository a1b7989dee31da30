/*
 * Hosts one RealFragment in the content container, reusing any instance already registered under
 * the "RealFragment" tag so that a recreated activity does not get a second copy. onCreate
 * inflates the layout and then calls initView, which finds or creates the fragment, passes the
 * root layout to applyImmersiveTop, wires the back icon and commits the add. On destruction it
 * clears isMulti on the synthesizer singleton and posts a "refresh" event carrying "anchor3" on
 * the RxBus.
 */
package com.my.peiyine.ui.real;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.SynthesizerManage;
import com.my.peiyine.ui.fragment.RealFragment;

public class RealActivity extends BaseActivity {
    private RealFragment fragment;

    LinearLayout rootLayout;

    private void initView() {
        rootLayout = findViewById(R.id.root);
        FragmentManager fManager = getSupportFragmentManager();
        //判断fragment是否存在，存在则使用该fragment
        fragment = (RealFragment) fManager.findFragmentByTag("RealFragment");
        // Only when the manager holds nothing under the tag is a new fragment made; otherwise the
        // restored instance and its state are kept.
        if (fragment == null) {
            fragment = new RealFragment();
        }

        applyImmersiveTop(rootLayout);

        findViewById(R.id.m_back_iv).setOnClickListener(view -> onBackClick(view));
        //把fragment添加到activity的容器当中去
        FragmentTransaction transaction = fManager.beginTransaction();
        // Adding the same fragment twice would throw, so the add is skipped once it is attached;
        // the commit then runs an empty transaction.
        if (!fragment.isAdded()) {
            transaction.add(R.id.content_fl, fragment, "RealFragment");
        }
        transaction.commit();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real);
        initView();
    }

    @Override
    protected void onDestroy() {
        // The shared singleton flag is reset before the screen goes, so later users of
        // SynthesizerManage see it cleared.
        SynthesizerManage.instance(this).isMulti  = false;
        getSupportFragmentManager().beginTransaction().remove(fragment);
        RxBus.get().post("refresh", new RefreshEvent<>("anchor3"));
        super.onDestroy();
    }
}
