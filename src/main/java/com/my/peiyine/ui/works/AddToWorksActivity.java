/*
 * The albums field and the adapter's labels are rebuilt together, so a list position points to the
 * same album in both. Loading runs on every onResume, which also picks up a collection created on
 * the create screen. The adding flag lets only one add request run at a time. A success notifies
 * WorksNotifier and closes the screen.
 */
package com.my.peiyine.ui.works;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.bl.bizinterface.AlbumService;
import com.my.peiyine.bl.bizinterface.model.CloudDetails;
import com.my.peiyine.bl.exportshare.WorksNotifier;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.ui.fragment.WorksFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds an uploaded record (extra "workId", its cloud id) to one of the user's works collections:
 * the collections are listed (request 3008), a tap adds the work (3004) and closes the screen.
 * A collection can be created first; the list reloads on return.
 */
public class AddToWorksActivity extends BaseActivity {
    private String workId;
    private ListView worksLv;
    private TextView emptyTv;
    /**
     * Kept in the same order as the adapter's labels; the item click uses the tapped position to
     * pick the album from here.
     */
    private final List<CloudDetails> albums = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * True while an add request is running. Both callbacks clear it on the UI thread.
     */
    private boolean adding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_works);
        applyImmersiveTop(findViewById(R.id.title_layout));
        workId = getIntent().getStringExtra("workId");
        worksLv = findViewById(R.id.m_works_lv);
        emptyTv = findViewById(R.id.m_empty_tv);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        worksLv.setAdapter(adapter);
        worksLv.setOnItemClickListener((parent, view, position, id) -> addToAlbum(albums.get(position)));
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        findViewById(R.id.m_create_tv).setOnClickListener(v -> {
            Intent intent = new Intent(this, AddWorksActivity.class);
            intent.putExtra("type", "add");
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return, so a collection made on the create screen
        // appears here.
        loadAlbums();
    }

    private void loadAlbums() {
        new AlbumService(this).getUserAlbumList(new StatusCallback() {
            @Override
            public void onSuccess(String content) {
                // Parsing happens on the callback's thread, and only the UI update is moved to the
                // UI thread.
                final List<CloudDetails> list = WorksFragment.parseAlbums(content);
                runOnUiThread(() -> showAlbums(list));
            }

            @Override
            public void onFailed(String msg) {
                runOnUiThread(() -> toast(msg));
            }
        });
    }

    private void showAlbums(List<CloudDetails> list) {
        // The list is replaced, not appended to, so repeated reloads do not duplicate entries.
        albums.clear();
        albums.addAll(list);
        adapter.clear();
        for (CloudDetails details : albums) {
            adapter.add(WorksFragment.albumLabel(details));
        }
        adapter.notifyDataSetChanged();
        // The empty hint shows only when the user has no collections.
        emptyTv.setVisibility(albums.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    private void addToAlbum(final CloudDetails album) {
        // Taps are ignored while a request is out, so a double tap does not add the work twice.
        if (adding) {
            return;
        }
        adding = true;
        new AlbumService(this).addWorkToAlbum(album.id, workId, new StatusCallback() {
            @Override
            public void onSuccess(String data) {
                runOnUiThread(() -> {
                    adding = false;
                    toast("已添加到作品集「" + album.title + "」");
                    // Tells other listeners that the works changed, before this screen closes.
                    WorksNotifier.getInstance(AddToWorksActivity.this).notifyChanged();
                    finish();
                });
            }

            @Override
            public void onFailed(String msg) {
                runOnUiThread(() -> {
                    // On failure the screen stays open, so the user can pick another collection.
                    adding = false;
                    toast(msg);
                });
            }
        });
    }
}
