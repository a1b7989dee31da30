package com.my.peiyine.bl.exportshare;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.RxBus;
import com.my.peiyine.bl.bizinterface.CloudDubbingApi;
import com.my.peiyine.bl.bizinterface.WorkRemoteService;
import com.my.peiyine.bl.bizinterface.model.CloudDetails;
import com.my.peiyine.bl.rxbus.RefreshEvent;
import com.my.peiyine.business.db.TTSData;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.callback.listener.StatusCallback;
import com.my.utils.strings.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the user's works in step with the server: loads the cloud works (posted as the "loadcloud"
 * refresh event), updates and deletes a cloud work, and tells the works lists to reload.
 */
public class WorksNotifier {
    /** Works returned per page by the works query. */
    private static final int PAGE_SIZE = 20;

    private static WorksNotifier instance;
    private Context context;

    private WorksNotifier(Context context) {
        this.context = context;
    }

    public static synchronized WorksNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new WorksNotifier(context.getApplicationContext());
        }
        return instance;
    }

    public static WorksNotifier with(Activity activity) {
        return getInstance(activity);
    }

    public void refresh() {
        notifyChanged();
    }

    /** The works collections changed: their lists reload on the "works_changed" refresh event. */
    public void notifyChanged() {
        RxBus.get().post("refresh", new RefreshEvent("works_changed"));
    }

    /** Sends the local state of an uploaded work (title, description, fee) to its cloud copy. */
    public void syncWork(TTSData data) {
        if (data.uploadId == 0) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(data.uploadId));
        params.put("title", data.title == null ? "" : data.title);
        params.put("description", data.desc == null ? "" : data.desc);
        params.put("fee", String.valueOf(data.fee));
        new CloudDubbingApi(context).updateDubbing(params, new StatusCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailed(String message) {
            }
        });
    }

    /** Loads every page of the user's cloud works, then posts them as the "loadcloud" event. */
    public void loadCloudWorks() {
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        loadPage(1, new ArrayList<CloudDetails>());
    }

    private void loadPage(final int page, final List<CloudDetails> works) {
        new WorkRemoteService(context).queryWorks("", String.valueOf(page), UserSession.getInstance().userId, new StatusCallback() {
            @Override
            public void onSuccess(String json) {
                List<CloudDetails> list = new ArrayList<>();
                try {
                    JSONArray data = new JSONObject(json).optJSONArray("data");
                    if (data != null) {
                        list = new Gson().fromJson(data.toString(), new TypeToken<List<CloudDetails>>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                works.addAll(list);
                if (list.size() >= PAGE_SIZE) {
                    loadPage(page + 1, works);
                } else {
                    post(works);
                }
            }

            @Override
            public void onFailed(String message) {
                post(works);
            }
        });
    }

    private void post(List<CloudDetails> works) {
        RefreshEvent event = new RefreshEvent("loadcloud");
        event.setList(works);
        RxBus.get().post("refresh", event);
    }

    public void deleteCloudWork(String uploadId) {
        new CloudDubbingApi(context).deleteDubbing(uploadId, new StatusCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailed(String message) {
            }
        });
    }

    /** A cloud work not stored on this device: type 5, its audio is fetched from ossMp3Url. */
    public TTSData convertDetails(CloudDetails details) {
        TTSData data = new TTSData();
        data.type = 5;
        data.uploadId = toInt(details.id);
        data.title = details.title;
        data.text = details.text;
        data.voiceName = details.anchor;
        data.authorid = details.authorid;
        data.textLength = toInt(details.textlength);
        data.desc = details.description;
        data.time = details.time;
        data.ossMp3Url = details.audiourl;
        data.shareUrl = details.shareurl;
        data.ossLrcUrl = details.lrcurl;
        data.fee = toInt(details.fee);
        data.iconurl = StringUtil.isEmpty(details.iconurl) ? null : details.iconurl;
        data.ischeck = toInt(details.ischeck);
        data.status = toInt(details.status);
        data.checkstatus = toInt(details.checkstatus);
        return data;
    }

    private static int toInt(String value) {
        try {
            return StringUtil.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
