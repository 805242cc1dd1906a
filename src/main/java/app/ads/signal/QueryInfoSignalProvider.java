/*
 * Collects ad query signals for interstitial and rewarded formats and reports them through one
 * listener call. collectSignals starts one QueryInfo generation per format. For each it registers
 * a SignalEntry in the shared static registry and enters a SignalBatch once. SignalCallbackAdapter
 * fills the entry and leaves the batch. When the batch is done, CollectSignalsTask reads every
 * registry entry into a map and passes it on as a JSON string, an empty string or an error.
 */
package app.ads.signal;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ads.bidding.adapter.core.common.SignalBatch;
import ads.bidding.adapter.core.common.signals.SignalCollectionListener;
import ads.bidding.adapter.core.common.signals.SignalProvider;

public class QueryInfoSignalProvider implements SignalProvider {

    /**
     * Static, so every instance uses the registry passed to the most recent constructor.
     */
    private static SignalRegistry registry;
    /**
     * Rebuilt from scratch on each completion run.
     */
    private static Map<String, String> signalCache;

    public QueryInfoSignalProvider(SignalRegistry signalRegistry) {
        registry = signalRegistry;
    }

    @Override
    public void collectSignals(Context context, String[] formats, String[] rewarded, SignalCollectionListener signalListener) {
        SignalBatch signalBatch = new SignalBatch();
        for (String format : formats) {
            // Entered once per request, before the request starts; SignalCallbackAdapter leaves
            // once on either success or failure.
            signalBatch.enter();
            requestSignal(context, format, AdFormat.INTERSTITIAL, signalBatch);
        }

        for (String format : rewarded) {
            signalBatch.enter();
            requestSignal(context, format, AdFormat.REWARDED, signalBatch);
        }

        signalBatch.notifyDone(new CollectSignalsTask(signalListener));
    }

    private void requestSignal(Context context, String format, AdFormat formatType, SignalBatch signalBatch) {
        AdRequest adRequest = new AdRequest.Builder().build();
        SignalEntry signalEntry = new SignalEntry(format);
        SignalCallbackAdapter callbackAdapter = new SignalCallbackAdapter(signalEntry, signalBatch);
        // Registered before generation begins, so the entry is already in the registry when the
        // completion task reads it.
        registry.register(format, signalEntry);
        QueryInfo.generate(context, formatType, adRequest, callbackAdapter);
    }

    // Runs once all requested signals are done and reports them as one JSON object
    private class CollectSignalsTask implements Runnable {
        private SignalCollectionListener listener;

        public CollectSignalsTask(SignalCollectionListener signalCollectionListener) {
            listener = signalCollectionListener;
        }

        @Override
        public void run() {
            signalCache = new HashMap<>();
            String error = null;

            for (Map.Entry<String, SignalEntry> entry : registry.getEntries().entrySet()) {
                SignalEntry signalEntry = entry.getValue();
                signalCache.put(signalEntry.getKey(), signalEntry.getSignal());
                // A later error overwrites an earlier one, so only the last non-null error in map
                // iteration order is kept.
                if (signalEntry.getError() != null) {
                    error = signalEntry.getError();
                }
            }

            // Any entry at all counts as success, even if some entries carry errors.
            if (signalCache.size() > 0) {
                JSONObject signalObject = new JSONObject(signalCache);
                listener.onSignalsCollected(signalObject.toString());
            } else if (error == null) {
                listener.onSignalsCollected("");
            } else {
                listener.onSignalsCollectionFailed(error);
            }
        }
    }
}
