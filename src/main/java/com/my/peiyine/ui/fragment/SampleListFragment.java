/*
 * Fetches all recording samples through RecordSamplesRepository, keeps those whose type id matches
 * the argument, and shows the title and text of each in an ArrayAdapter backed by the samples
 * list. A tap posts the tab switch, stores the text in prefs and posts "txtInput", then brings up
 * HomeActivity. Repository callbacks that arrive after the fragment is detached are ignored.
 */
package com.my.peiyine.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.R;
import com.my.peiyine.bl.bizinterface.RecordSamplesRepository;
import com.my.peiyine.bl.bizinterface.model.RecordSamples;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.ui.main.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import SharedPrefs.Keeper.MessageUtils.PrefsHelper;
import SharedPrefs.Keeper.MessageUtils.ToastUtil;

/**
 * Recording samples of one type (request 1024, filtered by typeId). Tapping a sample hands its text
 * to the TTS editor, as the text samples do.
 */
public class SampleListFragment extends Fragment {
    /**
     * Type id from the "type_id" argument; null means no filtering, so every sample is listed.
     */
    private String typeId;
    /**
     * The adapter wraps this same list, so the list is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private final List<RecordSamples.ItemsBean> samples = new ArrayList<>();
    private ArrayAdapter<RecordSamples.ItemsBean> adapter;
    private TextView emptyTv;

    public static SampleListFragment newInstance(String typeId) {
        SampleListFragment fragment = new SampleListFragment();
        Bundle args = new Bundle();
        args.putString("type_id", typeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeId = getArguments() == null ? null : getArguments().getString("type_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sample_list, container, false);
        ListView listView = root.findViewById(R.id.m_sample_lv);
        emptyTv = root.findViewById(R.id.m_empty_tv);
        listView.setEmptyView(emptyTv);
        adapter = new ArrayAdapter<RecordSamples.ItemsBean>(requireContext(), R.layout.item_record_sample, R.id.m_title_tv, samples) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base getView fills m_title_tv from the item's toString; both text views are
                // then set from the bean.
                View view = super.getView(position, convertView, parent);
                RecordSamples.ItemsBean item = getItem(position);
                ((TextView) view.findViewById(R.id.m_title_tv)).setText(item.getTitle());
                ((TextView) view.findViewById(R.id.m_text_tv)).setText(item.getText());
                return view;
            }
        };
        listView.setAdapter(adapter);
        // position indexes samples directly, which holds because the list view has no header rows.
        listView.setOnItemClickListener((parent, view, position, id) -> useText(samples.get(position).getText()));
        loadSamples();
        return root;
    }

    private void loadSamples() {
        // The empty view doubles as a status line: it shows loading, then either no samples or a
        // load failure.
        emptyTv.setText("加载中...");
        new RecordSamplesRepository(requireContext()).fetchRecordSamples(new RecordSamplesRepository.Callback() {
            @Override
            public void onSuccess(RecordSamples response) {
                if (!isAdded()) {
                    return;
                }
                samples.clear();
                // A null item list is treated as empty, and matching items keep the response
                // order.
                if (response.getItems() != null) {
                    for (RecordSamples.ItemsBean item : response.getItems()) {
                        if (typeId == null || typeId.equals(item.getTypeId())) {
                            samples.add(item);
                        }
                    }
                }
                // This text is seen only when no sample matched.
                emptyTv.setText("暂无样本");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String errorMsg) {
                if (!isAdded()) {
                    return;
                }
                emptyTv.setText("加载失败");
                // The failure message is shown as given by the repository.
                ToastUtil.show(getActivity(), errorMsg);
            }
        });
    }

    /**
     * Same hand-over as TextSamplesFragment: text in prefs "cache", then "txtInput" and the home tab.
     */
    private void useText(String text) {
        // The home tab switch is posted first. The text is saved before "txtInput" is posted, so
        // the editor reads the new value from "cache".
        RefreshEvent refreshEvent = new RefreshEvent<>("home_index");
        refreshEvent.index = 0;
        RxBus.get().post("refresh", refreshEvent);
        PrefsHelper.save(getActivity(), "cache", text);
        RxBus.get().post("refresh", new RefreshEvent<>("txtInput"));
        // Started only after both events have been posted.
        startActivity(new Intent(getActivity(), HomeActivity.class));
    }

    /**
     * Called when the pager leaves this page. The recording samples are text only, so no audio of
     * this page is playing; nothing else holds resources here.
     */
    public void stopPlaying() {
    }
}
