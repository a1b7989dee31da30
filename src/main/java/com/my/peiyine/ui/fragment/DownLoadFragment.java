/*
 * Builds a two-group expandable list from DownloadManage's downloading and finished task lists.
 * The whole adapter is rebuilt on every refresh, so each view creation and each tap on m_next_tv
 * shows the manager's state at that moment. Group rows reuse the "name" and "status" keys, with
 * the task count in the status slot.
 */
package com.my.peiyine.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.my.peiyine.R;
import com.my.peiyine.base.download.DownloadManage;
import com.my.peiyine.base.download.DownloadTask;
import com.my.peiyine.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理：两组展开列表，"下载中"和"已下载"，每行是任务名和状态；
 * m_next_tv 开始全部等待中的任务并刷新列表。
 */
public class DownLoadFragment extends BaseFragment {
    @BindView(R.id.m_expand_lv)
    ExpandableListView mExpandLv;

    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        // Binding must come before refresh(), which reads mExpandLv. The Unbinder is kept so that
        // onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.m_next_tv)
    public void onClick() {
        // start() is asked to run the waiting tasks, and the list is rebuilt at once. Progress
        // made after that appears only on the next refresh.
        DownloadManage.getInstance().start();
        refresh();
    }

    private void refresh() {
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        addGroup(groups, children, "下载中", DownloadManage.getInstance().getDownloadingTasks());
        addGroup(groups, children, "已下载", DownloadManage.getInstance().getFinishedTasks());
        String[] from = {"name", "status"};
        int[] to = {android.R.id.text1, android.R.id.text2};
        mExpandLv.setAdapter(new SimpleExpandableListAdapter(requireActivity(),
                groups, android.R.layout.simple_expandable_list_item_2, from, to,
                children, android.R.layout.simple_list_item_2, from, to));
        // A new adapter starts with all groups collapsed, so both groups are opened every time.
        for (int i = 0; i < groups.size(); i++) {
            mExpandLv.expandGroup(i);
        }
    }

    private void addGroup(List<Map<String, String>> groups, List<List<Map<String, String>>> children,
                          String title, List<DownloadTask> tasks) {
        Map<String, String> group = new HashMap<>();
        group.put("name", title);
        group.put("status", "" + tasks.size());
        groups.add(group);
        List<Map<String, String>> rows = new ArrayList<>();
        for (DownloadTask task : tasks) {
            Map<String, String> row = new HashMap<>();
            row.put("name", task.name);
            String status = task.status.name();
            // Finished tasks and tasks with no known total length show just the status name.
            // Otherwise the percentage is appended; for example, 300 of 1000 downloaded gives
            // "<status> 30%".
            if (task.totalLength > 0 && task.status != DownloadTask.Status.Finished) {
                status += " " + (task.downloadedLength * 100 / task.totalLength) + "%";
            }
            row.put("status", status);
            rows.add(row);
        }
        children.add(rows);
    }
}
