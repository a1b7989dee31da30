/*
 * Caches the album category list on disk. onRefresh fetches the list through AlbumService and
 * writes the raw reply text to the cache file; getCloudDetails reads that file back and parses it
 * with the same Data wrapper. Only replies whose data field parses are written. A reader always
 * gets a list, empty when the file is missing or unreadable. The fetch is asynchronous, so
 * getCloudDetails returns whatever was last written.
 */
package com.my.peiyine.cloud.data;

import android.content.Context;

import com.google.gson.Gson;
import com.my.peiyine.bl.bizinterface.AlbumService;
import com.my.peiyine.bl.bizinterface.model.CloudDetails;
import com.my.peiyine.bl.bizinterface.model.Data;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.peiyine.cloud.file.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 作品专辑分类的本地缓存（请求 3006 的回复，存在 StoragePaths.cateFilePath()）
 */
public class CloudDataStore {
    private static CloudDataStore instance;
    private final Context context;

    private CloudDataStore(Context context) {
        // Always the application context, from getInstance, so the singleton holds no Activity.
        this.context = context;
    }

    public static synchronized CloudDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new CloudDataStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 缓存的分类；没有缓存时为空列表
     */
    public List<CloudDetails> getCloudDetails() {
        List<CloudDetails> list = null;
        File file = new File(StoragePaths.cateFilePath());
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                // The array is sized from the file length, and the loop handles short reads; if
                // the file shrinks meanwhile, only the bytes actually read are decoded.
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) break;
                    read += n;
                }
                Data data = new Gson().fromJson(new String(bytes, 0, read, "UTF-8"), Data.class);
                if (data != null) list = data.data;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A missing file, a parse error and a null data field all end here as an empty list.
        return list == null ? new ArrayList<CloudDetails>() : list;
    }

    /**
     * 重新取分类列表，成功时写入缓存
     */
    public void onRefresh(String type) {
        new AlbumService(context).getAlbumList(new StatusCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    Data data = new Gson().fromJson(content, Data.class);
                    // A reply that does not parse or has no data leaves the previous cache file in
                    // place.
                    if (data == null || data.data == null) return;
                    File file = new File(StoragePaths.cateFilePath());
                    // FileOutputStream does not create missing folders, so the parent directories
                    // are made first.
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // The raw reply is stored, not re-serialized, so the next getCloudDetails
                        // parses exactly what the service returned.
                        out.write(content.getBytes("UTF-8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message) {
            }

            @Override
            public void onFailed(String code, String message) {
            }
        });
    }
}
