/*
 * Shows the text samples of one type in a list and sends a chosen text to the home screen. Each
 * instance reads its type and tab position from its arguments. The tab at position 0 loads in
 * onCreateView, other tabs load when setUserVisibleHint reports them visible, and loadSamples
 * skips the fetch once samples is set. The SamplesManager callback stores the result and posts
 * message 0, and the handler then builds the adapter and attaches it to the list.
 */
package com.my.peiyine.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.model.TextSamples;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.bl.tts.SamplesManager;
import com.my.peiyine.ui.adapter.VoiceSamplesAdapter2;
import com.my.peiyine.ui.main.HomeActivity;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.LogUtils.DebugLog.DebugLogger;

public class TextSamplesFragment extends Fragment implements View.OnClickListener {

    View rootView;
    String textType;
    TextSamples samples;
    private int position;
    VoiceSamplesAdapter2 adapter;
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0)
                showSamples();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };
    ListView listView;

    /**
     * Posts two refresh events, home_index and tts_index, both with index 0. It saves the text
     * under the cache key before posting txtInput, so a subscriber that reads that key on the
     * event finds the new text. Then it starts HomeActivity.
     */
    private void openHomeWithText(String type, String voiceID, String text) {

        RefreshEvent refreshEvent = new RefreshEvent<>("home_index");
        refreshEvent.index = 0;
        RxBus.get().post("refresh", refreshEvent);
        refreshEvent = new RefreshEvent<>("tts_index");
        refreshEvent.index = 0;
        RxBus.get().post("refresh", refreshEvent);

        Intent i = new Intent(getActivity(), HomeActivity.class);
        PrefsHelper.save(getActivity(), "cache", text);
        RxBus.get().post("refresh", new RefreshEvent<>("txtInput"));
        startActivity(i);
    }

    private void showSamples() {
        // Returns early when the host is gone or finishing, because the adapter needs a live
        // activity as its context.
        if (getActivity() == null || getActivity().isFinishing())
            return;

        adapter = new VoiceSamplesAdapter2(getActivity());
        adapter.setItems(samples.getItems());
        adapter.setOnTextClickListener((type, voiceid, text) -> {
            openHomeWithText(type, voiceid, text);
        });
        listView.setAdapter(adapter);
    }

    public static TextSamplesFragment newInstance(String type, int position) {
        TextSamplesFragment fragment = new TextSamplesFragment();
        Bundle args = new Bundle();
        args.putString("text_type", type);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button sets result code 1000 with an empty intent and finishes the host
        // activity.
        if (id == R.id.back) {
            Intent intent = new Intent();
            getActivity().setResult(1000, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads straight from the arguments, so the fragment must be created through newInstance,
        // or getArguments is null.
        textType = getArguments().getString("text_type");
        // Defaults to -1 when absent, so such a fragment does not load in onCreateView.
        position = getArguments().getInt("position", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_text_samples_tab, null);
        listView = (ListView) rootView.findViewById(R.id.text_samples_list);
        // Only the first tab loads here; other positions wait for setUserVisibleHint.
        if (position == 0)
            loadSamples();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseResources();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("text_type", textType);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible this asks for a load, and the samples check in
        // loadSamples turns repeat visits into no-ops.
        if (isVisibleToUser)
            loadSamples();

    }

    void loadSamples() {
        if (samples != null)
            return;
        // The request by type is made only when getTextSamples returns true.
        if (SamplesManager.instance().getTextSamples())
            SamplesManager.instance().getTextSamplesByType(new SamplesManager.TextSamplesListener() {
                @Override
                public void onSuccess(TextSamples samples) {
                    DebugLogger.log("samples.getItems().size() = " + samples.getItems().size());
                    // Storing the result makes later loadSamples calls return early; onFail leaves
                    // samples null, so the next visible call tries again.
                    TextSamplesFragment.this.samples = samples;
                    TextSamplesFragment.this.handler.sendEmptyMessage(0);
                }

                @Override
                public void onFail() {
                }
            }, getArguments().getString("text_type"));
    }

    public void releaseResources() {

    }
}
