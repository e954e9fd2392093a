// Stand-in for Firebase Remote Config: values come from the static VALUES map, no network.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    /**
     * Stand-in only (not a Firebase API): the "server" values, key to string value, which a run
     * or a test puts here. A missing key reads as "" from getString and 0 from getLong.
     */
    public static final Map<String, String> VALUES = new HashMap<>();

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The settings have no effect here: fetches are local. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Always succeeds; VALUES is read at each get, so nothing needs activating. */
    public Task<Boolean> fetchAndActivate() {
        // Always true, where Firebase gives false when the fetched values were already active.
        return Tasks.forResult(true);
    }

    public String getString(String key) {
        String value = VALUES.get(key);
        return value == null ? "" : value;
    }

    /** As Firebase does, a value that is not a number reads as 0. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
