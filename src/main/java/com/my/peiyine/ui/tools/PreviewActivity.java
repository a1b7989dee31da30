/*
 * Shows the picture files in the "previews" extra as a grid of square thumbnails, in the order
 * given. The adapter reads the list captured in onCreate, and a missing extra gives an empty grid.
 */
package com.my.peiyine.ui.tools;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.my.peiyine.R;
import com.my.peiyine.base.ui.BaseActivity;
import com.my.peiyine.cloud.file.ImageLoader;
import com.my.peiyine.cloud.file.ScreenUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 三联封面的预览：按三列宫格显示切好的小图（extra "previews"，图片路径，按顺序）
 */
public class PreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        applyImmersiveTop(findViewById(R.id.head));
        findViewById(R.id.back).setOnClickListener(v -> finish());
        ArrayList<String> previews = getIntent().getStringArrayListExtra("previews");
        // A missing extra becomes an empty list, so the adapter never sees null.
        final ArrayList<String> paths = previews == null ? new ArrayList<>() : previews;
        GridView previewGv = findViewById(R.id.m_preview_gv);
        previewGv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled views are reused, so each call must set the size, scale type and image
                // again.
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(PreviewActivity.this);
                // Each cell is a third of the screen width; for example, 1080 px gives 360 by 360.
                int size = ScreenUtil.getScreenWidth(PreviewActivity.this) / 3;
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                // CENTER_CROP fills the square and trims whatever sticks out.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.with(PreviewActivity.this).load(new File(paths.get(position))).into(imageView);
                return imageView;
            }
        });
    }
}
