// Stand-in for MediaPicker's PickerActivity (com.dmcbig.mediapicker), which no registry serves: a list
// of the device's pictures (select_mode 100), pictures and videos (101) or videos (102) from the media
// store, newest first, without those over max_select_size bytes. With max_select_count 1 a tap picks;
// otherwise taps mark up to that many and the button returns them. The result carries the picked
// files as "select_result" (an empty list when left with back).
package com.dmcbig.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dmcbig.mediapicker.entity.Media;

import java.util.ArrayList;
import java.util.List;

public class PickerActivity extends Activity {

    public static final int PICKER_IMAGE = 100;
    public static final int PICKER_IMAGE_VIDEO = 101;
    public static final int PICKER_VIDEO = 102;
    public static final int RESULT_CODE = 19901026;

    private final List<Media> items = new ArrayList<>();
    private ListView listView;
    private Button doneButton;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mode = getIntent().getIntExtra("select_mode", PICKER_IMAGE_VIDEO);
        maxCount = Math.max(1, getIntent().getIntExtra("max_select_count", 40));
        long maxSize = getIntent().getLongExtra("max_select_size", Long.MAX_VALUE);
        if (mode != PICKER_VIDEO) {
            load(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, maxSize);
        }
        if (mode != PICKER_IMAGE) {
            load(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, maxSize);
        }

        // A plain vertical list of file names takes the place of MediaPicker's thumbnail grid,
        // which has folder switching and preview.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        doneButton = new Button(this);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done(checked());
            }
        });
        listView = new ListView(this);
        List<String> names = new ArrayList<>();
        for (Media media : items) {
            names.add(media.name);
        }
        listView.setChoiceMode(maxCount == 1 ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, maxCount == 1
                ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (maxCount == 1) {
                    ArrayList<Media> one = new ArrayList<>();
                    one.add(items.get(position));
                    done(one);
                    return;
                }
                if (listView.isItemChecked(position) && checked().size() > maxCount) {
                    listView.setItemChecked(position, false);
                }
                showCount();
            }
        });
        if (maxCount > 1) {
            root.addView(doneButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showCount();
    }

    private void load(Uri uri, int mediaType, long maxSize) {
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};
        Cursor cursor = getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                long size = cursor.getLong(2);
                if (path != null && size <= maxSize) {
                    items.add(new Media(path, cursor.getString(1), size, mediaType));
                }
            }
        } finally {
            cursor.close();
        }
    }

    private ArrayList<Media> checked() {
        ArrayList<Media> picked = new ArrayList<>();
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        for (int i = 0; positions != null && i < positions.size(); i++) {
            if (positions.valueAt(i)) {
                picked.add(items.get(positions.keyAt(i)));
            }
        }
        return picked;
    }

    private void showCount() {
        doneButton.setText("完成(" + (maxCount == 1 ? 0 : checked().size()) + "/" + maxCount + ")");
    }

    private void done(ArrayList<Media> picked) {
        Intent result = new Intent();
        result.putParcelableArrayListExtra("select_result", picked);
        setResult(RESULT_CODE, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        done(new ArrayList<Media>());
    }
}
