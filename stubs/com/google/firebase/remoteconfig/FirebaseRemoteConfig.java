// Stand-in for Firebase Remote Config: defaults plus the values a run sets as system properties "remoteconfig.<key>", which fetch reads.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    static final String PROPERTY_PREFIX = "remoteconfig.";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private long fetchedAt = -1;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    private static Object owner;

    /** One per application process: a new application (as each test's host makes) starts with nothing fetched. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        Object app;
        try {
            app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            app = null;
        }
        if (instance == null || owner != app) {
            instance = new FirebaseRemoteConfig();
            owner = app;
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    /** Replaces the defaults. */
    public void setDefaults(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> e : values.entrySet()) defaults.put(e.getKey(), String.valueOf(e.getValue()));
    }

    /** Reads the values anew unless the last fetch is younger than cacheExpirationSeconds. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        if (fetchedAt < 0 || now - fetchedAt >= cacheExpirationSeconds * 1000) {
            fetched = new HashMap<>();
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith(PROPERTY_PREFIX)) {
                    fetched.put(name.substring(PROPERTY_PREFIX.length()), System.getProperty(name));
                }
            }
            fetchedAt = now;
        }
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values the active ones; false when there were none to activate. */
    public boolean activateFetched() {
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }

    private String value(String key) {
        return active.containsKey(key) ? active.get(key) : defaults.get(key);
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(value(key).trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    public boolean getBoolean(String key) {
        String v = value(key);
        return v != null && v.trim().toLowerCase().matches("true|t|yes|y|on|1");
    }
}
