package app.ads.signal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Signal entries by format key, in the order they were registered. Callbacks may come from other
 * threads, so every access is synchronized and getEntries hands out a copy.
 */
public class SignalRegistry {
    private final Map<String, SignalEntry> entries = new LinkedHashMap<>();

    public synchronized void register(String key, SignalEntry entry) {
        entries.put(key, entry);
    }

    public synchronized Map<String, SignalEntry> getEntries() {
        return new LinkedHashMap<>(entries);
    }
}
