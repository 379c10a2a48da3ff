// Local stand-in for Firebase Remote Config (not served by any registry here). The server is a
// local JSON file of keys and string values, e.g. {"apiboxdetail": "{\"admstatus\":\"0\", ...}"},
// whose path is the system property "remoteconfig.file". fetchAndActivate reads it and completes
// its Task on the main looper: with true once the values are activated, or with an exception when
// the property or the file is missing or unreadable (as an unreachable server would). getString
// sees only activated values; an unknown key gives "".
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseRemoteConfig {
    public static final String FILE_PROPERTY = "remoteconfig.file";
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings;
    private Map<String, String> activated = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are kept but never read, so no minimum fetch interval throttles fetches,
        // unlike in the SDK.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        Map<String, String> fetched = null;
        Exception error = null;
        try {
            // This stub reads the file on the calling thread before the task returns, while the
            // SDK fetches in the background.
            fetched = fetch();
        } catch (IOException | JSONException e) {
            error = e;
        }
        Map<String, String> values = fetched;
        Exception failure = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) {
                source.setException(failure);
            } else {
                activated = values;
                // This stub always gives true, while the SDK gives false when the fetched values
                // were already active.
                source.setResult(true);
            }
        });
        return source.getTask();
    }

    public String getString(String key) {
        String value = activated.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, String> fetch() throws IOException, JSONException {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null) throw new IOException("System property " + FILE_PROPERTY + " is not set");
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        JSONObject json = new JSONObject(text);
        Map<String, String> values = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, String.valueOf(json.get(key)));
        }
        return values;
    }
}
