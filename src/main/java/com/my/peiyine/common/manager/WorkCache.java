/*
 * A singleton map of works from this session; LinkedHashMap keeps the order in which they were
 * saved.
 */
package com.my.peiyine.common.manager;

import com.my.peiyine.business.db.TTSData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory cache of the works saved in this session, keyed by file name (mp3worksName); the
 * latest save of a work replaces the earlier one.
 */
public class WorkCache {
    private static WorkCache instance;
    private final Map<String, TTSData> works = new LinkedHashMap<>();

    public static synchronized WorkCache getInstance() {
        if (instance == null) {
            instance = new WorkCache();
        }
        return instance;
    }

    public synchronized void cacheWork(TTSData data) {
        if (data == null) {
            return;
        }
        // Works without a file name are keyed by their ID as text, e.g. ID 12 becomes "12".
        String key = data.mp3worksName != null ? data.mp3worksName : String.valueOf(data.ID);
        // Removing first moves a re-saved work to the end of the order; put alone would keep its
        // old position.
        works.remove(key);
        works.put(key, data);
    }
}
