package app.ads.signal;

/**
 * The outcome of one format's signal request: a signal on success, an error on failure, both null
 * while it is pending. Written by the callback adapter, possibly on another thread.
 */
public class SignalEntry {
    private final String key;
    private volatile String signal;
    private volatile String error;

    public SignalEntry(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getSignal() {
        return signal;
    }

    public String getError() {
        return error;
    }

    void setSignal(String signal) {
        this.signal = signal;
    }

    void setError(String error) {
        this.error = error;
    }
}
