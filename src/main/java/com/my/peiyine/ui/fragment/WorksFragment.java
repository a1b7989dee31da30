/*
 * Keeps two parallel lists: albums with the CloudDetails and the adapter with their labels, so a
 * row position picks the matching collection. loadAlbums fetches through AlbumService when the
 * user is signed in and otherwise shows an empty list. Results are parsed in the callback and
 * posted to the list view before being shown. The bus subscription lasts from view creation to
 * onDestroyView.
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

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseFragment;
import com.my.peiyine.bl.bizinterface.AlbumService;
import com.my.peiyine.bl.bizinterface.model.CloudDetails;
import com.my.peiyine.bl.bizinterface.model.Data;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.CommonUtils;
import com.my.peiyine.dialog.WorksPopup;
import com.my.peiyine.ui.works.AddWorksActivity;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Second page of the works tab: the user's works collections (albums, request 3008). Tapping one
 * offers to add works (done from a record's "more" menu on the first page) or to edit it; the
 * button creates a new collection. The list reloads on "is_real_login", "works_changed",
 * "share_works" and "login".
 */
public class WorksFragment extends BaseFragment {
    private ListView worksLv;
    private TextView emptyTv;
    /**
     * Kept in the same order as the adapter's strings; both are rebuilt together in showAlbums.
     */
    private final List<CloudDetails> albums = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /** The user's collections in a 3008 reply: the entries with an id. */
    public static List<CloudDetails> parseAlbums(String content) {
        List<CloudDetails> list = new ArrayList<>();
        try {
            // Malformed JSON is printed and yields an empty list, and entries with an empty id are
            // skipped.
            Data data = new Gson().fromJson(content, Data.class);
            if (data != null && data.data != null) {
                for (CloudDetails details : data.data) {
                    if (!StringUtil.isEmpty(details.id)) {
                        list.add(details);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Title of a collection in the list, with its category and review state. */
    public static String albumLabel(CloudDetails details) {
        // Example: title A, typename B and ischeck 1 give "A  (B)  审核中". An empty typename drops
        // the bracket, and an ischeck that is empty or "0" drops the review mark.
        String label = details.title;
        if (!StringUtil.isEmpty(details.typename)) {
            label += "  (" + details.typename + ")";
        }
        if (!StringUtil.isEmpty(details.ischeck) && !"0".equals(details.ischeck)) {
            label += "  审核中";
        }
        return label;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_works, container, false);
        worksLv = view.findViewById(R.id.m_works_lv);
        emptyTv = view.findViewById(R.id.m_empty_tv);
        // Starts empty; rows are added only in showAlbums.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        worksLv.setAdapter(adapter);
        worksLv.setOnItemClickListener((parent, itemView, position, id) -> showActions(itemView, albums.get(position)));
        view.findViewById(R.id.m_add_tv).setOnClickListener(v -> {
            // Creating a collection requires sign-in; otherwise the login screen opens.
            if (!UserSession.getInstance().isLoggedIn()) {
                CommonUtils.goLogin(requireActivity());
                return;
            }
            Intent intent = new Intent(getActivity(), AddWorksActivity.class);
            intent.putExtra("type", "add");
            startActivity(intent);
        });
        RxBus.get().register(this);
        loadAlbums();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }

    /**
     * A new popup is built for each tap and dropped down under the tapped row.
     */
    private void showActions(View anchor, final CloudDetails details) {
        WorksPopup popup = new WorksPopup(requireContext());
        popup.setListener(code -> {
            // Code 1 explains how to add works and posts "work_index" with index 0 to switch to
            // the first page. Any other code opens AddWorksActivity in change mode with this
            // collection.
            if (code == 1) {
                // Works are added from a record's "more" menu on the first page.
                toast("在作品列表中点击“更多”，选择“添加到作品集”");
                RefreshEvent<Integer> event = new RefreshEvent<>("work_index");
                event.index = 0;
                RxBus.get().post("refresh", event);
            } else {
                Intent intent = new Intent(getActivity(), AddWorksActivity.class);
                intent.putExtra("type", "change");
                intent.putExtra("works", details);
                startActivity(intent);
            }
        });
        popup.showAsDropDown(anchor);
    }

    private void loadAlbums() {
        // When signed out, the list is cleared at once and no request is made.
        if (!UserSession.getInstance().isLoggedIn()) {
            showAlbums(new ArrayList<CloudDetails>());
            return;
        }
        new AlbumService(requireContext()).getUserAlbumList(new StatusCallback() {
            @Override
            public void onSuccess(String content) {
                final List<CloudDetails> list = parseAlbums(content);
                // worksLv is null only before the view exists. The update is posted to it so that
                // showAlbums runs on the UI thread, where isAdded is checked again.
                if (worksLv != null) {
                    worksLv.post(() -> showAlbums(list));
                }
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    private void showAlbums(List<CloudDetails> list) {
        // Guards posted calls that run after the fragment has been removed.
        if (!isAdded()) {
            return;
        }
        albums.clear();
        albums.addAll(list);
        adapter.clear();
        for (CloudDetails details : albums) {
            adapter.add(albumLabel(details));
        }
        adapter.notifyDataSetChanged();
        // The empty text is shown only when no collection is listed.
        emptyTv.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent event) {
        // Sign-in and works changes trigger a refetch; other "refresh" actions are ignored.
        if ("is_real_login".equals(event.action) || "works_changed".equals(event.action)
                || "share_works".equals(event.action) || "login".equals(event.action)) {
            loadAlbums();
        }
    }
}
