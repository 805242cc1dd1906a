// Stand-in for the Firebase Remote Config server: an in-memory table that holds no values unless
// a test sets one. FirebaseRemoteConfig.fetchAndActivate fetches from it.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigServer {

    private static final Map<String, String> values = new HashMap<>();

    public static synchronized void setValue(String key, String value) {
        values.put(key, value);
    }

    public static synchronized void clear() {
        values.clear();
    }

    static synchronized Map<String, String> fetch() {
        return new HashMap<>(values);
    }
}
