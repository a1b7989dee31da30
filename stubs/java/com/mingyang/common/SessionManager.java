// Stand-in for the maker's session/analytics library (com.mingyang.common, not available): keeps
// the registered service config, the login session and cookies in memory.
package com.mingyang.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mingyang.common.config.ServiceConfig;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.util.HashMap;
import java.util.Map;

public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    private final Map<String, ServiceConfig> registered = new HashMap<>();
    private final Map<String, Long> timers = new HashMap<>();
    private ServiceConfig config = new ServiceConfig();
    private final Session session = new Session();
    private final CookieManager cookieManager = new CookieManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String name, ServiceConfig serviceConfig) {
        registered.put(name, serviceConfig);
        config = serviceConfig;
    }

    /** The config of the last registered service. */
    public synchronized ServiceConfig services() {
        return config;
    }

    public synchronized ServiceConfig getConfig() {
        return config;
    }

    public Session getSession() {
        return session;
    }

    public CookieManager getCookieManager() {
        return cookieManager;
    }

    /** No OAID provider here: answers an empty OAID on the main thread. */
    public void setOaidCallback(Context context, final OnGetOaidListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetOaid("");
            }
        });
    }

    public synchronized void startTimer(String name, boolean restart) {
        if (restart || !timers.containsKey(name)) {
            timers.put(name, System.currentTimeMillis());
        }
    }

    public static class Session {
        private String userId = "";
        private String sid = "";
        private String token = "";
        private String secret = "";

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }

        public String getUserId() {
            return userId;
        }

        public String getSid() {
            return sid;
        }
    }

    public static class CookieManager {
        private final Map<String, String> cookies = new HashMap<>();

        public synchronized void setCookie(String name, String value) {
            cookies.put(name, value);
        }

        /** Removes one cookie; an empty name removes none. */
        public synchronized void removeCookie(String name) {
            cookies.remove(name);
        }

        /** Clears every cookie (the domain argument is not kept per cookie here). */
        public synchronized void clearCookie(String domain) {
            cookies.clear();
        }
    }
}
