/*
 * Lazily created singleton that stores lists of PersonalInfo records as Gson JSON, one string per
 * key in the "personal_info" SharedPreferences file. load and save are synchronized on the
 * instance, and each replaces a whole list. Adding a record therefore means load, change the
 * returned list, then save it back.
 */
package com.my.peiyine.personal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.peiyine.MyApplication;
import com.my.peiyine.bl.bizinterface.model.PersonalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息收集清单：每个键下一串记录（时间、内容），以 JSON 存在 "personal_info" 配置文件里。
 * 两个登录次数键是默认配置里的计数。
 */
public class PersonalInfoStore {
    /** 屏幕尺寸的收集记录 */
    public static final String KEY_PERSONAL_INFO = "personal_screen_info";
    /** 设备标识（oaid）的收集记录 */
    public static final String deviceId = "personal_device_id";
    public static final String PHONE_LOGIN_COUNT_KEY = "phone_login_count";
    public static final String WEIXIN_LOGIN_COUNT_KEY = "weixin_login_count";

    /**
     * Created on the first getInstance call. That method is synchronized, so two threads can't
     * create two instances.
     */
    private static PersonalInfoStore instance;
    private final Gson gson = new Gson();

    public static synchronized PersonalInfoStore getInstance() {
        if (instance == null) {
            instance = new PersonalInfoStore();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // Looked up through the application context on every call rather than cached.
        return MyApplication.getInstance().getSharedPreferences("personal_info", Context.MODE_PRIVATE);
    }

    /**
     * 某个键下的全部记录；没有时是空的可改列表
     */
    public synchronized List<PersonalInfo> load(String key) {
        List<PersonalInfo> list = null;
        // A null key, or a key never saved, gives null JSON and so an empty list.
        String json = key == null ? null : prefs().getString(key, null);
        if (json != null) {
            try {
                // The TypeToken keeps the element type, so Gson builds PersonalInfo objects rather
                // than maps.
                list = gson.fromJson(json, new TypeToken<ArrayList<PersonalInfo>>() {
                }.getType());
            } catch (Exception e) {
                // Corrupt JSON is logged and treated as no data, giving an empty list. The bad
                // string stays stored until the next save.
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<PersonalInfo>() : list;
    }

    public synchronized void save(String key, List<PersonalInfo> list) {
        if (key == null) {
            return;
        }
        // apply() updates the in-memory preferences at once and writes to disk later, so an
        // immediate load sees the new list. A null list is stored as the JSON "null", which load
        // reads back as an empty list.
        prefs().edit().putString(key, gson.toJson(list)).apply();
    }
}
